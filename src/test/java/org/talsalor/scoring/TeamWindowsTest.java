/*
 * Drives the running program through its windows on a two-level tournament. Before each test it
 * writes the tournament file, an EL level with appraisers Ann and Bob and three teams, and an ML
 * level with two teams, starts Tournament.launch with -open on its own thread, and polls until a
 * new Tournament instance is showing and that thread sleeps in TIMED_WAITING. Tests call menu
 * actions from the test thread while a Swing Timer on the event dispatch thread finds each showing
 * dialog and records it, presses its buttons or fills its fields. After each test closing() is
 * called and the launch thread joined.
 */
package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.dalvibex.props.PropIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talsalor.scoring.teamlist.STeamList;
import org.talsalor.scoring.teamlist.STeamListTable;

/**
 * Teams of a two-level tournament, the program started on it with the shipped
 * preferences: teams imported from another tournament directory, appraisers
 * imported from another, a team edited in All Teams, and Check Scores.
 */
public class TeamWindowsTest {
	/**
	 * A new directory for each test, so each launch opens freshly written files.
	 */
	@TempDir
	File dir;

	/**
	 * The tournament directory inside dir; the program is opened on its Tournament.ditf.
	 */
	File data;

	/** the program, as dini starts it */
	Thread program;

	/** what the dialogs said, each answered */
	List<String> said = new ArrayList<String>();

	@BeforeEach
	public void startTournament() throws Exception {
		// the preferences, the shipped ones at first, stay for the rest of the run
		if (System.getProperty(PropIO.DIPREFS_DIR) == null) {
			// Only the first test in the run that finds no preferences directory makes one; later
			// tests keep using it.
			File prefs = Files.createTempDirectory("DIPrefs").toFile();
			prefs.deleteOnExit();
			System.setProperty(PropIO.DIPREFS_DIR, prefs.getPath());
		}
		data = new File(dir, "data");
		data.mkdir();
		Files.writeString(new File(data, "Tournament.ditf").toPath(), "<tournament><title>Springfield Regional</title>"
				+ "<location>Springfield</location><dateTime startDate=\"20260314@0700\" numDays=\"1\" startTime=\"0700\" endTime=\"1900\"/>"
				+ "<htmlFile name=\"TournamentResults.html\" showScores=\"false\"/><scoring entryMode=\"Detail\"/></tournament>");
		// Lincoln Elementary gets item 4 scored by both appraisers, Ann 80 and Bob 60, spliced in
		// before its closing team tag.
		write(data, "EL", appraisers("Ann", "Bob") + team("00101", "Lincoln Elementary", "Springfield").replace("</team>",
				"<score no=\"4\" type=\"main\"><appraiser id=\"Ann\">80</appraiser><appraiser id=\"Bob\">60</appraiser></score></team>")
				+ team("00102", "Oak Street School", "Shelbyville")
				+ team("00103", "Maple Academy", "Capital City"));
		write(data, "ML", team("00201", "Central Middle", "Springfield") + team("00202", "West Middle", "Ogdenville"));
		// The instance before launch, so the wait can tell when the launch has made its own.
		Tournament before = Tournament.getInstance();
		program = new Thread(() -> Tournament.launch(new String[] { "-open", new File(data, "Tournament.ditf").getPath() }));
		program.start();
		// until the summary window shows and the program waits for the tournament's end
		while (Tournament.getInstance() == before || !Tournament.getInstance().isShowing()
				|| program.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(100);
		// An empty task waited for on the event dispatch thread returns only after the events
		// queued before it, so the windows are set up when the test begins.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** as File > Exit does once confirmed: the files are written and the program forgets the tournament */
	@AfterEach
	public void exit() throws Exception {
		Tournament.getInstance().closing();
		// Waits until launch returns, so the next test's launch does not overlap this one.
		program.join();
	}

	private static void write(File in, String level, String teams) throws Exception {
		// The level abbreviation goes into both the file name Tech_<level>.xml and the level
		// attribute.
		Files.writeString(new File(in, "Tech_" + level + ".xml").toPath(), "<challenge-level mode=\"Detail\" level=\"" + level
				+ "\" tc=\"Technical Challenge\" ic=\"Generic Instant Challenge\">" + teams + "</challenge-level>");
	}

	private static String appraisers(String... names) {
		StringBuffer b = new StringBuffer();
		for (int n = 0; n < names.length; n++)
			b.append("<AppraiserInfo id=\"" + names[n] + "\" type=\"tc\" which=\"all\" sequence=\"" + n + "\"/>");
		return b.toString();
	}

	private static String team(String number, String school, String town) {
		return "<team><passport>123-" + number + "</passport><school>" + school + "</school><town>" + town + "</town></team>";
	}

	/** the first component of the type inside, of those that the test takes */
	private static <T> T find(Container in, Class<T> type, Predicate<T> which) {
		// Depth first: a component is tested before its children, and its children before its
		// later siblings; null comes back when nothing matches.
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && which.test(type.cast(c)))
				return type.cast(c);
			T inside = (c instanceof Container) ? find((Container) c, type, which) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	private static <T> T find(Container in, Class<T> type) {
		return find(in, type, c -> true);
	}

	/**
	 * Exact match on the button's text.
	 */
	private static AbstractButton button(Container in, String text) {
		return find(in, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * A field is found by the text it shows, so a test picks the field holding the value it
	 * changes.
	 */
	private static JTextField field(Container in, String text) {
		return find(in, JTextField.class, f -> text.equals(f.getText()));
	}

	private static int row(STeamListTable table, String school) {
		int row = 0;
		// The school must be in the current table; the first row with it is returned.
		while (!table.getTeamAt(row).getSchool().equals(school))
			row++;
		return row;
	}

	/** runs a menu action, noting each dialog and pressing the first of the given buttons it has */
	private void answering(Runnable action, String... press) {
		// Each tick runs on the event dispatch thread every 100 ms while the action runs, so the
		// dialogs the action opens get answered.
		Timer answer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JTextArea text = find((JDialog) w, JTextArea.class);
					// The dialog title, followed by its text area's text when it has one.
					said.add(((JDialog) w).getTitle() + (text == null ? "" : " " + text.getText()));
					// The buttons are tried in the order given and only the first the dialog has
					// is pressed, so one list can serve dialogs with different buttons.
					for (String b : press) {
						if (button((JDialog) w, b) != null) {
							button((JDialog) w, b).doClick();
							break;
						}
					}
				}
			}
		});
		// said then holds only the dialogs of this action.
		said.clear();
		answer.start();
		action.run();
		// Stopped once the action returns; dialogs still showing are no longer answered.
		answer.stop();
	}

