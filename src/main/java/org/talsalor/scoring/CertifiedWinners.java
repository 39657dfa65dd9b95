/*
 * Exports certified winners to a CSV file chosen by the user. The constructor does all the work:
 * it stops with a list of names if any challenge-level is incomplete. Otherwise it asks for a
 * file, proposing a default name in the data directory. It writes a header, then one row for each
 * team marked to go on, level by level in rank order. CsvFilter and getExtension limit the chooser
 * to directories and .csv files.
 */
package org.talsalor.scoring;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.CSVWriter;

class CertifiedWinners {
	private static final String defaultFileName = "CertifiedWinners.csv";
	private CSVWriter csvw;
	
	/**
	 * Returns null if the save dialog is cancelled or closed, and the constructor then stops
	 * before creating a file.
	 */
	private File chooseFile (JFrame parent, File defaultFile) {
		
		JFileChooser chooser = new JFileChooser();
		
		FileFilter filter = new CsvFilter();
		
		chooser.setFileFilter(filter);
		
		if (defaultFile != null) {
			chooser.setSelectedFile(defaultFile);
		}
		
		chooser.setDialogTitle("Select CSV File name to be generated");
		
		int returnVal = chooser.showSaveDialog(parent);
		
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}
	
	/**
	 * Returns the lower-cased text after the last dot, or null when there is no dot or the dot is
	 * first or last. "A.CSV" gives "csv", while ".csv" gives null.
	 */
	private static String getExtension(File f) {
	    String ext = null;
	    String s = f.getName();
	    int i = s.lastIndexOf('.');

	    if (i > 0 &&  i < s.length() - 1) {
	        ext = s.substring(i+1).toLowerCase();
	    }
	    return ext;
	}
	
	class CsvFilter extends FileFilter {

		public boolean accept(File f) {
			if (f.isDirectory()) 
				return true;

			String extension = CertifiedWinners.getExtension(f);
			if (extension != null && extension.equalsIgnoreCase("csv")) 
				return true;

			return false;
		}

		public String getDescription() {
			return "CSV Files";
		}
	}
	
	public CertifiedWinners (JFrame parent) {
		PrintWriter out = null;
		boolean someIncomplete = false;
		
		StringBuffer msg = new StringBuffer ("The following Challenge-Levels are incomplete.\nThe Certified Winners list cannot be created\nuntil all Challenge-Levels are complete.\n");

		for (ProbDiv pd : ProbDiv.getAllProbDivs()) {
			if (pd.isAnyIncomplete()) {
				msg.append("\n");
				msg.append("    ");
				msg.append(pd.getName());
				someIncomplete = true;
			}
		}
		if (someIncomplete) {
			Utils.showInfoMessage(msg.toString());
			return;
		}
		
		File f = chooseFile (parent, new File (Prefs.prependDirectory(PrefName.DATA_DIRECTORY,defaultFileName)));
		if (f == null)
			return;
		try {
			// If this or the CSVWriter set-up fails, a warning is shown and nothing is written.
			out = new PrintWriter(f);
		
			csvw = new CSVWriter(out, 0, ',', '"', true);
		}
		catch (Exception e){
			Utils.showWarningMessage("Not able to create output file");
			return;
		}

		ArrayList<String> headers = new ArrayList<String> ();
		headers.add("Challenge");
		headers.add("ChalCode");
		headers.add("Level");
		headers.add("Place");
		headers.add("Tie");
		headers.add("TeamNum");
		headers.add("MemberName");
		headers.add("TeamName");
		headers.add("Location");
		headers.add("Manager");
		
		String[] s = headers.toArray(new String[headers.size()]);
		try {
			// A failed header write is reported, but the data rows are still written.
			csvw.writeHeader(s);
		} catch (Exception csvwe){
			Catcher.getInstance().showDialog(csvwe);
		}
		
		// Now write out the data
		for (ProbDiv pd: ProbDiv.getAllProbDivs()) {
			String prob = pd.getProblem().getName();
			String code = pd.getProblem().getCode();
			if (code.equalsIgnoreCase("P")) {
				code = "PO";
			}
			String level = pd.getDivision().getName();
			int cnt = pd.getNumTeams();
			int[] orderedTeam = new int[cnt];
			pd.score();
			pd.rank(orderedTeam);
			
			for (int n = 0 ; n < orderedTeam.length; n++) {
				Team t = pd.getTeam(orderedTeam[n]);
				if (t.isToGoOn()) {
					csvw.put(prob);
					csvw.put(code);
					csvw.put(level);
					csvw.put(Integer.toString(t.getRank()));
					csvw.put(t.isTie() ? "T" : "");
					csvw.put(t.getPassportString());
					csvw.put(t.getSchool());
					csvw.put(t.getNickName());
					csvw.put(t.getTownOnly());
					csvw.put(t.getManagerName());
					// Each row puts ten values, matching the ten header columns, then a null.
					csvw.put(null);
				}
			}
		}
		csvw.close();
	}
}
