/*
 * Builds an HTML results report for a tournament by filling a template file with values and
 * per-division result tables. generate checks whether every division is finished, writes a
 * built-in template if none exists, and asks the user for an output file. It then copies the
 * template line by line: replaceTokens swaps the simple tokens and drops lines inside
 * [-Strip-]…[-EndStrip-] blocks, and generate expands [-DATA-] and [-INDEX-] through printTeams,
 * printIndex or printSmallIndex. With split output on, the main file holds only links, and
 * splitGenerate writes one extra file per non-instant problem, named by getChallengeFileName. The
 * static fields htmlFile, currentChallenge, challengeFile, stripping, numForPlaceOrder and
 * splitHtmlOutput are shared by every instance and by the static helpers, so generate must set
 * htmlFile before any per-challenge file name is built.
 */
package org.talsalor.scoring;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.talsalor.Version;

/**
 * The static fields below are shared by all instances; only parent, as the dialog owner, is read
 * per instance in the methods shown.
 */
public class HtmlFile {
	private Tournament tournament;
	private Date date;
    private JFrame   parent;
	/**
	 * Set from Master by each constructor. In the compact layout, teams ranked above this number
	 * get an empty rank cell, and sortForPublication receives it as the count of teams kept in
	 * place order.
	 */
	private static int numForPlaceOrder = 0;
	/**
	 * Set by the constructor. When true, [-DATA-] in the main file becomes a list of links, and
	 * the tables go to per-challenge files.
	 */
	private static boolean splitHtmlOutput = false;

	private final static String HTML_TEMPLATE = "template.html";
	private final static String CHALLENGE_TEMPLATE= "templateChallenge.html";

	/**
	 * Neither placeholder is recognised by replaceToken, so both pass through token replacement
	 * unchanged and are expanded later by generate and splitGenerate.
	 */
	private final static String DATA_TOKEN  = "[-DATA-]";
	private final static String INDEX_TOKEN = "[-INDEX-]";

	/**
	 * Bare name of the main output file, without a directory. It feeds [-MasterHTMLFile-] and is
	 * the base that getChallengeFileName builds on, so it must be set before either is used.
	 */
	private static String htmlFile = null;
	/**
	 * These two are substituted only when replaceToken is called with split true; splitGenerate
	 * sets them for each problem and generate resets them.
	 */
	private static String currentChallenge = "ERROR";
	private static String challengeFile = "ERROR";

	private final static boolean DEBUG = false;


	/*
	 *	Choose the file name in which the HTML file is to be stored.
	 */
	private File chooseFile(JFrame parent, File defaultFile){

		JFileChooser chooser = new JFileChooser();

		/*
		 *	Add a filter for HTM and HTML files
		 */
		FileFilter filter = new HtmlFilter();
	    chooser.setFileFilter(filter);

		/*
		 *	If we have a filename, try it!
		 */
		if (defaultFile != null) {
			chooser.setSelectedFile(defaultFile);
		}


		chooser.setDialogTitle("Select HTML File name to be generated");

		// Blocks until the user closes the dialog. Only an approved choice yields a file; cancel
		// or an error gives null, which generate treats as "stop quietly".
		int returnVal = chooser.showSaveDialog(parent);
		if(returnVal == JFileChooser.APPROVE_OPTION ) {
			return chooser.getSelectedFile();
		}
		else {
			return null; // folks just hit CANCEL ...
		}
	}

    /**
     * Returns the lowercased text after the last dot, e.g. "Results.HTML" gives "html". It returns
     * null when there is no dot, when the dot is the first character (".html") or when it is the
     * last ("page.").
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

    /**
     * Directories are accepted so the user can move through folders in the save dialog; the file
     * test ignores case, and a null extension means reject.
     */
    class HtmlFilter extends FileFilter {
        //Accept all directories and all htm or html files.
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equalsIgnoreCase("htm") ||
                    extension.equalsIgnoreCase("html")) {
                        return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        //The description of this filter
        public String getDescription() {
            return "HTML Files";
        }
    }


	/**
	 * Copies Master's settings into static fields, so the most recently built instance decides the
	 * place-order count and split mode for all generation that follows.
	 */
	public HtmlFile(JFrame parent,Tournament tournament){
		this.tournament = tournament;
        this.parent   = parent;
		date = new Date();
		numForPlaceOrder = Master.getNbrTeamsToRank();

		/*
		 *	set the global value of split-processing
		 *	This really ought to be an argument to the Generate()
		 *	object.
		 */
		splitHtmlOutput = Master.isSplitHtmlOutput();
	}

	/**
	 * Carries state across lines: [-Strip-] sets it and [-EndStrip-] clears it. While it is set,
	 * replaceTokens returns null so the caller drops the line. Nothing in generate resets it
	 * between runs.
	 */
	private static boolean stripping = false;

