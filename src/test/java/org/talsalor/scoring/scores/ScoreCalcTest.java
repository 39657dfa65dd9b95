/*
 * Tests ScoreCalc, the calculator behind a level's score dialog. Before each test a fresh
 * Tech_EL.xml is written to the shared temp directory and read into a ProbDiv, and the dialog's
 * calculator is attached to its one team. The enter helper sets a ScoreField and calls validate,
 * as a table edit would. saveData copies the entries to the team, recomputes its total and writes
 * the level file, while revert drops unsaved entries. The row and column helpers find a cell by
 * the item's score description and by the appraiser id used as the column name.
 */
package org.talsalor.scoring.scores;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;

import org.dalvibex.props.PropIO;
import org.dalvibex.util.UserInputException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talsalor.scoring.AppraisedScore;
import org.talsalor.scoring.Challenges;
import org.talsalor.scoring.Division;
import org.talsalor.scoring.LoadingWindow;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Team;

/**
 * Score entry for one team of the Technical Challenge, Elementary level, with
 * two team challenge appraisers; the team's instant challenge is already scored.
 */
public class ScoreCalcTest {
	@TempDir
	static File dir;

	static Problem tech;
	static Division level;

	ProbDiv pd;
	Team team;
	ScoreCalc calc;

	@BeforeAll
	static void loadChallenges() throws Exception {
		// the preferences stay for the rest of the run, the tournament data is this test's own
		File prefs = java.nio.file.Files.createTempDirectory("DIPrefs").toFile();
		prefs.deleteOnExit();
		System.setProperty(PropIO.DIPREFS_DIR, prefs.getPath());
		Prefs.initialize();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, dir);
		Prefs.setProperty(PrefName.AUTO_CHECK_SCORES, false);
		Prefs.setProperty(PrefName.AUTO_PRINT_SCORES, false);
		Prefs.setProperty(PrefName.DELAYED_VALIDATION, false);
		// The challenges are static and may already be loaded by another test in the same run, so
		// they are read only when missing.
		if (Problem.findProblem("Technical Challenge") == null) {
			// read as at start-up, under the loading window
			LoadingWindow.showLoadingWindow("DI Scoring", "Loading challenges");
			Challenges.readAllChallenges();
			LoadingWindow.hideLoadingWindow();
		}
		tech = Problem.findProblem("Technical Challenge");
		Division.getAllDivisions();
		level = Division.findDivision("EL");
	}

	@BeforeEach
	void loadLevel() throws Exception {
		// Overwriting the file each time keeps scores saved by one test out of the next.
		FileWriter w = new FileWriter(new File(dir, "Tech_EL.xml"));
		// The team starts with 12 from A1 on item 4 and instant challenge scores of 20 and 10;
		// those two add up to the 30 imported into the total.
		w.write("<challenge-level mode=\"Detail\" level=\"EL\" tc=\"Technical Challenge\" ic=\"Generic Instant Challenge\">\n"
				+ "    <AppraiserInfo id=\"A1\" type=\"tc\" which=\"all\" sequence=\"0\"/>\n"
				+ "    <AppraiserInfo id=\"A2\" type=\"tc\" which=\"all\" sequence=\"1\"/>\n"
				+ "    <AppraiserInfo id=\"I1\" type=\"ic\" which=\"all\" sequence=\"0\"/>\n"
				+ "    <team>\n"
				+ "        <passport>123-00101</passport>\n"
				+ "        <school>Lincoln Elementary</school>\n"
				+ "        <score no=\"4\" type=\"main\" appraised=\"true\"><appraiser id=\"A1\">12</appraiser></score>\n"
				+ "        <score no=\"1\" type=\"inst\" appraised=\"true\"><appraiser id=\"I1\">20</appraiser></score>\n"
				+ "        <score no=\"2\" type=\"inst\" appraised=\"true\"><appraiser id=\"I1\">10</appraiser></score>\n"
				+ "    </team>\n"
				+ "</challenge-level>\n");
		w.close();
		pd = ProbDiv.readProbDiv(tech, level, dir.getPath(), false);
		team = pd.getTeam(0);
		calc = pd.getScoreDialog(true).calc;
		calc.setTeam(team);
	}

	@Test
	public void savedScoresGoToTheTeamItsTotalAndTheLevelFile() throws Exception {
		enter(3, "A1", 10);
		enter(4, "A1", 20);
		enter(5, "A1", 30);
		enter(6, "A1", 40);
		enter(3, "A2", 20);
		enter(4, "A2", 20);
		enter(5, "A2", 30);
		enter(6, "A2", 40);
		// enter only changes the calculator's table; the team keeps its loaded value until
		// saveData.
		assertEquals(12, appraiserScore(team, 4, "A1"), "nothing reaches the team before Save");

		calc.saveData(false);

		assertEquals(20, appraiserScore(team, 4, "A1"));
		assertEquals(20, appraiserScore(team, 3, "A2"));
		// 15 + 20 + 30 + 40 for the team challenge, 30 imported from the instant challenge
		assertEquals(135, team.getMainScore(0).getValue());
		// Reading the file back again shows that saveData wrote the entries to disk.
		Team saved = ProbDiv.readProbDiv(tech, level, dir.getPath(), false).getTeam(0);
		assertEquals(10, appraiserScore(saved, 3, "A1"));
		assertEquals(40, appraiserScore(saved, 6, "A2"));
	}

	@Test
	public void aChangedScoreSavedAgainChangesTheTeamsTotal() throws Exception {
		for (int item = 3; item <= 6; item++) {
			enter(item, "A1", 10);
			enter(item, "A2", 10);
		}
		calc.saveData(false);
		// 4 x 10 for the team challenge, 30 imported from the instant challenge
		assertEquals(70, team.getMainScore(0).getValue());

		enter(6, "A1", 40);
		enter(6, "A2", 40);
		calc.saveData(false);

		// The items now score 10, 10, 10 and 40, which is 70, plus the 30 imported from the
		// instant challenge gives 100.
		assertEquals(100, team.getMainScore(0).getValue());
	}

	@Test
	public void aScoreOutOfTheItemsRangeIsRefused() throws Exception {
		// the shipped Presentation item is scored 0 to 100
		UserInputException e = assertThrows(UserInputException.class, () -> enter(5, "A1", 101));
		assertTrue(e.getMessage().contains("out of the required range of 0 to 100"), e.getMessage());
		// A refused entry does not mark the calculator as having unsaved changes.
		assertFalse(calc.isDirty());
	}

	@Test
	public void revertGoesBackToTheSavedScore() throws Exception {
		enter(4, "A1", 25);
		assertTrue(calc.isDirty());

		calc.revert();

		assertFalse(calc.isDirty());
		// Both the cell and the team return to the 12 read from the file.
		assertEquals(12, cell(4, "A1").getScoreValue());
		assertEquals(12, appraiserScore(team, 4, "A1"));
	}

	private void enter(int item, String appraiser, double value) throws Exception {
		ScoreField f = cell(item, appraiser);
		f.setScoreValue(value);
		// validate checks the value against the item's range and throws UserInputException when it
		// falls outside it.
		calc.validate(f, row(item), column(appraiser), true);
	}

	private ScoreField cell(int item, String appraiser) {
		return (ScoreField) calc.getTable().getModel().getValueAt(row(item), column(appraiser));
	}

	private int row(int item) {
		for (int row = 0; row < calc.getTable().getRowCount(); row++) {
			// Compared by identity with the challenge's own score item object.
			if (calc.getSDesc(row) == tech.getScoreItem(item)) {
				return row;
			}
		}
		throw new AssertionError("no row for item " + item);
	}

	private int column(String appraiser) {
		for (int col = 0; col < calc.getTable().getColumnCount(); col++) {
			if (calc.getTable().getModel().getColumnName(col).equals(appraiser)) {
				return col;
			}
		}
		throw new AssertionError("no column for appraiser " + appraiser);
	}

	private double appraiserScore(Team t, int item, String appraiser) {
		ProbDiv p = t.getProbDiv();
		// The appraiser is looked up by id in the team's ProbDiv, then that appraiser's entry is
		// taken from the item's appraised score.
		return ((AppraisedScore) t.getMainScore(item)).getScore(p.findAppraiser(appraiser, true)).getValue();
	}
}
