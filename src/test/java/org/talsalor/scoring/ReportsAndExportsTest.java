/*
 * Writes one tournament as files into a temporary directory that also holds the preferences. All
 * tests share it: it is loaded once and forgotten afterward. Each report or export runs inside
 * answering, whose Swing timer approves file choosers, records option-pane messages in a shared
 * list and clicks OK in other dialogs; the tests then check those messages and the files written.
 * Tests that change scores, statuses or settings put them back in a finally block, because later
 * tests use the same loaded teams.
 */
package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.dalvibex.props.PropIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The final scores report, the meet summaries, the CSV export, the
 * announcement list, the section winners and the appraiser spreadsheets,
 * run on a tournament of two challenge-levels: EL Tech with scores entered
 * and EL Science without.
 */
public class ReportsAndExportsTest {
	@TempDir
	static File dir;

	/** the messages shown while a report or export ran, each answered */
	private static List<Object> messages = new ArrayList<Object>();

	/** how often a dialog was closed with its OK button */
	private static int oks;

	@BeforeAll
	public static void loadTournament() throws Exception {
		// The temporary directory serves as the preferences directory and the data directory
		// alike.
		System.setProperty(PropIO.DIPREFS_DIR, dir.getPath());
		Prefs.initialize();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, dir);
		Files.writeString(new File(dir, "Tournament.ditf").toPath(), "<tournament><title>Springfield Regional</title>"
				+ "<location>Springfield</location><dateTime startDate=\"20260314@0700\" numDays=\"1\" startTime=\"0700\" endTime=\"1900\"/>"
				+ "<htmlFile name=\"TournamentResults.html\" showScores=\"false\"/><scoring entryMode=\"Detail\"/></tournament>");
		// EL Tech gets three teams: 123-00101 and 123-00103 with 40 in each main score, and
		// 123-00102 with 90. EL Science gets two teams with no scores.
		Files.writeString(new File(dir, "Tech_EL.xml").toPath(), "<challenge-level mode=\"Detail\" level=\"EL\" tc=\"Technical Challenge\""
				+ " ic=\"Generic Instant Challenge\">" + team("00101", "Lincoln Elementary", 40) + team("00102", "Oak Street School", 90)
				+ team("00103", "Maple School", 40) + "</challenge-level>");
		Files.writeString(new File(dir, "Science_EL.xml").toPath(), "<challenge-level mode=\"Detail\" level=\"EL\" tc=\"Scientific Challenge\""
				+ " ic=\"Generic Instant Challenge\"><team><passport>123-00301</passport><school>Hill Elementary</school></team>"
				+ "<team><passport>123-00302</passport><school>River School</school></team></challenge-level>");
		// Clears the static tournament state before the files are read, so loading starts from
		// empty.
		forgetTournament();
		LoadingWindow.showLoadingWindow("DI Scoring Program", dir.getPath());
		// Reads the tournament data first, then each challenge-level, found by challenge and
		// division name.
		IO.readDataFiles(null);
		ProbDiv.readProbDiv(Problem.findProblem("Technical Challenge"), Division.findByName("Elementary"));
		ProbDiv.readProbDiv(Problem.findProblem("Scientific Challenge"), Division.findByName("Elementary"));
		LoadingWindow.hideLoadingWindow();
	}

	/** drops the loaded levels, challenges and challenge-levels, as a relaunch does */
	@AfterAll
	public static void forgetTournament() {
		IO.reinit();
		Problem.reinit();
		ProbDiv.reinit();
	}

	/**
	 * Main scores 3 to 6 are all tc, and the instant scores are 20 and 10. With tc 90 that makes
	 * 360 TC, 30 IC and a final of 390; with tc 40 it makes 160 TC and a final of 190.
	 */
	private static String team(String number, String school, int tc) {
		StringBuffer b = new StringBuffer("<team><passport>123-" + number + "</passport><school>" + school + "</school>");
		for (int n = 3; n <= 6; n++)
			b.append("<score no=\"" + n + "\" type=\"main\">" + tc + "</score>");
		return b + "<score no=\"1\" type=\"inst\">20</score><score no=\"2\" type=\"inst\">10</score></team>";
	}

	/**
	 * The loaded challenge-level for a challenge name, or null.
	 */
	private static ProbDiv level(String challenge) {
		for (ProbDiv pd : ProbDiv.getAllProbDivs())
			if (pd.getProblem().getName().equals(challenge))
				return pd;
		return null;
	}

	/**
	 * runs an action, answering its dialogs as the user would: a file chooser is
	 * approved after ticking the named options, a message is noted and
	 * closed, and any other dialog is closed with its OK button (or dropped,
	 * if it keeps coming back)
	 */
	private static void answering(Runnable action, String... options) {
		// Every 100 ms each showing dialog is answered according to the first component of its
		// content pane.
		Timer answer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Component c = ((JDialog) w).getContentPane().getComponent(0);
					if (c instanceof JFileChooser) {
						// Each named option is clicked before the selection is approved.
						for (String option : options)
							button((JFileChooser) c, option).doClick();
						((JFileChooser) c).approveSelection();
					} else if (c instanceof JOptionPane) {
						messages.add(((JOptionPane) c).getMessage());
						w.dispose();
					} else {
						AbstractButton ok = button((JDialog) w, "OK");
						// Clicking later on the event queue lets this tick return at once, even if
						// the click opens another dialog. After more than 10 OK clicks in one run,
						// every such dialog is closed instead.
						if (ok == null || ++oks > 10)
							w.dispose();
						else
							SwingUtilities.invokeLater(ok::doClick);
					}
				}
			}
		});
		// The list and the counter are reset before the timer starts, so they describe this action
		// only.
		messages.clear();
		oks = 0;
		answer.start();
		// The action runs on the test thread while the timer answers its dialogs.
		action.run();
		answer.stop();
	}

	/**
	 * Depth-first search for a button with exactly this text, or null.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, text) != null)
				return button((Container) child, text);
		}
		return null;
	}

	/**
	 * Each part must occur after the end of the one before it, so two "2T" parts need two separate
	 * occurrences.
	 */
	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			int next = text.indexOf(part, at);
			assertTrue(next >= 0, part + " after position " + at + " in\n" + text);
			at = next + part.length();
		}
	}

	@Test
	public void enteredScoresTextReportListsEachTeamsRawScores() throws Exception {
		answering(() -> assertTrue(new AsciiRawScoreSheet(level("Technical Challenge")).generate()));
		File file = new File(dir, "Tech_EL_raw_scores.txt");
		// The only message is the confirmation naming the file.
		assertEquals(List.of("Created " + file.getAbsolutePath()), messages);
		String text = Files.readString(file.toPath());
		assertTrue(text.contains("EL / Technical Challenge Entered Scores"), text);
		assertTrue(text.contains("Lincoln Elementary  123-00101\n   40.00   40.00   40.00   40.00    0.00"), text);
		assertTrue(text.contains("Oak Street School  123-00102\n   90.00   90.00   90.00   90.00    0.00"), text);
		assertTrue(text.contains("Maple School  123-00103\n   40.00   40.00   40.00   40.00    0.00"), text);
	}

	/** runs a report with the Science teams marked as no-shows, so that every level is finished */
	private static void answeringWithAllLevelsFinished(Runnable report) {
		Team[] science = level("Scientific Challenge").getAllTeams();
		for (Team t : science)
			t.setStatus(Team.Status.NO_SHOW);
		// The Science statuses go back to OK even if the report fails, because other tests share
		// these teams.
		try {
			answering(report);
		} finally {
			for (Team t : science)
				t.setStatus(Team.Status.OK);
		}
	}

	@Test
	public void meetSummaryListsTheTeamsInPlaceOrderOnceEveryLevelIsFinished() throws Exception {
		// With Science unscored, the summary refuses to run and names that level.
		answering(() -> assertFalse(new MeetSummary().generate()));
		assertEquals(List.of("Not all teams are finished in EL / Scientific Challenge"), messages);

		answeringWithAllLevelsFinished(() -> assertTrue(new MeetSummary().generate()));
		File file = new File(dir, "MeetSummary.txt");
		assertEquals(List.of("Created " + file.getAbsolutePath()), messages);
		// 123-00102, with 390, is first, and the two teams with 190 tie for second as 2T.
		assertInOrder(Files.readString(file.toPath()), "Springfield Regional Summary", "Technical Challenge",
				"  1   #123-00102  Oak Street School\n", "  2T  #123-00", "  2T  #123-00");
	}

	@Test
	public void meetSummaryWithScoresIsAnRtfTableOfTheTeamsInPlaceOrder() throws Exception {
		// Constructing MeetSumWScoresRTF writes the file; no generate call is made.
		answeringWithAllLevelsFinished(() -> new MeetSumWScoresRTF());
		File file = new File(dir, "MeetSummaryWithScores.rtf");
		assertEquals(List.of("Created " + file.getAbsolutePath()), messages);
		String rtf = Files.readString(file.toPath());
		assertTrue(rtf.startsWith("{\\rtf1") && rtf.trim().endsWith("}"));
		// In the cells the team number appears as #123-102, without the zeros of 123-00102. Each
		// team's final is paired with its IC score and its TC score with its deduction.
		assertInOrder(rtf, "Springfield Regional Summary", "Final\\line IC", "TC\\line Ded",
				"1\\cell", "Oak Street School\\line #123-102", "390.00\\line 30.00", "360.00\\line 0.00",
				"2T\\cell", "2T\\cell", "190.00\\line 30.00");
	}

	@Test
	public void exportWritesTheReportedScoresOfEveryCompleteLevelInPlaceOrder() throws Exception {
		// Ticks the chooser's "Export reported scores" option before approving.
		answering(() -> new Exporter(), "Export reported scores");
		File file = new File(dir, "export.csv");
		// Science is left out because its teams have no scores, so only the three Tech teams are
		// exported.
		assertInOrder(messages.toString(), "because they have at least one team without scores:", "EL / Scientific Challenge",
				"Exported file " + file.getCanonicalPath(), "Total 3 teams successfully exported.");
		List<String> rows = Files.readAllLines(file.toPath());
		// One header line plus one row for each Tech team.
		assertEquals(4, rows.size());
		assertInOrder(rows.get(0), "Competitive, State, Tie, GoingOn, Challenge, Level, Town, MembName, Team Num",
				"Rank, \"Final\"");
		assertInOrder(rows.get(1), "\"OK\"", "\"Tech\",\"EL\"", "\"Oak Street School\",\"123-00102\"", "\"1\",390.00,360.00,30.00");
		// The two tied teams may come in either order, so rows 2 and 3 are checked joined.
		assertInOrder(rows.get(2) + rows.get(3), "\"T\"", "\"2\",190.00", "\"T\"", "\"2\",190.00");
	}

	@Test
	public void announcementNamesEachTeamsAffiliateFromTheShippedList() throws Exception {
		// The affiliate list must be on the classpath. It has no name for affiliate 123, so the
		// rows use "Affiliate 123" and one message reports it.
		assertNotNull(Affiliate.class.getResource("/xml/Affiliates.xml"));
		answering(() -> new AnnouncementCSV(null));
		assertEquals(List.of("Name for affiliate number 123 not found."), messages);
		List<String> rows = Files.readAllLines(new File(dir, "Announcement_spreadsheet.csv").toPath());
		assertEquals("Challenge,Level,CombinedInfo,Place,GoingOn,TeamNum,MembershipName,TeamName,Manager,Location,Affiliate", rows.get(0));
		assertTrue(rows.contains("Technical Challenge,EL,\"Oak Street School, Affiliate 123\",1,,123-00102,Oak Street School,,,,Affiliate 123"));
		// A tied place is written as 2(T).
		assertTrue(rows.contains("Technical Challenge,EL,\"Maple School, Affiliate 123\",2(T),,123-00103,Maple School,,,,Affiliate 123"));
	}

	@Test
	public void announcementWithTheHighestIcTeamListsEveryTeamTiedForFirst() throws Exception {
		// for the while, Maple School ties Oak Street School for first place
		Team maple = level("Technical Challenge").findTeam(new Passport("123-00103"));
		// The high-IC setting and the scores of 123-00103 are put back in finally.
		boolean highIC = Master.isHighIC();
		// Main scores of 90 give 123-00103 a final of 390, equal to 123-00102.
		for (int n = 3; n <= 6; n++)
			maple.setMainScore(90, n);
		Master.setHighIC(true);
		try {
			answering(() -> new AnnouncementCSV(null));
		} finally {
			Master.setHighIC(highIC);
			for (int n = 3; n <= 6; n++)
				maple.setMainScore(40, n);
		}
		String rows = Files.readString(new File(dir, "Announcement_spreadsheet.csv").toPath());
		// With high IC on, both tied teams are listed with 1(T).
		assertTrue(rows.contains("\"Oak Street School, Affiliate 123\",1(T),"), rows);
		assertTrue(rows.contains("\"Maple School, Affiliate 123\",1(T),"), rows);
	}

	@Test
	public void sectionWinnersNamesEachLevelsHighestCentralTeamChoiceAndInstantTeams() throws Exception {
		// for the while, Maple School's Team Choice Element is the highest and
		// the Science teams, without scores, did not show
		Team maple = level("Technical Challenge").findTeam(new Passport("123-00103"));
		// Score 6 raised to 95 puts 123-00103 at the top of the Team Choice line.
		maple.setMainScore(95, 6);
		try {
			answeringWithAllLevelsFinished(() -> assertTrue(new SectionWinners().generate()));
		} finally {
			maple.setMainScore(40, 6);
		}
		String text = Files.readString(new File(dir, "SectionWinners.txt").toPath());
		assertInOrder(text, "EL / Technical Challenge\n", "Central       1    Oak Street School, #123-00102\n",
				"Team Choice   2    Maple School, #123-00103\n", "Instant ", "Instant ", "Instant ");
	}

	@Test
	public void appraiserSpreadsheetsFilledInAreImportedIntoTheirLevel() throws Exception {
		// The export writes the sheets that are edited below into the Appraisers_Spreadsheets
		// folder.
		answering(() -> new AppraiserCSV(null));
		File sheets = new File(dir, "Appraisers_Spreadsheets");
		File tc = new File(sheets, "B-Science_Appraisers.csv");
		File ic = new File(sheets, "IC_Appraisers.csv");
		// Fills the sheets in: the TC columns One and Two become Ann and Bob, each Item line gets
		// an X for each of them, and the Science IC line gets Cy and Di.
		Files.writeString(tc.toPath(), Files.readString(tc.toPath()).replace(",One,Two,", ",Ann,Bob,")
				.replaceAll("(?m)^(Item,.*)$", "$1,X,X"));
		Files.writeString(ic.toPath(), Files.readString(ic.toPath())
				.replace("IC,Scientific Challenge,EL,Generic Instant Challenge,", "IC,Scientific Challenge,EL,Generic Instant Challenge,Cy,Di"));

		// Importing the filled sheets sets the Science EL appraisers, TC before IC, to exactly
		// these four names.
		answering(() -> new SyncAppraisersCSV(null));
		ProbDiv pd = level("Scientific Challenge");
		List<String> names = new ArrayList<String>();
		for (Appraiser a : pd.getAppraisers(true))
			names.add(a.getId());
		for (Appraiser a : pd.getAppraisers(false))
			names.add(a.getId());
		assertEquals(List.of("Ann", "Bob", "Cy", "Di"), names);
	}
}
