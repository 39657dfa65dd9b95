/*
 * Writes the appraiser settings out as CSV spreadsheets in one directory under the data directory.
 * The constructor resolves that directory, asks before reusing an existing one or creates it, then
 * writes one IC sheet covering every ProbDiv and one TC sheet for each team challenge Problem.
 * Each sheet begins with a title and instruction rows, followed by one section per ProbDiv built
 * by outputProbDivIC or outputProbDivTC through a shared CSVWriter. CsvFilter is a Swing
 * FileFilter that accepts directories and files whose extension is csv in any case.
 */
package org.talsalor.scoring;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.CSVWriter;

class AppraiserCSV
	{
	private String defaultDirName = "Appraisers_Spreadsheets";
	/**
	 * private static String getExtension
	 * Get the extension of a file.
	 */  
	private static String getExtension(File f) 
	{
	// Returns the lowercased text after the last dot, or null when there is no dot, the dot is the
	// first character, or the dot is the last character; for example "Data.CSV" gives i=4 and
	// returns "csv", while ".csv" and "report." both return null.
	String ext = null;
	String s = f.getName();
	int i = s.lastIndexOf('.');
	if (i > 0 &&  i < s.length() - 1) 
		{
		ext = s.substring(i+1).toLowerCase();
		}
	return ext;
	}

  /**
   * The CsvFilter class filters on ".csv" files
   */
  class CsvFilter extends FileFilter
  	{
    @Override
    public boolean accept(File f)
    	{
	    // Directories are accepted so the user can still browse into them.
	    if (f.isDirectory())
    	  return true;
    	String extension = AppraiserCSV.getExtension(f);
    	if (extension != null)
    		if ( extension.equalsIgnoreCase("csv"))
    			return true;
    	return false;
    	}

    @Override
    public String getDescription()
    	{
    	return "CSV Files";
    	}
  	}

	/**
	 * Writes the header, then one row for each leaf score item: its name, Subj or Obj, the max,
	 * and one marker column for each TC appraiser. Index i into this sdesc is passed to isScoring,
	 * so the appraisers' scoring arrays must follow the same item order.
	 */
	private static void outputProbDivTC(CSVWriter csvw, ProbDiv pd)
		{
		ScoreDescription sdesc[] = null;
		Appraiser[] appraisers = null;
		csvw.nl();
		// iterate through probdiv appraisers
		appraisers = pd.getAppraisers(true);
		
		writeHeader(csvw, pd, appraisers);
		
		// iterate through score items
		sdesc=pd.getProblem(true).getAllScoreItems();
		for(int i = 0; i < sdesc.length; i++)
			{
			ScoreDescription sd = sdesc[i];
			if(sd.isLeaf(pd.getScoreEntryMode()))
				{
				csvw.put("Item");
				csvw.put(sd.getName());
				// A combine value of 0 marks the item subjective; any other value marks it
				// objective.
				if(sd.getCombineAppraisers() == 0)
					csvw.put("Subj");
				else
					csvw.put("Obj");

				double max = sd.getMaxForDisplay(pd);
				// A max of 0 or Double.MIN_VALUE prints N/A; any other max is truncated toward
				// zero, so 12.7 prints 12.
				if(max == 0 || max == Double.MIN_VALUE)
					{
					csvw.put("N/A");
					}
				else
					csvw.put(((int)max)+"");

				// With no TC appraisers, no marker cells are written and the header uses
				// placeholder columns instead.
				if(pd.hasAppraiser(true))
					for(int j = 0; j < appraisers.length; j++)
						{
						if(appraisers[j].isScoring(i))
							csvw.put("  X");
						else
							csvw.put("");
						}

				csvw.nl();
				}
			}
		// Two blank lines separate this section from the next ProbDiv's section.
		csvw.nl();
		csvw.nl();
		}

	/**
	 * Writes a single row: IC, problem, division, the IC name, then either an appraiser count or
	 * the appraiser ids.
	 */
	private static void outputProbDivIC(CSVWriter csvw, ProbDiv pd)
		{
		Appraiser[] appraisers = null;
		csvw.put("IC");
		csvw.put(pd.getProblem().getName());
		csvw.put(pd.getDivision().getName());
		csvw.put(pd.getName(false));
		if(pd.hasAppraiser(false))
			{
			// iterate through probdiv appraisers
			appraisers = pd.getAppraisers(false);

			// check whether the appraisers are simply named 1..count
			Integer i = 1, appCount = appraisers.length;
			// Looks up ids "1", "2", ... until one is missing or the count is passed. With three
			// appraisers named 1, 2, 3, i ends at 4, equal to appCount+1, so only "3" is written;
			// with 1, 2 and X, the lookup of "3" fails, i stays 3, and every id is written.
			Appraiser icAppr = pd.findAppraiser(i.toString(), false);
			while((i <= appCount) && (icAppr != null))
				icAppr = pd.findAppraiser(((++i)+""),false);

			if(i == appCount + 1)
				csvw.put(appCount+"");
			else
				for(i = 0; i < appraisers.length; i++)
					{
					csvw.put(appraisers[i].getId());
					}
			}
		else
			csvw.put("");

		csvw.nl();
		}
	/**
	 * Writes two rows: the problem and level, then the column labels for the item rows that
	 * follow.
	 */
	private static void writeHeader(CSVWriter csvw, ProbDiv pd, Appraiser[] appraisers)
		{
		String prob = pd.getProblem().getName();
		String level = pd.getDivision().getName();
		csvw.put("TC ");
		csvw.put(prob);
		csvw.put("Level ");
		csvw.put(level);
		csvw.nl();
		csvw.put("Appr ");
		csvw.put("      Score Item");
		csvw.put("S/O");
		csvw.put("Max");
		if(pd.hasAppraiser(true))
			for(int i=0; i < appraisers.length; i++)
				csvw.put(appraisers[i].getId());
		else
			{
			// With no TC appraisers, eight placeholder appraiser columns are written.
			csvw.put("One");
			csvw.put("Two");
			csvw.put("Three");
			csvw.put("Four");
			csvw.put("Five");
			csvw.put("Six");
			csvw.put("Seven");
			csvw.put("Eight");
			}
		csvw.nl();
		}
	private static void outLine(CSVWriter csvw, String first, String second)
		{
		csvw.put(first);
		csvw.put(second);
		csvw.nl();
		}
	private static void writeICSheet(File f)
		{
		PrintWriter out = null;
		CSVWriter csvw = null;
		// The sheet is always named IC_Appraisers.csv inside the chosen directory.
		File icFile = new File(f.toString()+File.separator+"IC_Appraisers.csv");
		try {
			out = new PrintWriter(icFile);
			csvw = new CSVWriter(out,
					0,    //    int    lineWrapLen,
					',',  //  char   fieldSep,
					'\"',  //   char   quoteChar,
					false); //  boolean localized) 
			}
		catch(Exception e)
			{
			// When the output file cannot be opened, the user is warned and nothing is written.
			Utils.showWarningMessage("Not able to create output file "+
				icFile.getName()+
				"\n"+
				"Do you have it open?");
			return;
			}
		try{
				csvw.put("Instant Challenge Appraiser Settings ");
			}
		catch(Exception csvwe)
			{
			// A failure writing the title is shown in a dialog, but writing continues.
			Catcher.getInstance().showDialog(csvwe);
			}
		csvw.nl();
		outLine(csvw, "", " ---- In this file, do not change columns A through C.");
		outLine(csvw, "", " ---- In column D, insert the name of the IC challenge which will be used for indicated challenge level.");
		outLine(csvw, "", " ---- After the challenge name, you may put a list of appraiser names for that IC challenge, ");
		outLine(csvw, "", " ----       or you may put a single number which will result in that many appraisers named 1, 2, 3... ");
		outLine(csvw, "", " ---- Note that when the score room imports this file, any new appraiser will be merged with those that already exist.");
		outLine(csvw, "", " ---- The score room will use the appraiser editor in the scoring program to remove any appraisers you no longer need.");
		outLine(csvw, "", " ---- The allowed IC challenge names are:");
		Problem icChals[] = Problem.getIcProblems();
		csvw.put("");
		csvw.put("");
		for(int i = 0; i < icChals.length; i++)
			{
			csvw.put(icChals[i].getName());
			// Challenge names are written eight per row, each new row starting with two empty
			// cells; ten names give 8 on the first row and 2 on the second.
			if(0 == (i+1)%8)
				{
				csvw.nl();
				csvw.put("");
				csvw.put("");
				}
			}
		csvw.nl();
		csvw.nl();
		csvw.put("");
		csvw.put("Challenge");
		csvw.put("Level");
		csvw.put("IC Name");
		csvw.put("Appraisers Names (or count)");
		csvw.nl();
		// Every ProbDiv gets a row, whether or not it has IC appraisers.
		for(ProbDiv pd : ProbDiv.getAllProbDivs())
			outputProbDivIC(csvw, pd);
		csvw.close();
		}

	private static void writeTCSheet(File f, Problem p)
		{
		PrintWriter out = null;
		CSVWriter csvw = null;

		// The file name combines the problem code and display name, so each team challenge gets
		// its own sheet.
		File tcFile = new File(f.toString()+File.separator+p.getCode()+"-"+p.getDisplayName()+"_Appraisers.csv");

		try {
			out = new PrintWriter(tcFile);
			csvw = new CSVWriter(out,
					0,    //    int    lineWrapLen,
					',',  //  char   fieldSep,
					'\"',  //   char   quoteChar,
					false); //  boolean localized) 
			}
		catch(Exception e)
			{
			Utils.showWarningMessage("Not able to create output file "+
				tcFile.getName()+
				"\n"+
				"Do you have it open?");
			return;
			}
		try{
				csvw.put(p.getName()+" Team Challenge Appraiser Settings ");
			}
		catch(Exception csvwe)
			{
			Catcher.getInstance().showDialog(csvwe);
			}
		csvw.nl();
		outLine(csvw, "", " ---- In this file, do not change columns A through D except for the challenge Level if needed.");
		outLine(csvw, "", " ---- You may duplicate whole level or delete whole levels as needed. ");
		outLine(csvw, "", " ---- You may change appraisers names, add or delete appraisers and what they are appraising. ");
		outLine(csvw, "", " ---- Place a character (like an 'X') in the appropriate row to indicate what that appraiser is scoring. ");
		outLine(csvw, "", " ---- You may change the level for a section using 'all' for all levels of this challenge, or multiple  ");
		outLine(csvw, "", " ----        levels separated by a comma like 'ML,SL'. Level names must exactly match the Levels in the Program.");
		outLine(csvw, "", " ---- If there are duplicates of a level, only the first will be used. The later ones will be ignored. ");
		outLine(csvw, "", " ---- Note that when you import this file, these appraisers will be merged with those already in the program. ");
		outLine(csvw, "", " ---- Use the appraiser editor in the scoring program to remove any appraisers you no longer need. ");
		outLine(csvw, "", " ---- Appraisers with the same name will be updated to score only the items shown in these tables. ");
		outLine(csvw, "", " ---- If those appraisers already have scores they may be lost by removing items they have scored. ");

		// Only ProbDivs whose problem equals p get a section in this sheet.
		for(ProbDiv pd : ProbDiv.getAllProbDivs())
			if(pd.getProblem().equals(p))
				outputProbDivTC(csvw, pd);
		csvw.close();
		}

	/**
	 * Builds the directory path from the data directory preference, then writes every sheet and
	 * reports the directory's absolute path.
	 */
	public AppraiserCSV(JFrame parent)
		{
		File f = null;
		String defaultName =
    	  Prefs.prependDirectory(PrefName.DATA_DIRECTORY, defaultDirName);
		String madeType = " replaced.";
		if( defaultName != null && defaultName.length() > 0 )
			{
			//Reuse the output directory if it already exists
			//Ask to overwrite it if it does
			f = new File( defaultName );
			if( f.exists() && f.isDirectory() )
				{
				// Declining the overwrite prompt returns before any file is written.
				if( !Utils.showConfirmDialog(f.getName() +
						" exists.\nDo you wish to Overwrite these files?" ) )
					{
					return;
					}
				}
			else
				{
				// File.mkdir creates only the last path level, so it fails if the parent directory
				// is missing.
				if( !f.mkdir() )
					{
					Utils.showWarningMessage( "Unable to create directory" +
								     f.getAbsolutePath() );
					return;
					}
				// The final message says created for a new directory and replaced otherwise.
				madeType = " created.";	
				}
			}			
		
		writeICSheet(f);

		// Only problems that are team challenges get a TC sheet.
		for(Problem p : Problem.getAllProblems())
			if(p.isTeamChallenge())
				writeTCSheet(f, p);

		Utils.showInfoMessage(f.getAbsolutePath() + madeType);
		}
	}
