/*
 * Writes a paged plain-text summary of the meet to MeetSummary.txt in the data directory, refusing
 * with an error dialog when any division's score() returns true. generate walks every division,
 * sorts its teams for publication and prints one line per team through printTeam, while the
 * running lines count decides when newPage emits a form feed and a fresh header. generate never
 * resets pageNo, so a second call on one instance continues the page numbering.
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

/**
 * The meet summary as a text file in the data directory: the teams of every
 * challenge-level in place order, the first places numbered.
 */
public class MeetSummary {
	private Time now;
	private int numPlaceOrder;
	private int pageNo = 1;
	private int lines = 0;

	private final static int PAGE_WIDTH = 80;
	private final static int PAGE_LINES = 54;
	private final static String spaces = "                                                                                "; // 80

	public MeetSummary() {
		now = new Time(Time.now());
		numPlaceOrder = Master.getNbrTeamsToRank();
	}

	void printHeader(PrintWriter out) {
		// time on left, title centered and page on right
		StringBuffer line = new StringBuffer(spaces);
		String title = Master.getTitle() + " Summary";
		String pageStr = "Page " + pageNo;
		String timeStr = now.display();
		line.insert(0, timeStr);
		// The title starts at its centered column but never before the time, e.g. a 20-character
		// title starts at (80-20)/2 = 30.
		line.insert(Math.max(timeStr.length() + 1, (PAGE_WIDTH - title.length()) / 2), title);
		// The earlier inserts pushed the padding past column 80, so "Page 1" lands at column 74
		// and setLength then trims the overflow.
		line.insert(PAGE_WIDTH - pageStr.length(), pageStr);
		line.setLength(PAGE_WIDTH);
		out.println(line);
		out.println();
		out.println("    \"T\" indicates teams are tied");
		// Counts the time/title line, the blank line and the tie legend.
		lines = 3;
		if (Advancement.someTeamsAdvance()) {
			out.println("    \"G\" indicates team goes to next level of competition");
			lines++;
		}
	}

	public boolean generate() {
		ProbDiv[] allPds = ProbDiv.getAllProbDivs();
		for (ProbDiv pd : allPds) {
			if (pd.score()) {
				JOptionPane.showMessageDialog(null, "Not all teams are finished in " + pd.getName(), "Not Yet!", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		String file = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, "MeetSummary.txt");
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")));
			printHeader(out);
			for (ProbDiv pd : allPds) {
				int cnt = pd.getNumTeams();
				if (cnt == 0)
					continue;
				// ranked teams first, the rest in school order
				int[] orderedTeam = new int[cnt];
				pd.sortForPublication(orderedTeam, numPlaceOrder);
				// Starts a new page before a division heading when fewer than six lines remain
				// (past 48 of 54), so a heading is not stranded at a page foot.
				if (lines > PAGE_LINES - 6)
					newPage(out);
				out.println();
				out.println(pd.getName());
				lines += 2;
				for (int i = 0; i < cnt; i++) {
					// A break inside a division repeats its name marked "(cont.)".
					if (lines >= PAGE_LINES) {
						newPage(out);
						out.println();
						out.println(pd.getName() + " (cont.)");
						lines += 2;
					}
					printTeam(out, pd.getTeam(orderedTeam[i]));
				}
			}
			out.println("\nPrinted by the DI Scoring Program version " + Version.getVersion() + "\n at " + (new Date()).toString() + ".\n");
			out.close();
			JOptionPane.showMessageDialog(null, "Created " + file, "File Created", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error creating " + file + ": " + e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private void newPage(PrintWriter out) {
		out.print("\f");
		pageNo++;
		printHeader(out);
	}

	private void printTeam(PrintWriter out, Team t) {
		String nickname = t.getNickName();
		String school = t.getSchool();
		StringBuffer name = new StringBuffer();
		// With no nickname, the school is shown once, since the equal-ignoring-case check then
		// skips appending it again.
		if (nickname == null || nickname.length() == 0)
			nickname = school;
		name.append(nickname);
		if (school.length() > 0 && !nickname.equalsIgnoreCase(school))
			name.append(", " + school);
		if (!"".equals(t.getTown()))
			name.append(", " + t.getTown());

		StringBuffer line = new StringBuffer(spaces);
		// Only places within the ranked count get a number, right-aligned in three columns, e.g.
		// rank 7 at column 2, then T at 3 and G at 4.
		if (t.getRank() <= numPlaceOrder) {
			String rankStr = Integer.toString(t.getRank());
			line.insert(3 - rankStr.length(), rankStr);
			if (t.isTie())
				line.insert(3, "T");
			if (t.isToGoOn())
				line.insert(4, "G");
		}
		line.setLength(6);
		out.println(line + "#" + t.getPassport().toString() + "  " + name);
		lines++;
	}
}