	/** runs an action, handing the dialog on top to the user's step as long as one shows */
	private static void answering(Runnable action, Consumer<JDialog> step) {
		Timer answer = new Timer(100, e -> {
			// The last showing dialog in Window.getWindows order is taken as the one on top, and
			// only it is handed on at each tick.
			JDialog top = null;
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					top = (JDialog) w;
			if (top != null)
				step.accept(top);
		});
		// With coalescing off, ticks that queue up while the event thread is busy each run instead
		// of merging into one.
		answer.setCoalesce(false);
		answer.start();
		action.run();
		answer.stop();
	}

	@Test
	public void importingTeamsFromAnotherTournamentAddsOnlyTheMissingOnesWithoutScores() throws Exception {
		// the other tournament is in the directory the chooser starts in
		Files.writeString(new File(dir, "Levels.xml").toPath(), "<Levels><level no=\"1\" name=\"Elementary\" abbr=\"EL\" level=\"E\"/>"
				+ "<level no=\"2\" name=\"Middle\" abbr=\"ML\" level=\"M\"/></Levels>");
		// The other tournament's EL has Lincoln Elementary, already here, and Willow Elementary
		// with an item 4 score.
		write(dir, "EL", team("00101", "Lincoln Elementary", "Springfield")
				+ "<team><passport>123-00150</passport><school>Willow Elementary</school><score no=\"4\" type=\"main\">20</score></team>");
		ProbDiv el = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("EL"));

		// With Cancel in the list the second dialog is cancelled; two dialogs are seen and the
		// level keeps its three teams.
		answering(() -> ProbDiv.importTournamentTeams(), "Yes", "Cancel", "OK", "Close without saving dump");
		assertEquals(2, said.size(), said.toString());
		assertEquals(3, el.getAllTeams().length);