	private static String replaceToken(String token,boolean split){
		// In strip mode the only token recognised is [-EndStrip-]; every token, including that
		// one, becomes empty text.
		if ( stripping ) {
			if ( token.equalsIgnoreCase("[-EndStrip-]") )
				stripping = false;
			return("");
		}

		if ( token.equalsIgnoreCase("[-Strip-]") ) {
			stripping = true;
			return("");
		}

		if ( token.equalsIgnoreCase("[-Date-]"))
			return(new Date().toString());
		if ( token.equalsIgnoreCase("[-MasterHTMLFile-]"))
			return(htmlFile);
		if ( token.equalsIgnoreCase("[-MasterLocation-]"))
			return(Master.getLocation());
		if ( token.equalsIgnoreCase("[-MasterTitle-]"))
			return(Master.getTitle());
		// The start date is formatted with the user's date-format preference rather than
		// Date.toString.
		if ( token.equalsIgnoreCase("[-MasterStartDate-]")) {
			Date d = Master.getStartDate().toDate();
			SimpleDateFormat dfmt = new SimpleDateFormat(Prefs.getStringProperty(PrefName.DATE_FORMAT));
			return(dfmt.format(d));
		}

		// With scores in the summary every team is ranked, so the statement that only the first N
		// teams are in place order is left out. With N=3 it reads "The first 3 place teams are
		// listed…".
		if ( token.equalsIgnoreCase("[-PlaceOrderStmt-]")) {

		if ( !Master.getScoresInSummary() )
			return("The first "+String.valueOf(numForPlaceOrder)+" place teams are " +
				"listed in place order,the remaining teams are listed alphabetically.");
		else
			return("");
		}

		// Outside split mode these two tokens fall through to the end and stay in the output
		// literally.
		if ( split ) {
			if ( token.equalsIgnoreCase("[-Challenge-]"))
			return(currentChallenge);
			if ( token.equalsIgnoreCase("[-ChallengeHTMLFile-]"))
			return(challengeFile);
		}

		if ( token.equalsIgnoreCase("[-Version-]") )
			return(Version.getVersion());

		// Unknown tokens come back unchanged, which is what keeps [-DATA-] and [-INDEX-] in the
		// line for later expansion.
		return(token);
	}

	private static String replaceTokens(String line) {
		return replaceTokens(line, false);
	}

	/**
	 * Copies text up to each "[-", then takes everything through the next "-]" as one token and
	 * appends its replacement. Replacement text is never rescanned. For example, "Title:
	 * [-MasterTitle-]!" becomes "Title: " + title + "!". An unclosed "[-" is copied verbatim. The
	 * result is null when the line ends in strip mode, so "text [-Strip-]" is dropped whole, while
	 * "[-EndStrip-] tail" yields " tail".
	 */
	private static String replaceTokens(String line,boolean split){

		StringBuffer buf = new StringBuffer(200);
		int    pos;

		while ( line.length() > 0 ) {

			pos = line.indexOf("[-");
			if ( pos == -1 ) {
				buf.append(line);
				break;
			}

			if ( pos > 0 ) {
				buf.append(line.substring(0,pos));
				line = line.substring(pos);
			}

			pos = line.indexOf("-]");
			if ( pos == -1 ) {
				buf.append(line);
				break;
			}

			String token = line.substring(0,pos+2);
			buf.append(replaceToken(token, split));
			line = line.substring(pos+2);
		}

		return(stripping?null:buf.toString());
	}


	/**
	 * Returns true only when the main file, and any per-challenge files, were written. Every path
	 * past the file dialog ends with a summary message box.
	 */
	public boolean generate(){
		
		ProbDiv[]  pds = ProbDiv.getAllProbDivs() ;
		String         DLogMsg = "Created file ";
		String         DLogTitle = "HTML File Created";
		boolean      status = true;
		BufferedReader in = null;
		BufferedWriter out = null;
		File hFile = null;

		/*
		 *	Clear ancillary control values
		 */
		currentChallenge = "**ERROR**";
		challengeFile = "**ERROR**";


		/*
		 *	Find out if all the divisions are complete ...
		 */
		boolean completed = true;
		// A division whose score() returns true counts as unfinished; one such division is enough
		// to ask for confirmation.
		for (int pdIndex = 0;pdIndex < pds.length ;pdIndex++ ) {
			if ( pds[pdIndex].score() ) {
				completed = false;
				break;
			}
		}
		if ( !completed ) {
			if ( !Utils.showConfirmDialog(parent,
																"Creating HTML File",
																"Not all divisions are finished.\n\n" +
																"Do you wish to generate HTML file anyway?") )
				return false;
		}

		/*
		 * In order to generate the output, we need a template file.  Specifically,
		 * we look for a particula file in the data subdirectory.  If it doesn't
		 * exist we create a default one.
		 */

		String templatePath = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, HTML_TEMPLATE);
		File template = new File(templatePath);
		// The default is written only when no template exists, so a user-edited template is never
		// replaced here.
		if ( !template.exists() ) {
			try {
				createDefaultTemplate();
			}
			catch ( Exception e ) {
				Utils.showWarningMessage(parent, "Unable to create default HTML Template file: " +
				 												templatePath + ":\n\n" + e);
				return false;
			}
		}

