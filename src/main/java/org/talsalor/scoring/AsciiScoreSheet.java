/*
 * Writes one challenge-level's results to an 80-column text file, one block per team in rank
 * order. The reported score items are laid out in two rows of right-aligned columns. The
 * constructor maps each report slot to its score item, splits the slots into two rows, and sizes
 * and places the shared columns. generate checks that scoring is finished, ranks the teams, and
 * writes a printHeader block on each page. Each team then gets a rank cell, a name line and its
 * score rows.
 */
package org.talsalor.scoring;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JOptionPane;

import org.talsalor.Version;

public class AsciiScoreSheet {
	private ProbDiv pd;
	private Date date;
	private int numScores;
	private int numReportedScores;
	/**
	 * Indexed by report slot, this holds the index of that slot's score item, or noScore. Slot 0
	 * stays empty because items with report slot 0 are skipped.
	 */
	private int[] reportedScore;
	private int mapSize = 0;		// Number of entries in map
	private int rowSplit = 0;		// No. of scores on first row (<roughly> half total)
	private String[] scoreTitle = null;
	private boolean firstRow = false;
	private boolean secondRow = false;
	/**
	 * Column n shows slot n+1 in the first row and slot n+rowSplit+1 in the second. rightCol[n] is
	 * the position just past its right edge.
	 */
	private int[] rightCol = null;
	private int[] colWidth = null;
	
	private final static int noScore = -1;
	private final static int farRightCol = 80;
	private final static String dashes = "--------------------------------------------------------------------------------";
	private final static String spaces = "                                                                                "; // 80
	