		// Without Cancel the import goes through: the third dialog reports one team for Elementary
		// and the level grows to four.
		answering(() -> ProbDiv.importTournamentTeams(), "Yes", "OK", "Close without saving dump");
		assertEquals(3, said.size(), said.toString());
		assertTrue(said.get(2).endsWith("Technical Challenge Elementary: 1 teams"), said.get(2));
		assertEquals(4, el.getAllTeams().length);
		Team willow = el.findTeam(Passport.parse("123-00150"));
		assertEquals("Willow Elementary", willow.getSchool());
		// The team comes without its item 4 score.
		assertFalse(willow.getMainScore(4).isEntered());
	}

	@Test
	public void externalAppraisersImportedInTheAppraiserWindowJoinTheLevelsOwn() throws Exception {
		File other = new File(dir, "other");
		other.mkdir();
		// The other directory's EL has Ann again and Ray, who is new; ML is written with no teams.
		write(other, "EL", appraisers("Ann", "Ray") + team("00101", "Lincoln Elementary", "Springfield"));
		write(other, "ML", "");
		ProbDiv el = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("EL"));

		// Edit > Enter TC Appraisers, Import external appraisers..., the other directory, TC ticked, OK, then Save
		boolean[] importing = { false, false };
		answering(() -> new AppraiserSelect(null, el, true), d -> {
			if (d instanceof AppraiserSelect) {
				if (!importing[0]) {
					importing[0] = true;
					button(d, AppraiserSelect.IMPORT_EXTERNAL).doClick();
				} else if (importing[1])
					button(d, "Save").doClick();
			} else if (d.getTitle().equals("Import External Appraisers")) {
				find(d, JTextField.class).setText(other.getPath());
				button(d, "OK").doClick();
			} else {
				// A dialog with a TC button gets it ticked; one without it is taken as the step
				// after the TC choice.
				importing[1] = button(d, "TC") == null;
				if (!importing[1])
					button(d, "TC").setSelected(true);
				button(d, "OK").doClick();
			}
		});

		String saved = Files.readString(new File(data, "Tech_EL.xml").toPath());
		for (String name : new String[] { "Ann", "Bob", "Ray" })
			assertTrue(saved.contains("<AppraiserInfo id=\"" + name + "\""), saved);
		// Bob's score of 60 is kept beside the imported appraisers, written with two decimals.
		assertTrue(saved.contains("<appraiser id=\"Bob\">60.00</appraiser>"), saved);
	}

	@Test
	public void anEditAfterATeamNumberChangeInAllTeamsIsWritten() throws Exception {
		STeamList all = STeamList.getMainInstance();
		STeamListTable table = all.getCurrentTable();

		// The row is looked up again inside each action, after the renumbering.
		answering(() -> all.modifyTeam(row(table, "Oak Street School")), d -> {
			// The passport field shows 123-102 for passport 123-00102.
			field(d, "123-102").setText("123-105");
			button(d, "Modify").doClick();
		});
		answering(() -> all.modifyTeam(row(table, "Oak Street School")), d -> {
			field(d, "Shelbyville").setText("Capital City");
			button(d, "Modify").doClick();
		});

		ProbDiv saved = ProbDiv.readProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("EL"), data.getPath(), false);
		// Read from disk under the new number 123-00105, so the town edit made after the
		// renumbering must have been written.
		assertEquals("Capital City", saved.findTeam(Passport.parse("123-00105")).getTown());
	}

	@Test
	public void anEveningTeamChallengeTimeEnteredInAllTeamsIsKeptOnTheTournamentDay() throws Exception {
		STeamList all = STeamList.getMainInstance();
		STeamListTable table = all.getCurrentTable();

		answering(() -> all.modifyTeam(row(table, "Maple Academy")), d -> {
			JLabel label = find(d, JLabel.class, l -> "Team Challenge Time: ".equals(l.getText()));
			// The text field is the component right after the label in the same panel.
			List<Component> line = Arrays.asList(label.getParent().getComponents());
			((JTextField) line.get(line.indexOf(label) + 1)).setText("7:30 PM");
			button(d, "Modify").doClick();
		});

		ProbDiv el = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("EL"));
		Time time = el.findTeam(Passport.parse("123-00103")).getLongTermTime();
		assertEquals("7:30 PM", time.display(true));
		// The evening time stays on the tournament's start date.
		assertEquals(Master.getStartDate().dateOnlyDisplay(), time.dateOnlyDisplay());
	}

	@Test
	public void checkScoresWithoutACheckDirectorySaysSo() {
		ProbDiv el = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("EL"));
		StringBuffer found = new StringBuffer();

		// "Close without saving dump" is pressed if a dialog with it shows during the check.
		answering(() -> el.doCrossCheck(found, el.getTeam(0), true, true, new CrossCheckStatus()), "Close without saving dump");

		// The report is only the header and the missing-directory line.
		assertEquals("While checking EL / Technical Challenge:\nCheck directory not set up in preferences. Can't check\n", found.toString());
	}

	@Test
	public void checkScoresAgainstACheckDirectoryWithATeamLessNamesTheMissingTeam() throws Exception {
		File check = new File(dir, "check");
		check.mkdir();
		Files.writeString(new File(check, "GUID.xml").toPath(), "<GUID>check-computer</GUID>");
		// The check directory has only Central Middle for ML.
		write(check, "ML", team("00201", "Central Middle", "Springfield"));
		ProbDiv ml = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("ML"));
		StringBuffer found = new StringBuffer();

		Prefs.setProperty(PrefName.DATA_VER_DIRECTORY, check.getPath());
		answering(() -> ml.doCrossCheck(found, null, true, true, new CrossCheckStatus()), "Close without saving dump");
		Prefs.setProperty(PrefName.DATA_VER_DIRECTORY, "");

		// No dialog shows during this check.
		assertTrue(said.isEmpty(), said.toString());
		assertTrue(found.toString().contains("Local computer has 2 teams, check computer has 1 teams!\n"), found.toString());
		assertTrue(found.toString().endsWith("Team West Middle (123-00202) is not in the check data file.\n"), found.toString());
	}
}
