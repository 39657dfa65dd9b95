package org.talsalor.scoring;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.SingleRun;
import org.dalvibex.swing.Utils;

/**
*   Class responsible for reading in persistent data.
*/
public class IO {
	public static final int		PROBLEM_FILE		= 0;
	public static final int		TEAM_FILE			= 1;
	
	public static final String	DELIMITER			= "\t"; // Found data delimiter
	
	private static Problem[]	problems			= null; // The problems
	private static ProbDiv[]	probDivs			= null; // The probdivs
	
	private static final void debug(String msg) {
	}
	
/**
*   Reads the problem file and creates all ProbDivs.
*   First checks that there is not already another scoring instance running in
*   the same directory; if there is and the user does not continue, another
*   tournament is opened instead.  If there is no current tournament, pass in
*   null: only the tournament, level and challenge data are then read.
*   <p>
*   @param t Current tournament, or null
*/
	public static void readDataFiles(Tournament t) throws Exception, FileNotFoundException {
		int lineno = 0;
		File tournamentFile = null;
		if (t != null) tournamentFile = t.getTournamentFile(); // Get full filename
		// If another instance appears to be running and the user does not continue, another
		// tournament is opened instead and nothing more is read here.
		if (!SingleRun.enforceSingleInstance(Prefs.getFileProperty(PrefName.DATA_DIRECTORY),
			"He's dead, Jim...",
			"The Destination Imagination scoring program\n" +
			"already appears to be running in this directory:\n \n    " +
			Prefs.getFileProperty(PrefName.DATA_DIRECTORY) + "\n\n" +
			"Having more than one instance of the program\n" +
			"running in the same directory WILL RESULT IN\n" +
			"DATA CORRUPTION.\n \n" +
			"We STRONGLY suggest that you choose another\n" +
			"tournament directory or press \"Exit\" now.\n" +
			"This will leave you with only one instance of the\n" +
			"program running in this tournament's directory,\n" +
			"and will avoid data corruption.\n \n" +
			"If you REALLY wish to continue with two program\n" +
			"instances running in this directory (and risk losing\n" +
			"your data) press the \"Continue\" button to leave\n" +
			"both programs running.\n \n" +
			"If your computer crashed while running the\n" +
			"program and you have just rebooted, it may\n" +
			"be safe to press \"Continue\".",
			"Are you REALLY sure?",
			"Are you SURE that you wish to continue with two\n" +
			"instances of the prgram in this directory?\n\n" +
			"Pressing \"Continue\" at this point may result in\n" +
			"data corruption.  Choose another tournament\n" +
			"directory to save yourself some grief, or press\n" +
			"\"Exit\" to exit the application.")) {
			if (!Tournament.getInstance().openTournament(true)) {
				Utils.showErrorMessage("Opening a new tournament failed.\n\n" +
									   "The program will now exit to protect your data.\n" +
									   "If you can't figure out what went wrong, just delete\n" +
									   "the file DIPrefs.xml to reset the program's idea\n" +
									   "of where the tournament is.  That WILL NOT delete\n" +
									   "your data.");
				// Exits with status 1 rather than read data that another instance may be writing.
				System.exit(1);
			}
			return;
		}
		
		// Failure here is not fatal: a warning is shown and the default tournament characteristics
		// are used.
		try {
			Master.readMaster(tournamentFile);
		} catch (Exception e) {
			Utils.showWarningMessage("Exception reading tournament file:\n   " + e.getMessage() +
									 "\n\nusing default tournament characteristics.");
		}
			
		/* Parse level file
		*/
		try {
			Division.readLevels();
		} catch (Exception e) {
			Utils.showWarningMessage("Exception reading levels file:\n   " + e.getMessage() +
									 "\n\nusing default level information.");
		}
		Division[] divisions = Division.getAllDivisions();
		ArrayList probDivs = new ArrayList();
		
		debug("Parsing challenges");
		Challenges.readAllChallenges();
		
		// With no tournament, only the tournament, level and challenge data are loaded.
		if (t==null) return;
		
		//
		// Read problems and advancement data
		//
		int totalSize = 0;
		int teamCount = 0;
		problems = Problem.getAllProblems();
		Advancement.readFile(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
		// totalSize is still 0 here, so the total is one step per problem and division, e.g. 3
		// problems and 4 divisions give 12.
		LoadingWindow.setTotal(totalSize + problems.length * divisions.length);
		ProbDiv pd = null;
		
		//
		//  For each prob/div:
		//   A.  Read prob/div file
		//   B.  Add it to the master list if one was read.
		//
		for (int i=0 ; i<problems.length ; i++) {
			Problem p = problems[i];
			for (int j=0 ; j<divisions.length ; j++) {
				//
				// Read file and create Prob/Div
				//
				totalSize += 1;
				LoadingWindow.setCurrent(totalSize);
				try {
					pd = ProbDiv.readProbDiv(p, divisions[j]);
				} catch (Exception e) {
					// HandleExitException is passed up to the caller, but only after
					// SingleRun.deleteFile has been called on the data directory.
					if (e instanceof HandleExitException) {
						SingleRun.deleteFile(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
						throw e;
					}
					if (e instanceof ProbDivException) {
						// A ProbDivException drops all loaded state and ends the load early,
						// leaving problems and probDivs null.
						reinit();
						return;
					}
					Catcher.getInstance().showDialogAndExit(e);
				}
				// A null result means nothing was read for this problem and division, and it is
				// skipped.
				if (pd != null) {
					teamCount += pd.getNumTeams();
					LoadingWindow.setTeamCount(teamCount);
					probDivs.add(pd);
				}
			}
		}
		ProbDiv.emitInitialLockedWarning();
		IO.probDivs = new ProbDiv[probDivs.size()];
		probDivs.toArray(IO.probDivs);
		ProbDiv.sortAllProbDivs();
		// A new GUID is written only after a complete load, so isCurrentTournament compares
		// against the latest load.
		GuidFile.write();
	}
	
/**
*   Called if the problem Div read blows up.
*/
	public static void reinit() {
		// Clears the division data and the stored problems and probDivs, so a later load starts
		// from nothing.
		Division.reinit();
		problems = null;
		probDivs = null;
	}

/**
*   Used by methods to convert found lines of text to string arrays.
*   @param buf Buffer to be parsed
*   @param delimiter Delimiter (see constants)
*   @return Array of strings parsed by delimiter.
*/
	public static String[] parseBuffer(String buf, String delimiter) {
		int curr = 0;
		// StringTokenizer skips empty fields, so "a\t\tb" gives {"a", "b"} and an empty buffer
		// gives an empty array.
		StringTokenizer st = new StringTokenizer(buf, delimiter);
		String[] work = new String[st.countTokens()];
		
		while (st.hasMoreTokens()) {
			work[curr++] = st.nextToken();
		}
		return work;
	}
	
/**
*   Test main
*/
	public static void main(String[] args) {
		try {
			IO.readDataFiles(null);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			System.exit(1);
		}
		for (int i=0 ; i<IO.problems.length ; i++) {
			System.out.println(IO.problems[i].toString());
		}
		System.exit(0);
	}
}