	AsciiScoreSheet(ProbDiv pd) {
		date = new Date();
		this.pd = pd;
		Problem p = pd.getProblem();
		numScores = p.getScoreItemCount();
		numReportedScores = p.getReportedCount(false);
		mapSize = p.getHighestReportedSlot(false) + 1;
		// A highest slot of 5 gives mapSize 6 and rowSplit 3, so slots 1 to 3 form the first row
		// and 4 to 6 the second.
		rowSplit = mapSize / 2;
 		// The length rowSplit*2+1 lets every slot up to 2*rowSplit be read, even one past the
 		// highest reported slot; highest slot 5 gives length 7.
 		reportedScore = new int[rowSplit * 2 + 1];
		scoreTitle = new String[rowSplit * 2 + 1];
		rightCol = new int[rowSplit];
		colWidth = new int[rowSplit];
		for (int n = 0; n < reportedScore.length; n++) {
			reportedScore[n] = noScore;
		}
		for (int n = 0; n < numScores; n++) {
			ScoreDescription sd = p.getScoreItem(n);
			int slot;
			if ((slot = sd.getReportSlot(false)) != 0) {
				reportedScore[slot] = n;
				scoreTitle[slot] = sd.getReportTitle();
			}
		}
		for (int slot = 1; slot <= rowSplit; slot++) {
			if (reportedScore[slot] != noScore) {
				firstRow = true;
				break;
			}
		}
		for (int slot = rowSplit + 1; slot < mapSize; slot++) {
			if (reportedScore[slot] != noScore) {
				secondRow = true;
				break;
			}
		}
		
		// now calculate widest value for each column, so we can right-align them
		for (int n = 0; n < rowSplit; n++) {
			int max = 0;
			if (reportedScore[n+1] != noScore) 
				max = scoreTitle[n+1].length();
			if (reportedScore[n+rowSplit+1] !=  noScore)
				max = Math.max(max, scoreTitle[n+rowSplit+1].length());
			if (max == 0)
				continue;
			// could be that all teams have the same scores, or have no score
			// but just assume that title length will dominate
			
			for (int m = 0; m < pd.getNumTeams(); m++) {
				Team t = pd.getTeam(m);
				if (reportedScore[n+1] != noScore)
					max = Math.max(max, t.getMainScore(reportedScore[n+1]).getDisplayValue().length());
				if (reportedScore[n+rowSplit+1] !=  noScore)
					max = Math.max(max, t.getMainScore(reportedScore[n+rowSplit+1]).getDisplayValue().length());
			}
			colWidth[n] = max;
		}
		
		// calculate column positions
		rightCol[rowSplit - 1] = farRightCol;
		// Edges are laid out right to left from column 80 with a two-space gap, and a zero-width
		// column shares the edge to its right. Widths 5, 4, 6 give edges 66, 72, 80.
		for (int n = rowSplit - 2; n >= 0; n--) {
			if (colWidth[n+1] == 0)
				rightCol[n] = rightCol[n+1];
			else
				rightCol[n] = rightCol[n+1] - (colWidth[n+1] + 2);
		}
		
	}
	void printHeader(PrintWriter out, int page) {
		// time on left, problem centered and page on right
		StringBuffer line = new StringBuffer(spaces);
		String title = new String(pd.getName() + " Results");
		String pageStr = new String(" Page " + page);
		String timeStr = new String (pd.getPrinted().display() + " ");
		int pageStrLen = pageStr.length();
		int timeStrLen = timeStr.length();
		// This centres the title between the time and page strings. A 10-character time, a
		// 7-character page string and a 20-character title give (80-17-20)/2+10 = 31.
		int titleInsertPoint = (farRightCol - (pageStrLen + timeStrLen) - title.length()) / 2 + timeStrLen;
		line.insert(0, timeStr);
		line.insert(titleInsertPoint, title);
		// Insert lengthens the buffer rather than overwriting it. Because the time and title lie
		// before this index, the page string still starts at 80 minus its length, and the
		// substring cuts right after it.
		line.insert(farRightCol - pageStr.length(), pageStr);
		out.println(line.toString().substring(0, farRightCol));
		out.println(dashes);
		if (firstRow) {
			line = new StringBuffer(spaces);
			for (int n = 0; n < rowSplit; n++) {
				if (reportedScore[n+1] != noScore) {
					String s = scoreTitle[n+1];
					// Columns are filled left to right, so each insert lands after text already
					// placed and keeps its exact position. The displaced spaces just run past
					// column 80.
					line.insert(rightCol[n] - s.length(), s);
				}
			}
			out.println(line);
		}
		if (secondRow) {
			line = new StringBuffer(spaces);
			for (int n = 0; n < rowSplit; n++) {
				if (reportedScore[n+rowSplit+1] != noScore) {
					String s = scoreTitle[n+rowSplit+1];
					line.insert(rightCol[n] - s.length(), s);
				}
			}
			out.println(line);
		}

	}
	public boolean generate() {
		int cnt = pd.getNumTeams();
		int pageNo = 1;
		// If score() returns true, no file is written and false is returned after the message.
		if (pd.score()) {
			JOptionPane jo = new JOptionPane();
			JOptionPane.showMessageDialog(null, pd.getName() + " is not yet finished.", "Not done", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		pd.setPrinted(Time.now());
		// get things in display order
		int[] orderedTeam = new int[cnt];
		pd.score();
		pd.rank(orderedTeam);

	    String file = pd.getFileProbDivName() + "_scores.txt";
		file = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, file);
		try 
		{
			PrintWriter out = new PrintWriter (new BufferedWriter (new OutputStreamWriter (new FileOutputStream(file), "UTF-8")));
			printHeader(out, pageNo);
			for (int i = 0 ;  i < cnt ; i++) {
				StringBuffer s = new StringBuffer();
				StringBuffer line = new StringBuffer(spaces);
				Team t = pd.getTeam(orderedTeam[i]);
				switch (t.getStatus()) {
				case OK: 
					s = s.append(Integer.toString(t.getRank()));
					if (t.isToGoOn()) 
						s.append("G");
					else
						s.append(" ");
					if (t.isTie())
						s.append("T");
					break;
				default:
					s.append(t.getLongState());
				}
				out.println(dashes);
				// The rank cell is padded or cut to 8 characters; rank 3 going on with a tie gives
				// "3GT" plus five spaces. Teams whose status is not OK show their long state there
				// and get no score rows.
				line.insert(0, s);
				line.setLength(8);
				out.print(line);
				out.println(t.getSchool() + ("".equals(t.getTown()) ? "" : ", " + t.getTown()) + " #" + t.getPassport().toString());
				if (t.getStatus() == Team.Status.OK) {
					if (firstRow) {
						line = new StringBuffer(spaces);
						for (int n = 0; n < rowSplit; n++) {
							if (reportedScore[n+1] != noScore) {
								String str = t.getMainScore(reportedScore[n+1]).getDisplayValue();
								line.insert(rightCol[n] - str.length(), str);
							}
						}
						out.println(line);
					}
					if (secondRow) {
						line = new StringBuffer(spaces);
						for (int n = 0; n < rowSplit; n++) {
							if (reportedScore[n+rowSplit+1] != noScore) {
								String str = t.getMainScore(reportedScore[n+rowSplit+1]).getDisplayValue();
								line.insert(rightCol[n] - str.length(), str);
							}
						}
						out.println(line);
					}
				}
				// A form feed and a new header follow every 18th team except the last, so 36 teams
				// fill exactly two pages.
				if ((i+1) % 18 == 0 && i != (cnt-1)) {
					out.print("\f");
					pageNo++;
					printHeader(out, pageNo);
				}
			}
			out.println("\nPrinted by the DI Scoring Program version " + Version.getVersion() + "\n at " + (new Date()).toString() + ".\n");
			out.close();
			JOptionPane.showMessageDialog(null, "Created " + file, "File Created", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error writing score file" + file, e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return true;
	}

}
