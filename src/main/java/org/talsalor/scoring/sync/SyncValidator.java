package org.talsalor.scoring.sync;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dalvibex.swing.Utils;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

/**
 * Defines/creates a Hash Map of SyncPattern=>list of Files for quick lookup
 */
public class SyncValidator {
	/**
	 * Keys match on SyncPattern text. Each list holds its directories in the order they were
	 * processed.
	 */
	private Map<SyncPattern, ArrayList<File>> map;
	
	public SyncValidator() {
		map = new HashMap<SyncPattern, ArrayList<File>>();
	}
	

	public SyncValidator(SyncInfo info) {
		this();
		process(info);
	}
	
	public SyncValidator(Collection<SyncInfo> collection) {
		this();
		Iterator<SyncInfo> iter = collection.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			process(info);
		}
	}
	
	
	public void process(SyncInfo info) {
		File dir = info.getDirectory();
		Boolean error = false;
		Iterator<SyncPattern> iter = info.getApply().iterator();
		while(iter.hasNext()) {
			SyncPattern pat = iter.next();
			ArrayList<File> f = new ArrayList<File>();
			// A pattern already mapped is either rejected with a warning or extended, depending on
			// MERGE_MULTIPLE_DIRECTORIES.
			if (map.get(pat) != null) {
				if (Prefs.getBooleanProperty(PrefName.MERGE_MULTIPLE_DIRECTORIES) == false) {
					Utils.showWarningMessage("SyncPattern "
							+ pat.describe()
							+ " exists for multiple directories\n"
							+ "Ignoring directory " + dir);
					error = true;
				} else {
					// A new list is built from the old entries plus dir, so earlier directories
					// stay first and find returns the first one processed.
					f.addAll(map.get(pat));
				}
			}
			if (!error) {
				f.add(dir);
				map.put(pat, f);
			}
		}

	}
	

	/**
	 * Rejects null, empty and "*". Lookups need concrete codes for the globs to widen from.
	 */
	private final boolean isValid(String s) {
		return (    (s != null) 
    	    && (s.length() > 0)
        	    && (s.equals("*") == false));
	}
	
	static class Glob {
		public boolean bIcTc;
		public boolean bChal;
		public boolean bLevel;
		
		public Glob(boolean bIcTc, boolean bChal, boolean bLevel) {
			this.bIcTc = bIcTc;
			this.bChal = bChal;
			this.bLevel = bLevel;
		}
		
		public SyncPattern syncPattern(IcTc icTc, String chal, String lev) {
			return new SyncPattern(bIcTc ? IcTc.BOTH : icTc, bChal ? "*" : chal, bLevel ? "*" : lev);
		}
	}
	
	/**
	 * Order is most to least specific: level is widened first, then challenge, then IC/TC. E.g.
	 * TC,SL,E tries TC.SL.E, TC.SL.*, TC.*.E, TC.*.*, BOTH.SL.E and so on, down to BOTH.*.*.
	 */
	private static Glob[] globs = new Glob[] {
		new Glob(false, false, false),
		new Glob(false, false, true),
		new Glob(false, true,  false),
		new Glob(false, true,  true),
		new Glob(true, false,  false),
		new Glob(true, false,  true),
		new Glob(true, true,   false),
		new Glob(true, true,   true)
	};

	/**
	 * Looks up a sync pattern corresponding to the parts in the indicated order:<br>
	 * - IC/TC x CHALLENGE x LEVEL<br>
	 * - IC/TC x CHALLENGE x null<br>
	 * - IC/TC x null  x LEVEL<br>
	 * - IC/TC x null  x null<br>
	 * - null  x CHALLENGE x LEVEL<br>
	 * - null  x CHALLENGE x null<br>
	 * - null  x null  x LEVEL<br>
	 * - null  x null  x null<br>
	 *  
	 * @param icTc IC/TC enum
	 * @param challenge challenge code
	 * @param level level code
	 * @return File for the first sync info matching, or null if not found
	 */
	public File find(IcTc icTc, String challenge, String level) {
		// BOTH is refused because it would turn the IC/TC part into a wildcard before any
		// widening.
		if (icTc == IcTc.BOTH) {
			throw new RuntimeException("SyncValidator.find() invalid icTc: " + icTc);
		}
		if (isValid(challenge) == false) {
			throw new RuntimeException("SynValidator.find(): invalid challenge: " + challenge);
		}
		if (isValid(level) == false) {
			throw new RuntimeException("SynValidator.find(): invalid level: " + level);
		}
		for (Glob glob : globs) {
			SyncPattern pat = glob.syncPattern(icTc, challenge, level);
			ArrayList<File> dirList = map.get(pat);
			if (dirList != null) {
				return dirList.get(0);
			}
		}
		return null;
	}
	
	
	 /**
	 * Looks up a sync pattern corresponding to the parts in the indicated order:<br>
	 * - IC/TC x CHALLENGE x LEVEL<br>
	 * - IC/TC x CHALLENGE x null<br>
	 * - IC/TC x null  x LEVEL<br>
	 * - IC/TC x null  x null<br>
	 * - null  x CHALLENGE x LEVEL<br>
	 * - null  x CHALLENGE x null<br>
	 * - null  x null  x LEVEL<br>
	 * - null  x null  x null<br>
	 *  
	 * @param  tcl  SyncTCL corresponding to the pattern to look up
	 * @return File for the first sync info matching, or null if not found
	 */
	public File find(SyncTCL tcl) {
		return find(tcl.getIcTc(), tcl.getChallengeCode(), tcl.getLevelCode());
	}
	
	
	/**
	 * Looks up a sync pattern corresponding to the parts in the indicated order:<br>
	 * - IC/TC x CHALLENGE x LEVEL<br>
	 * - IC/TC x CHALLENGE x null<br>
	 * - IC/TC x null  x LEVEL<br>
	 * - IC/TC x null  x null<br>
	 * - null  x CHALLENGE x LEVEL<br>
	 * - null  x CHALLENGE x null<br>
	 * - null  x null  x LEVEL<br>
	 * - null  x null  x null<br>
	 *  
	 * @param icTc IC/TC enum
	 * @param challenge challenge code
	 * @param level level code
     * @return  an ArrayList containing the Files for the first sync pattern matching
     *          or null if not found
	 */
	public ArrayList<File> findMultiple(IcTc icTc, String challenge, String level) {
		if (icTc == IcTc.BOTH) {
			throw new RuntimeException("SyncValidator.find() invalid icTc: " + icTc);
		}
		if (isValid(challenge) == false) {
			throw new RuntimeException("SynValidator.find(): invalid challenge: " + challenge);
		}
		if (isValid(level) == false) {
			throw new RuntimeException("SynValidator.find(): invalid level: " + level);
		}
		ArrayList<File> dirList = new ArrayList<File>();
		for (Glob glob : globs) {
			SyncPattern pat = glob.syncPattern(icTc, challenge, level);
			dirList = map.get(pat);
			if (dirList != null) {
				// This is the map's own list, not a copy, so changes by the caller show up in
				// later lookups.
				return dirList;
			}
		}
		return null;
	}
	
	
	 /**
	 * Looks up a sync pattern corresponding to the parts in the indicated order:<br>
	 * - IC/TC x CHALLENGE x LEVEL<br>
	 * - IC/TC x CHALLENGE x null<br>
	 * - IC/TC x null  x LEVEL<br>
	 * - IC/TC x null  x null<br>
	 * - null  x CHALLENGE x LEVEL<br>
	 * - null  x CHALLENGE x null<br>
	 * - null  x null  x LEVEL<br>
	 * - null  x null  x null<br>
	 *  
	 * @param  tcl  SyncTCL corresponding to the pattern to look up
     * @return  an ArrayList containing the Files for the first sync pattern matching
     *          or null if not found
	 */
	public ArrayList<File> findMultiple(SyncTCL tcl) {
		return findMultiple(tcl.getIcTc(), tcl.getChallengeCode(), tcl.getLevelCode());
	}
}
