package org.talsalor.scoring;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import org.dalvibex.swing.Utils;

/**
*   Maps the values found in one column of an imported table to internal names.
*   The derived class supplies the column values through getDatum, the list of
*   internal names through getFormalNames, and stores the resulting mapping in
*   finalize.  Values that cannot be matched automatically are presented to the
*   user in an ImportMapper dialog until all are mapped or the user cancels.
*/
abstract class ImportDataMapper {
	Hashtable hash;
	ImportColumnMapper cm;
	DataReader dr;
	boolean more;
	String[] formalNames;
	String mapperTitle;
	JFrame parent;
	String directions;
	String[] foundNames;
	String aliasFileName;
	int[] dataMap;
	
	public ImportDataMapper(JFrame p) {
		this.parent = p;
		hash = new Hashtable();
	}

/*
*   Trims the value, returns null for an empty one and strips a trailing ".0"
*   that spreadsheets add to numeric cells.
*/
	private static String stripFloat(String s) {
		if (s==null) return s;
		s = s.trim();
		if (s.length()==0) return null;
		if (s.endsWith(".0")) {
			return s.substring(0, s.length()-2);
		}
		return s;
	}

	public boolean init(DataReader dr, ImportColumnMapper cm) {
		this.cm = cm;
		this.dr = dr;
		formalNames = getFormalNames();
		Vector data = new Vector();
		more = dr.next();
		while (more) {
			boolean found = false;
			String datum = null;
			datum = getDatum();
			datum = stripFloat(datum);
			// getDatum has already moved to the next row, so skipping a blank value does not loop
			// forever.
			if (datum==null) continue;
			for (int n=0 ; n<data.size() ; n++) {
				// Values that differ only in case are kept once, as first seen.
				if (((String)data.elementAt(n)).equalsIgnoreCase(datum)) {
					found = true;
					break;
				}
			}
			if (!found) {
				data.addElement(datum);
			}
		}
		foundNames = new String[data.size()];
		for (int n=0 ; n<foundNames.length ; n++) {
			foundNames[n] = (String)data.elementAt(n);
		}
		dataMap = new int[foundNames.length];
		for (int n=0 ; n<foundNames.length ; n++) {
			String fn = foundNames[n].toUpperCase();
			// stripFloat never returns an empty string, so charAt(0) is always valid here.
			char fnc = fn.charAt(0);
			dataMap[n] = 0;
			// Index 0 of formalNames is a placeholder and is never matched.
			for (int i=1 ; i<formalNames.length ;  i++) {
				String ln = formalNames[i].toUpperCase();
				char lnc = ln.charAt(0);
				if (fn.equals(ln) ||
					(fn.length()==1 && fnc==lnc)) {
					dataMap[n] = i;
					break;
				}
			}
		}
		// If anything was unmapped, map it
		boolean mapFailure = false;
		for (int n=0 ; n<foundNames.length ; n++) {
			if (dataMap[n] == 0) mapFailure = true;
		}
		while (mapFailure) {
			ImportMapper im = new ImportMapper(parent,
											   mapperTitle,
											   directions,
											   formalNames,
											   foundNames,
											   dataMap,
											   foundNames.length);
			im.show();
			// -1 in the first slot means the user cancelled the mapper.
			if (dataMap[0] == -1) return false;
			mapFailure = false;
			for (int n=0 ; n<foundNames.length ; n++) {
				if (dataMap[n] == 0) {
					Utils.showWarningMessage("Incomplete selections. Please correct.");
					mapFailure = true;
					break;
				}
			}
		}
		// Runs only once every found value has a non-zero mapping.
		finalize();
		return true;
	}
	protected abstract void finalize();
	protected abstract String getDatum();
	protected abstract String[] getFormalNames();
}
