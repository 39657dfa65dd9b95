package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MeetSummaryTest {
	@TempDir
	static File dir;

	/** the messages the reports showed, each answered */
	private static List<Object> messages = new ArrayList<Object>();

	@BeforeAll
	public static void loadTournament() throws Exception {
		System.setProperty("diprefs.dir", dir.getPath());
		Prefs.initialize();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, dir);
		Files.writeString(new File(dir, "Tournament.ditf").toPath(), "<tournament><title>Springfield Regional</title>"
				+ "<location>Springfield</location><dateTime startDate=\"20260314@0700\" numDays=\"1\" startTime=\"0700\" endTime=\"1900\"/>"
				+ "<htmlFile name=\"TournamentResults.html\" showScores=\"false\"/><scoring entryMode=\"Detail\"/></tournament>");
		Files.writeString(new File(dir, "Tech_EL.xml").toPath(), "<challenge-level mode=\"Detail\" level=\"EL\" tc=\"Technical Challenge\""
				+ " ic=\"Generic Instant Challenge\">" + team("00101", "Lincoln Elementary", 40) + team("00102", "Oak Street School", 90)
				+ team("00103", "Maple School", 40) + "</challenge-level>");
		forgetTournament();
		LoadingWindow.showLoadingWindow("DI Scoring Program", dir.getPath());
		IO.readDataFiles(null);
		ProbDiv.readProbDiv(Problem.findProblem("Technical Challenge"), Division.findByName("Elementary"));
		LoadingWindow.hideLoadingWindow();
	}

	/** drops the loaded levels, challenges and challenge-levels, as a relaunch does */
	@AfterAll
	public static void forgetTournament() {
		IO.reinit();
		Problem.reinit();
		ProbDiv.reinit();
	}

	private static String team(String number, String school, int tc) {
		StringBuffer b = new StringBuffer("<team><passport>123-" + number + "</passport><school>" + school + "</school>");
		for (int n = 3; n <= 6; n++)
			b.append("<score no=\"" + n + "\" type=\"main\">" + tc + "</score>");
		return b + "<score no=\"1\" type=\"inst\">20</score><score no=\"2\" type=\"inst\">10</score></team>";
	}

	/** runs a report, answering the messages it shows as the user would */
	private static void answering(Runnable report) {
		Timer answer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					messages.add(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
					w.dispose();
				}
			}
		});
		messages.clear();
		answer.start();
		report.run();
		answer.stop();
	}

	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			int next = text.indexOf(part, at);
			assertTrue(next >= 0, part + " after position " + at + " in\n" + text);
			at = next + part.length();
		}
	}

	@Test
	public void meetSummaryListsTheTeamsInPlaceOrder() throws Exception {
		answering(() -> assertTrue(new MeetSummary().generate()));
		File file = new File(dir, "MeetSummary.txt");
		assertEquals(List.of("Created " + file.getAbsolutePath()), messages);
		assertInOrder(Files.readString(file.toPath()), "Springfield Regional Summary", "Technical Challenge",
				"  1   #123-00102  Oak Street School\n", "  2T  #123-00", "  2T  #123-00");
	}

	@Test
	public void meetSummaryWithScoresIsAnRtfTableOfTheTeamsInPlaceOrder() throws Exception {
		answering(() -> new MeetSumWScoresRTF());
		File file = new File(dir, "MeetSummaryWithScores.rtf");
		assertEquals(List.of("Created " + file.getAbsolutePath()), messages);
		String rtf = Files.readString(file.toPath());
		assertTrue(rtf.startsWith("{\\rtf1") && rtf.trim().endsWith("}"));
		assertInOrder(rtf, "Springfield Regional Summary", "Final\\line IC", "TC\\line Ded",
				"1\\cell", "Oak Street School\\line #123-102", "390.00\\line 30.00", "360.00\\line 0.00",
				"2T\\cell", "2T\\cell", "190.00\\line 30.00");
	}
}