		// The dialog is preselected with Master's HTML file name inside the data directory.
		hFile = chooseFile(parent,new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, Master.getHtmlFile())));

		if ( hFile == null ) {
			return(false);
		}

		/*
		 *	Check to make sure they didn't try to overwrite the template file.
		 */
		if ( hFile.equals(template)) {
			Utils.showWarningMessage(parent,"You cannot overwrite the template file!");
			return(false);
		}
		// Set before any line is processed, because [-MasterHTMLFile-] and the challenge file
		// names in links read it.
		htmlFile = hFile.getName();
		try{
			in = new BufferedReader(new InputStreamReader((new FileInputStream(template)), "UTF-8"));
			out = new BufferedWriter(new OutputStreamWriter((new FileOutputStream(hFile)), "UTF-8"));
			while(true){
                String buf = in.readLine();
				if (buf == null) {
					break;
				}
				// The simple tokens are replaced first, so DATA/INDEX positions are measured on
				// the replaced text. A null means the line was inside a strip block and is
				// skipped, newline included.
				buf = replaceTokens(buf);
				if ( buf == null )
					continue;

				int dataPos  = buf.indexOf(DATA_TOKEN);
				int indexPos = buf.indexOf(INDEX_TOKEN);

				/*
				 *	Handle the DATA and INDEX tokens in the order they
				 *	appear on the line.
				 */
				if ( !splitHtmlOutput && (indexPos == -1 || dataPos < indexPos) ) {
					if ( dataPos >= 0 ) {
						if ( dataPos > 0 ) {
							out.write(buf.substring(0,dataPos));
							out.newLine();
						}
						buf = buf.substring(dataPos+DATA_TOKEN.length());
						indexPos = buf.indexOf(INDEX_TOKEN);
						printTeams(out);
					}
					dataPos = -1;
				}

				// Text before the placeholder goes on its own line. If DATA is still pending, its
				// position is found again in what remains. Only the first occurrence of each
				// placeholder on a line is expanded.
				if ( indexPos >= 0 ) {
					if ( indexPos > 0 ) {
						out.write(buf.substring(0,indexPos));
						out.newLine();
					}
					buf = buf.substring(indexPos+INDEX_TOKEN.length());
					if ( dataPos != -1 )
						dataPos = buf.indexOf(DATA_TOKEN);
					printIndex(out,splitHtmlOutput);
				}

				if ( dataPos >= 0 ) {
					if ( dataPos > 0 ) {
						out.write(buf.substring(0,dataPos));
						out.newLine();
					}
					buf = buf.substring(dataPos+DATA_TOKEN.length());
					// In split mode the main file's DATA becomes one link per challenge file
					// instead of the tables.
					if ( splitHtmlOutput )
						printSmallIndex(out);
					else
						printTeams(out);
				}

				// Whatever follows the placeholders is written, and every kept template line ends
				// with a newline.
				if ( buf.length() > 0 )
					out.write(buf);
				out.newLine();
			}
			DLogMsg = "Created file " + htmlFile;
			DLogTitle = "HTML File Created";

			/**********************************************************************
			 *
			 *	If processing split-by-challenge, do it here
			 *
			 **********************************************************************/
			if ( splitHtmlOutput ) {
				Problem[] probs = Problem.getAllProblems();
				Arrays.sort(probs);
				for ( int i = 0 ; i < probs.length ; i++ ) {
					if ( !probs[i].isInstantChallenge() )
						splitGenerate(hFile,probs[i]);
				}
			}
		}

		catch(IOException e){
			// Failures are shown twice: once in the Catcher dialog and again in the summary
			// message below.
			Catcher.getInstance().showDialog(e);
			DLogMsg = "Creation of " + htmlFile + " failed:\n\n" + e.toString();
			DLogTitle = "HTML File Failed";
			status = false;
		}
		catch ( Exception e ) {
			Catcher.getInstance().showDialog(e);
			status = false;
			DLogTitle = "HTML creation Failed";
			DLogMsg = e.toString();
		}
		finally {
			/*
			 *	If the output file doesn't equal null, (ie, it was opened)
			 *	then close it.
			 */
			if ( out != null ) {
				try {
					out.close();
				}
				catch ( Exception e ) {
				}
			}
		}



		JOptionPane.showMessageDialog(parent,
					      DLogMsg,
					      DLogTitle,
					      (status ? JOptionPane.INFORMATION_MESSAGE
						:JOptionPane.ERROR_MESSAGE));
	 	return(status);
 	}

	/**
	 * Writes one challenge's results file next to the chosen main file, using the challenge
	 * template, which is created from the built-in default if absent. Every failure is thrown as
	 * an Exception with a readable message for generate to report.
	 */
	public void splitGenerate(File iFile,Problem p) throws Exception {

		ProbDiv.getAllProbDivs();
		BufferedReader in = null;
		BufferedWriter out = null;
		File hFile = null;

		/*
		 *	Construct the output filename ...
		 */
		hFile = new File(iFile.getParent(),getChallengeFileName(p.getDisplayName()));

		/*
		 *	Look for the template text file.  If we don't find it, we
		 *	make up our own.
		 */
		File template = new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, CHALLENGE_TEMPLATE));

		/*
		 *	Make sure our output argument is present ...
		 */
		if ( hFile == null )
			throw(new Exception("Cannot determine challenge data file!"));

		/*
		 *	Check to make sure they didn't try to overwrite the template file.
		 */
		if ( hFile.equals(template)) {
			throw(new Exception("Attempt to overwrite challenge template file"));
		}

		/*
		 *	If the file doesn't exist, generate a default one
		 */
		if ( !template.exists() ) {
			try {
				createDefaultChallengeTemplate();
			} catch ( Exception e ) {
				Catcher.getInstance().showDialog(e);
				throw(new Exception("Unable to create Challenge HTML Template file: " +
				 							CHALLENGE_TEMPLATE +":\n\n" + e));
			}
		}

		/*
		 *	Save the values in global flags ...
		 */
		currentChallenge = p.getDisplayName();
		challengeFile = hFile.getName();

		try{
			in = new BufferedReader(new InputStreamReader((new FileInputStream(template)), "UTF-8"));
			out = new BufferedWriter(new OutputStreamWriter((new FileOutputStream(hFile)), "UTF-8"));
			while(true){
                String buf = in.readLine();
				if (buf == null) {
					break;
				}
				buf = replaceTokens(buf,true);	// Special replaceTokens
				if ( buf == null )
					continue;

				int dataPos  = buf.indexOf(DATA_TOKEN);
				int indexPos = buf.indexOf(INDEX_TOKEN);

				/*
				 *	Handle the DATA and INDEX tokens in the order they
				 *	appear on the line.
				 */
				if ( indexPos == -1 || dataPos < indexPos ) {
					if ( dataPos >= 0 ) {
						if ( dataPos > 0 ) {
							out.write(buf.substring(0,dataPos));
							out.newLine();
						}
						buf = buf.substring(dataPos+DATA_TOKEN.length());
						indexPos = buf.indexOf(INDEX_TOKEN);
						printTeams(out,p);	// Split processing
					}
					dataPos = -1;
				}

				if ( indexPos >= 0 ) {
					if ( indexPos > 0 ) {
						out.write(buf.substring(0,indexPos));
						out.newLine();
					}
					buf = buf.substring(indexPos+INDEX_TOKEN.length());
					if ( dataPos != -1 )
						dataPos = buf.indexOf(DATA_TOKEN);
					printIndex(out,p,false);	// Split processing
				}

				if ( dataPos >= 0 ) {
					if ( dataPos > 0 ) {
						out.write(buf.substring(0,dataPos));
						out.newLine();
					}
					buf = buf.substring(dataPos+DATA_TOKEN.length());
					printTeams(out,p);		// Split processing
				}

				if ( buf.length() > 0 )
					out.write(buf);
				out.newLine();
			}
		} catch(Exception e) {
			Catcher.getInstance().showDialog(e);
			throw(new Exception("Creation of " + hFile + " failed:\n\n" + e.toString()));
		} finally {
			/*
			 *	If the output file doesn't equal null, (ie, it was opened)
			 *	then close it.
			 */
			if ( out != null ) {
				try {
					out.close();
				}
				catch ( Exception e ) {
				}
			}
		}

	}

	/**
	 * Writes tables for every non-instant problem in sorted order; each problem's divisions come
	 * from printTeams(out, p).
	 */
	public void printTeams (BufferedWriter out) throws IOException {
		Problem[] probs = Problem.getAllProblems();
		Arrays.sort(probs);
		for ( int i = 0 ; i < probs.length ; i++ ) {
			if ( !probs[i].isInstantChallenge() )
				printTeams(out,probs[i]);
		}
	}

	/**
	 * For each division of p that has at least one team not marked NO_SHOW, writes an anchor,
	 * headings and a results table. Divisions where every team is a no-show produce nothing.
	 */
	public void printTeams (BufferedWriter out,Problem p) throws IOException {
		ProbDiv[]   pds = ProbDiv.getAllProbDivs();
		String      prevProb = "";
		boolean     ul = false;
		int         mapSize = 0,rowSplit = 0;
		DecimalFormat df = new DecimalFormat("###0.00");
		String rowspan = "";

		// map turns a report slot into a score-item index; slot 0 is never used because the loops
		// start at 1. rowSplit divides slots into two rows. Example: highest slot 6 gives mapSize
		// 7 and rowSplit 3, so slots 1–3 form the first row and 4–6 the second.
		mapSize  = p.getHighestReportedSlot(false)+1;
		int[] map = new int[mapSize];
		rowSplit = (mapSize-1)/2;

		// In the summary layout the rank, name, town and number cells span both score rows.
		if ( Master.getScoresInSummary() )
			rowspan = " ROWSPAN=2";


		for ( int pdIndex = 0 ; pdIndex < pds.length ; pdIndex++ ) {
			ProbDiv pd = pds[pdIndex];

			if ( !pd.getProblem().equals(p) )
				continue;

				Division d = pd.getDivision();
				ScoreDescription[] sd = p.getAllScoreItems();
				int cnt = pd.getTeams().size();
				int orderedTeam[] = new int[cnt];
				Team t;

				boolean foundOne = false;
				int i;

				for (i = 0; i < cnt; i++) {
					t = pd.getTeam(i);
					if (t.getStatus() != Team.Status.NO_SHOW) {
						foundOne = true;
						break;
					}
				}
				int n;
				if (foundOne) {
					String thisName = p.getName();
					// prevProb is local and every division handled here belongs to p, so the H2
					// problem heading is written at most once per call.
					if (!prevProb.equals(thisName)) {
						if (ul) {
							out.write("</UL>");
							out.newLine();
						}

						out.write("<HR WIDTH=\"80%\">");
						out.write("<H2>"+thisName+"</H2>");
						out.newLine();

						prevProb = thisName;
					}
					// The anchor name is the display name followed by the division name, the same
					// string printIndex puts after "#" in its links.
					out.write("<a name=\"");
					out.write(p.getDisplayName());
					out.write(d.getName());
					out.write("\"></a>");

					out.write("<H3>");
					out.write(thisName);
					out.write(", ");
					out.write(pd.getDivision().getLongName());
					out.write(" Level</H3>");
					out.newLine();

					if ( Master.getScoresInSummary() )
						out.write("<TABLE BORDER>");
					else
						out.write("<TABLE BORDER=0 WIDTH=\"80%\">");
					out.newLine();


					out.write("<TR>");
					if ( !Master.getScoresInSummary() ) {
						out.write("<TH WIDTH=\"10%\">Rank</TH>");
						out.write("<TH ALIGN=LEFT WIDTH=\"40%\">Name</TH>"); 
						out.write("<TH ALIGN=LEFT WIDTH=\"40%\">Town</TH>");
						out.write("<TH WIDTH=\"10%\">Team Num</TH>");
					}
					else {
						out.write("<TH "+rowspan+" WIDTH=\"5%\">Rank</TH>");
						out.write("<TH "+rowspan+" WIDTH=\"10%\">Name</TH>"); 
						out.write("<TH "+rowspan+" WIDTH=\"10%\">Town</TH>");
						out.write("<TH "+rowspan+" WIDTH=\"5%\">Mbrshp#</TH>");

						// Let's build the map - get a "count" at the same time
						int mcount = 0;
						for ( n = 0 ; n < mapSize ; n++ ) {
							map[n] = -1;
						}

						for ( n = 0 ; n < sd.length ; n++ ) {
							if ( sd[n].isReported() ) {
								map[sd[n].getReportSlot(false)] = n;
								mcount++;
							}
						}

						for ( n = 1 ; n < mapSize ; n++ ) {
							if ( map[n] != -1 ) {
								String title;
								// When Master asks to suppress counting scores, their column title
								// is blanked, matching the blank data cells below.
								if ( sd[map[n]].isCountingScore() &&
						 				 Master.wantsSuppressCountingScores() ) {
									title = "&nbsp;";
								}
								else {
									title = sd[map[n]].getReportTitle();
								}

								out.write("<TH WIDTH=\""+String.valueOf(50/mcount)+"%\">" +
							 		title + "</TH>");

							} else if (( n <= rowSplit && map[n+rowSplit] != -1 ) || 
								 			( n > rowSplit && map[n-rowSplit] != -1 )) {

								out.write("<TH WIDTH=\""+String.valueOf(50/mcount)+"%\">" +
									"&nbsp;</TH>");
							}

							if ( n == rowSplit )
								out.write("</TR><TR>");
						}
					}
					out.write("</TR>");
					out.newLine();

					/*
					 *		Generate the scores and sort them ...
					 */
					pd.score();
					if (!Master.getScoresInSummary())
						pd.sortForPublication(orderedTeam,numForPlaceOrder);
					else
						pd.rank(orderedTeam);

					for (i = 0; i < cnt; i++) {

						t = pd.getTeam(orderedTeam[i]);
						boolean ok = true;

						if (t.getStatus() != Team.Status.NO_SHOW) {
							String s = "";

							// OK teams show their rank with "G" for going on and "T" for a tie,
							// e.g. "2GT". Any other status shows the team's state text and sets ok
							// false, which blanks every score cell.
							switch (t.getStatus()) {
							case OK:
								if (t.getRank() > numForPlaceOrder &&
									!Master.getScoresInSummary())
									s = "&nbsp;";
								else {
									s = Integer.toString(t.getRank());

									if (t.isToGoOn()) {
										s += "G";
									}

									if (t.isTie()) {
										s += "T";
									}
								}
								break;

							default:
								s = t.getState();
								ok = false;
								break;
							}

							String b,eb;
							if (t.isToGoOn()) {
								b = "<STRONG><EM>";
								eb = "</EM></STRONG>";
							} else {
								b = "";
								eb = "";
							}
							
							// Nickname and school are combined. If both exist and differ, the cell
							// reads "Rockets, Lincoln". A missing school falls back to the
							// nickname, and if both are missing the cell gets a non-breaking
							// space.
							String nn  = t.getNickName();
							String sch = t.getSchool();

							if ( sch == null )
								sch = nn;

							if ( sch == null )
								sch = "&nbsp;";
							else if ( nn != null && nn.length() > 0  
											&& !nn.equalsIgnoreCase(sch) ) {
								sch = nn + ", " + sch;
							}

							out.write("<TR>");
							out.write("<TD "+rowspan+" ALIGN=CENTER>" + s + "</TD>");
							out.write("<TD "+rowspan+">" + b + sch + eb + "</TD>");

							String town = t.getTown();
							// "".equals comes first so a null town is tested without calling a
							// method on it.
							if ( "".equals(town) || town == null ) {
								town = "&nbsp;";
							}
							out.write("<TD "+rowspan+">" + town + "</TD>");

							out.write("<TD "+rowspan+" ALIGN=RIGHT>" +
									t.getPassport().toString() + "</TD>");

							if ( Master.getScoresInSummary() ) {

								for ( n = 1 ; n < mapSize ; n++ ) {
									if ( map[n] != -1 ) {

										out.write("<TD ALIGN=RIGHT>");
										if ( ok ) {

											// A score cell is blank when it is a suppressed
											// counting score, when the team is not OK, or when the
											// display value is null or empty.
											String ss = null;
											if ( !sd[map[n]].isCountingScore() ||
											      !Master.wantsSuppressCountingScores() )
												ss = t.getMainScore(map[n]).getDisplayValue();
											if ( ss != null && ss.length() > 0 ) {
												out.write(ss);
											} else {
												out.write("&nbsp;");
											}
										}
										else {
											out.write("&nbsp;");
										}
										out.write("</TD>");
									} else if (( n <= rowSplit && map[n+rowSplit] != -1 ) || 
									 				( n > rowSplit && map[n-rowSplit] != -1 )) {
										out.write("<TD>&nbsp;</TD>");
									}

									if ( n == rowSplit )
										out.write("</TR><TR>");
								}
							}
							out.write("</TR>");
							out.newLine();
						}
					}

					out.write("</TABLE>");
					out.newLine();
				}
			}
	}

	/**
	 * Unlike printTeams, instant-challenge problems are not filtered out here; a problem appears
	 * only if one of its divisions has a team that showed.
	 */
	public void printIndex(BufferedWriter out,boolean split) throws IOException {
		Problem[] probs = Problem.getAllProblems();
		Arrays.sort(probs);
		for ( int i = 0 ; i < probs.length ; i++ ) {
			printIndex(out,probs[i],split);
		}
	}


	/**
	 * Writes one link per division of p that has a team not marked NO_SHOW, separated by <BR>. The
	 * href is "#" plus display name plus division name, prefixed with the challenge file name
	 * whenever the static splitHtmlOutput is true.
	 */
	public void printIndex(BufferedWriter out,Problem p,boolean split) throws IOException {
		ProbDiv[]   pds = ProbDiv.getAllProbDivs();
		Team        t;
		boolean     oneOut = false;

	    out.newLine();
		for ( int pdIndex = 0 ; pdIndex < pds.length ; pdIndex++) {

			ProbDiv pd = pds[pdIndex];
			if ( !pd.getProblem().equals(p) )
				continue;

			int cnt = pd.getTeams().size();

			boolean foundOne = false;
			for (int i = 0; i < cnt; i++) {
				t = pd.getTeam(i);
				if (t.getStatus() != Team.Status.NO_SHOW) {
					foundOne = true;
					break;
				}
			}

			if (foundOne) {
				if (oneOut)
					out.write("<BR> ");

				oneOut = true;

				Division d = pd.getDivision();
				/* Build the Tournament name/challenge name as the ANCHOR
				 * name, then use it to format the hypertext
				 */
				out.write("<a href=\"");
				if ( splitHtmlOutput )
					out.write(getChallengeFileName(p.getDisplayName()));
				out.write("#");
				out.write(p.getDisplayName());
				out.write(d.getName());
 				out.write("\">");

				out.write(p.getName());
				out.write(", ");
				out.write(d.getName());
				out.write("</a>");
				out.newLine();
			}
		}
	}


	/********************** small index processing *************************/

	public void printSmallIndex(BufferedWriter out) throws IOException {
		Problem[] probs = Problem.getAllProblems();
		Arrays.sort(probs);
		for ( int i = 0 ; i < probs.length ; i++ ) {
			printSmallIndex(out,probs[i]);
		}
	}

	/**
	 * Writes a single link to p's challenge file, without an anchor, labelled with the problem
	 * name. It is written only if some division of p has a team that showed.
	 */
	public void printSmallIndex(BufferedWriter out,Problem p) throws IOException {
		ProbDiv[]   pds = ProbDiv.getAllProbDivs();
		Team        t;

	    out.newLine();
		for ( int pdIndex = 0 ; pdIndex < pds.length ; pdIndex++) {

			ProbDiv pd = pds[pdIndex];
			if ( !pd.getProblem().equals(p) )
				continue;

			int cnt = pd.getTeams().size();

			boolean foundOne = false;
			for (int i = 0; i < cnt; i++) {
				t = pd.getTeam(i);
				if (t.getStatus() != Team.Status.NO_SHOW) {
					foundOne = true;
					break;
				}
			}

			if (foundOne) {

				out.write("<a href=\"");
				out.write(getChallengeFileName(p.getDisplayName()));
 				out.write("\">");

				out.write(p.getName());
				out.write("</a><BR>");
				out.newLine();
				break; // one link per challenge; ignore the other divisions
			}
		}
	}

	/*
	 *	This is the template file we'll use if there isn't one present
	 */
	private static String [] defaultTemplate = {
		"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\" " +
			"\"http://www.w3.org/TR/REC-html40/loose.dtd\">",
		"<HTML>",
		"",
		"<!--",
		"THIS FILE WAS GENERATED BY THE DESTINATION IMAGINATION SCORING PROGRAM",
		"",
		"[-Strip-]",
		"This is a template HTML file for the generation of a file that will report",
		"the results from a tournmanent.  The DI Scoring Program will replace",
		"certain \"tokens\" in this input file with values applicable to the",
		"tournament being reported:",
		"",
		"Token                   Replaced by",
		"",
		"[-date-]                Current Date (eg, \"Sun Jan 23 12:56:33 EST 2000\")",
		"[-MasterHTMLFile-]      Filename (file being generated)",
		"[-MasterLocation-]      Location of the tournament",
		"[-MasterTitle-]         Title given to the tournament",
		"[-MasterStartDate-]     Start date for the tournament",
		"[-PlaceOrderStmt-]      Statement that only N teams are listed in place order.",
		"[-Version-]             The version of the scoring program.  Please include\n",
		"                        this somewhere in your output, so that problems can\n",
		"                        be tracked easily.",
		"[-INDEX-]               Placeholder for an index to the challenge/levels",
		"[-DATA-]                Placeholder for results listed by team challenge/level",
		"",
		"Most of these fields can be set/reset using the File/Define Tournament",
		"menu selection in the DI Scoring program.",
		"",
		"Note:  If the \"Split HTML Output By Challenge\" preference is selected,",
		"then the [-DATA-] token in this file will be acted upon identically to the",
		"[-INDEX-] token, and the actual challenge data will be separated into separate",
		"files.",
		"",
		"There are also two other tokens, present at the start end end of this",
		"HTML comment.  This tell the HTML generator to ignore all lines in",
		"between those two tokens.",
		"",
		"[-EndStrip-]",
		"-->",
		"",
		"<HEAD>",
		"<TITLE>[-MasterTitle-] Results</TITLE>",
		"</HEAD>",
		"<BODY>",
		"<H1 align=CENTER>[-MasterTitle-] Results</H1>",
		"<HR>",
		"<P>",
		"<EM>Destination Imagination congratulates all the students who",
		"participated in the [-MasterLocation-] tournament.",
		"We think you are all winners!</EM>",
		"</P>",
		"<P>",
		"[-PlaceOrderStmt-]",
		"Teams emphasized <STRONG><EM>as such</EM></STRONG> are going on to the",
		"next level of competition.",
		"</P>",
		"",
		"[-DATA-]",
		"",
		"<DIV align=CENTER>",
		"<HR WIDTH=\"80%\">",
		"",
		"<P ALIGN=CENTER>",
		"Page generated by the Destination Imagination scoring program version [-Version-] on [-Date-].",
		"</P>",
		"</DIV>",
		"",
		"</BODY>",
		"</HTML>"};

	/**
	 * Writes the built-in template line by line to the data directory, replacing any file there.
	 * Errors propagate to generate, which reports them and stops. The strip block in the default
	 * keeps the explanatory text out of generated pages, while the surrounding "<!--" lines stay.
	 */
	private static void createDefaultTemplate() throws Exception {
		BufferedWriter out = null;

		out = new BufferedWriter(new OutputStreamWriter((new FileOutputStream(
						Prefs.prependDirectory(PrefName.DATA_DIRECTORY, HTML_TEMPLATE))), "UTF-8"));
		for ( int i = 0 ; i < defaultTemplate.length ; i++ ) {
			out.write(defaultTemplate[i]);
			out.newLine();
		}
		out.close();
	}

	/**
	 * Same layout as the main default, plus [-Challenge-] in the title and heading. Here [-DATA-]
	 * becomes the tables of the one challenge being written.
	 */
	private static String [] defaultChallengeTemplate = {
		"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\" " +
			"\"http://www.w3.org/TR/REC-html40/loose.dtd\">",
		"<HTML>",
		"",
		"<!--",
		"THIS FILE WAS GENERATED BY THE DESTINATION IMAGINATION SCORING PROGRAM",
		"",
		"[-Strip-]",
		"This is a template HTML file for the generation of a file that will report",
		"the results from a tournmanent FOR A SINGLE CHALLENGE.  The DI Scoring",
		"Program will replace certain \"tokens\" in this input file with values",
		"applicable to the tournament being reported:",
		"",
		"Token                   Replaced by",
		"",
		"[-date-]                Current Date (eg, \"Sun Jan 23 12:56:33 EST 2000\")",
		"[-ChallengeHTMLFile-]   Filename (file being generated)",
		"[-MasterLocation-]      Location of the tournament",
		"[-MasterTitle-]         Title given to the tournament",
		"[-MasterStartDate-]     Start date for the tournament",
		"[-PlaceOrderStmt-]      Statement that only N teams are listed in place order.",
		"[-Challenge-]           Challenge Name",
		"[-Version-]             The version of the scoring program.  Please include\n",
		"                        this somewhere in your output, so that problems can\n",
		"                        be tracked easily.",
		"[-INDEX-]               Placeholder for an index to the various challenge/levels",
		"[-DATA-]                Placeholder for results listed by level name",
		"",
		"Most of these fields can be set/reset using the File/Define Tournament",
		"menu selection in the DI Scoring program.",
		"",
		"There are also two other tokens, present at the start end end of this",
		"HTML comment.  This tell the HTML generator to ignore all lines in",
		"between those two tokens.",
		"",
		"[-EndStrip-]",
		"-->",
		"",
		"<HEAD>",
		"<TITLE>[-MasterTitle-] [-Challenge-] Results</TITLE>",
		"</HEAD>",
		"<BODY>",
		"<H1 align=CENTER>[-MasterTitle-] [-Challenge-] Results</H1>",
		"<HR>",
		"<P>",
		"<EM>Destination Imagination congratulates all the students who",
		"participated in the [-MasterLocation-] tournament.",
		"We think you are all winners!</EM>",
		"</P>",
		"<P>",
		"[-PlaceOrderStmt-]",
		"Teams emphasized <STRONG><EM>as such</EM></STRONG> are going on to the",
		"next level of competition.",
		"</P>",
		"",
		"[-DATA-]",
		"",
		"<DIV align=CENTER>",
		"<HR WIDTH=\"80%\">",
		"",
		"<P ALIGN=CENTER>",
		"Page generated by the Destination Imagination scoring program version [-Version-] on [-Date-].",
		"</P>",
		"</DIV>",
		"",
		"</BODY>",
		"</HTML>"};

	/**
	 * Same as createDefaultTemplate but for the challenge template. Errors reach splitGenerate,
	 * which wraps and rethrows them.
	 */
	private static void createDefaultChallengeTemplate() throws Exception {
		BufferedWriter out = null;

		out = new BufferedWriter(new OutputStreamWriter((new FileOutputStream(
				Prefs.prependDirectory(PrefName.DATA_DIRECTORY, CHALLENGE_TEMPLATE))), "UTF-8"));
		for ( int i = 0 ; i < defaultChallengeTemplate.length ; i++ ) {
			out.write(defaultChallengeTemplate[i]);
			out.newLine();
		}
		out.close();
	}


	/**
	 * Inserts "-" plus the problem name before the last dot of htmlFile, or at its end if there is
	 * no dot. Both inserts use the same index, so the dash lands in front of the name. Every space
	 * is then turned into an underscore: "Team Results.html" with "Fine Arts" gives
	 * "Team_Results-Fine_Arts.html".
	 */
	private static String getChallengeFileName(String problem) {
		StringBuffer b = new StringBuffer(htmlFile);
		int          ind = htmlFile.lastIndexOf(".");

		if ( ind < 0 )
			ind = htmlFile.length();
		b.insert(ind,problem);
		b.insert(ind,'-');
		return(StringUtils.stringReplace(b.toString()," ","_"));
	}

	/**
	 * Runs token replacement on a sample line and prints challenge file names with and without an
	 * extension ("Tournament.html" gives "Tournament-Dual.html", "Tournament" gives
	 * "Tournament-Dual"). htmlFile is assigned before each call because getChallengeFileName reads
	 * it.
	 */
	public static void main(String[] args){
		final String baseLine = "Date is [-date-], MasterHTMLFile is [-MasterHTMLFile-], MasterLocation = " +
			"[-MasterLocation-], MasterTitle = [-MasterTitle-], PlaceOrderStmt = " +
			"[-PlaceOrderStmt-]";

		String l = replaceTokens(baseLine);

		System.out.println(l);

		htmlFile = "Tournament.html";
		System.out.println("Dual for "+htmlFile+" = " + getChallengeFileName("Dual"));
		htmlFile = "Tournament";
		System.out.println("Dual for "+htmlFile+" = " + getChallengeFileName("Dual"));
		
		System.exit(0);
	}
}
