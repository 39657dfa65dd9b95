/*
 * Writes an RTF meet summary into the data directory. The constructor writes nothing if any
 * division's score() returns true. Otherwise it writes the page header and footer, then one titled
 * table per division through printPd. Each table has a header row of score titles and one row per
 * team in rank order, with two reported scores stacked in each score column. Text taken from the
 * data passes through text(), which keeps the US-ASCII output valid RTF.
 */
package org.talsalor.scoring;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.talsalor.Version;

/**
 * The meet summary with scores as an RTF file in the data directory, for a
 * word processor: per challenge-level a table of the teams in place order with
 * their reported scores.
 */
public class MeetSumWScoresRTF {
	/**
	 * Marks a reported slot that no score item fills; item indexes start at 0, so -1 never clashes
	 * with one.
	 */
	private final static int noScore = -1;
	/**
	 * A 12240-twip page minus two 1080-twip margins gives 10080.
	 */
	private final static int PAGE_WIDTH = 10080;	// twips between the margins
	private final static int RANK_WIDTH = 720;
	private final static int SCORE_WIDTH = 1080;

	private DecimalFormat df = new DecimalFormat("###0.00");

	public MeetSumWScoresRTF() {
		ProbDiv[] allPds = ProbDiv.getAllProbDivs();
		for (ProbDiv pd : allPds) {
			if (pd.score()) {
				JOptionPane.showMessageDialog(null, "Not all teams are finished in " + pd.getName(), "Not Yet!", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		String file = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, "MeetSummaryWithScores.rtf");
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "US-ASCII")));
			out.println("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Helvetica;}}");
			out.println("\\paperw12240\\paperh15840\\margl1080\\margr1080\\margt1080\\margb1080");
			// title lines and page number on every page, the credit at the foot
			out.print("{\\header\\pard\\f0\\tqr\\tx" + PAGE_WIDTH + "\\b\\fs36 " + text(Master.getTitle() + " Summary"));
			out.println("\\tab\\b0\\fs24 Page \\chpgn\\par");
			out.println("\\b\\fs36 " + text("\"T\" indicates teams are tied") + "\\par");
			if (Advancement.someTeamsAdvance())
				out.println(text("\"G\" indicates team goes to next level of competition") + "\\par");
			out.println("}");
			out.println("{\\footer\\pard\\f0\\tqr\\tx" + PAGE_WIDTH + "\\fs16 Destination Imagination Scoring Program "
					+ text(Version.getVersion()) + ".\\tab Printed " + new SimpleDateFormat("MMM d, yyyy h:mm a").format(new Date()) + "\\par}");
			for (ProbDiv pd : allPds) {
				printPd(out, pd);
			}
			out.println("\\pard\\par}");
			out.close();
			JOptionPane.showMessageDialog(null, "Created " + file, "File Created", JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Error creating " + file + ": " + e.getMessage(), "File Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void printPd(PrintWriter out, ProbDiv pd) {
		// which score item goes in which reported slot
		Problem p = pd.getProblem();
		// Slot 0 means the item is not reported, so slots run from 1 to the highest. For example,
		// highest slot 5 gives mapSize 6, rowSplit 2 and cols 3. The columns then hold slots 1
		// over 3, 2 over 4, and nothing over 5.
		int mapSize = p.getHighestReportedSlot(false) + 1;
		int rowSplit = (mapSize - 1) / 2;
		int cols = mapSize - 1 - rowSplit;
		int[] reportedScore = new int[mapSize];
		String[] scoreTitle = new String[mapSize];
		for (int n = 0; n < mapSize; n++) {
			reportedScore[n] = noScore;
		}
		for (int n = 0; n < p.getScoreItemCount(); n++) {
			ScoreDescription sd = p.getScoreItem(n);
			int slot;
			if ((slot = sd.getReportSlot(false)) != 0) {
				// If two items share a slot, the later item wins.
				reportedScore[slot] = n;
				scoreTitle[slot] = sd.getReportTitle();
			}
		}

		// rank, name and one column per pair of slots, first row over second
		StringBuffer rowDef = new StringBuffer("\\trowd\\trgaph60\\cellx" + RANK_WIDTH);
		// Score columns end at the right margin and the name cell takes what is left; with cols 3
		// the name cell ends at 10080 - 3240 = 6840.
		int x = PAGE_WIDTH - cols * SCORE_WIDTH;
		rowDef.append("\\cellx" + x);
		for (int n = 0; n < cols; n++) {
			x += SCORE_WIDTH;
			rowDef.append("\\cellx" + x);
		}

		out.println("\\pard\\sb240\\keepn\\b\\fs28 " + text(pd.getName()) + "\\b0\\par");
		// \trhdr repeats this title row at the top of each page the table runs onto.
		out.print(rowDef + "\\trhdr\\fs20 \\pard\\intbl\\cell\\pard\\intbl\\cell");
		for (int n = 1; n <= cols; n++) {
			String first = (n <= rowSplit && reportedScore[n] != noScore) ? scoreTitle[n] : "";
			String second = reportedScore[n + rowSplit] != noScore ? scoreTitle[n + rowSplit] : "";
			out.print("\\pard\\intbl\\qr " + text(first) + "\\line " + text(second) + "\\cell");
		}
		out.println("\\row");

		int cnt = pd.getNumTeams();
		int[] orderedTeam = new int[cnt];
		// score() runs before rank() fills orderedTeam with team indexes in place order.
		pd.score();
		pd.rank(orderedTeam);
		for (int i = 0; i < cnt; i++) {
			Team t = pd.getTeam(orderedTeam[i]);
			// Only teams whose status is OK get a rank and scores; the others show their state
			// after the name and have blank score cells.
			boolean ok = t.getStatus() == Team.Status.OK;
			String rank = "";
			if (ok) {
				rank = Integer.toString(t.getRank());
				if (t.isTie())
					rank += "T";
				if (t.isToGoOn())
					rank += "G";
			}
			String member = "#" + t.getPassport().toInputString();
			if (!"".equals(t.getManagerName()))
				member += "  " + t.getManagerName();
			String name = nameTown(t);
			if (!ok)
				name += "   --   " + t.getLongState();

			out.print(rowDef + "\\pard\\intbl " + rank + "\\cell\\pard\\intbl " + text(name) + "\\line " + text(member) + "\\cell");
			for (int n = 1; n <= cols; n++) {
				String first = (ok && n <= rowSplit && reportedScore[n] != noScore) ? df.format(t.getMainScore(reportedScore[n]).getValue()) : "";
				String second = (ok && reportedScore[n + rowSplit] != noScore) ? df.format(t.getMainScore(reportedScore[n + rowSplit]).getValue()) : "";
				out.print("\\pard\\intbl\\qr " + first + "\\line " + second + "\\cell");
			}
			out.println("\\row");
		}
	}

	private String nameTown(Team t) {
		String nickname = t.getNickName();
		String school = t.getSchool();
		StringBuffer buf = new StringBuffer();
		// With no nickname the school stands in for it. For example, nickname "", school "Lincoln"
		// and town "Oak" give "Lincoln, Oak".
		if (nickname == null || nickname.length() == 0)
			nickname = school;
		buf.append(nickname);
		if (school.length() > 0 && !nickname.equalsIgnoreCase(school))
			buf.append(", " + school);
		if (!"".equals(t.getTown()))
			buf.append(", " + t.getTown());
		return buf.toString();
	}

	/** the text with RTF's special characters escaped */
	private static String text(String s) {
		StringBuffer buf = new StringBuffer();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '{' || c == '}')
				buf.append('\\').append(c);
			else if (c > 127)
				buf.append("\\u" + (int) (short) c + "?");
			else
				buf.append(c);
		}
		return buf.toString();
	}
}
