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
import javax.swing.JTextArea;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Teams of a two-level tournament started with the shipped preferences:
 * teams imported from another tournament directory.
 */
public class TeamWindowsTest {
	@TempDir
	File dir;

	File data;

	/** what the dialogs said, each answered */
	List<String> said = new ArrayList<String>();

	@BeforeEach
	public void loadTournament() throws Exception {
		File prefs = new File(dir, "prefs");
		data = new File(dir, "data");
		prefs.mkdir();
		data.mkdir();
		System.setProperty("diprefs.dir", prefs.getPath());
		Prefs.initialize();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, data);
		Files.writeString(new File(data, "Tournament.ditf").toPath(), "<tournament><title>Springfield Regional</title>"
				+ "<location>Springfield</location><dateTime startDate=\"20260314@0700\" numDays=\"1\" startTime=\"0700\" endTime=\"1900\"/>"
				+ "<htmlFile name=\"TournamentResults.html\" showScores=\"false\"/><scoring entryMode=\"Detail\"/></tournament>");
		write(data, "EL", team("00101", "Lincoln Elementary", "Springfield") + team("00102", "Oak Street School", "Shelbyville")
				+ team("00103", "Maple Academy", "Capital City"));
		write(data, "ML", team("00201", "Central Middle", "Springfield") + team("00202", "West Middle", "Ogdenville"));
		forgetTournament();
		LoadingWindow.showLoadingWindow("DI Scoring Program", data.getPath());
		IO.readDataFiles(null);
		for (Division d : Division.getAllDivisions())
			ProbDiv.readProbDiv(Problem.findProblem("Technical Challenge"), d);
		LoadingWindow.hideLoadingWindow();
	}

	/** drops the loaded tournament, as a relaunch does */
	@AfterEach
	public void forgetTournament() {
		IO.reinit();
		Problem.reinit();
		ProbDiv.reinit();
	}

	private static void write(File in, String level, String teams) throws Exception {
		Files.writeString(new File(in, "Tech_" + level + ".xml").toPath(), "<challenge-level mode=\"Detail\" level=\"" + level
				+ "\" tc=\"Technical Challenge\" ic=\"Generic Instant Challenge\">" + teams + "</challenge-level>");
	}

	private static String team(String number, String school, String town) {
		return "<team><passport>123-" + number + "</passport><school>" + school + "</school><town>" + town + "</town></team>";
	}

	private static <T> T find(Container in, Class<T> type) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T inside = (c instanceof Container) ? find((Container) c, type) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	private static AbstractButton button(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton inside = (c instanceof Container) ? button((Container) c, text) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	/** runs a menu action, noting each dialog and pressing the first of the given buttons it has */
	private void answering(Runnable action, String... press) {
		Timer answer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JTextArea text = find((JDialog) w, JTextArea.class);
					said.add(((JDialog) w).getTitle() + (text == null ? "" : " " + text.getText()));
					for (String b : press) {
						if (button((JDialog) w, b) != null) {
							button((JDialog) w, b).doClick();
							break;
						}
					}
				}
			}
		});
		said.clear();
		answer.start();
		action.run();
		answer.stop();
	}

	@Test
	public void importingTeamsFromAnotherTournamentAddsOnlyTheMissingOnesWithoutScores() throws Exception {
		// the other tournament is in the directory the chooser starts in
		Files.writeString(new File(dir, "Levels.xml").toPath(), "<Levels><level no=\"1\" name=\"Elementary\" abbr=\"EL\" level=\"E\"/>"
				+ "<level no=\"2\" name=\"Middle\" abbr=\"ML\" level=\"M\"/></Levels>");
		write(dir, "EL", team("00101", "Lincoln Elementary", "Springfield")
				+ "<team><passport>123-00150</passport><school>Willow Elementary</school><score no=\"4\" type=\"main\">20</score></team>");
		ProbDiv el = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("EL"));

		answering(() -> ProbDiv.importTournamentTeams(), "Yes", "Cancel", "OK", "Close without saving dump");
		assertEquals(2, said.size(), said.toString());
		assertEquals(3, el.getAllTeams().length);

		answering(() -> ProbDiv.importTournamentTeams(), "Yes", "OK", "Close without saving dump");
		assertEquals(3, said.size(), said.toString());
		assertTrue(said.get(2).endsWith("Technical Challenge Elementary: 1 teams"), said.get(2));
		assertEquals(4, el.getAllTeams().length);
		Team willow = el.findTeam(Passport.parse("123-00150"));
		assertEquals("Willow Elementary", willow.getSchool());
		assertFalse(willow.getMainScore(4).isEntered());
	}
}
