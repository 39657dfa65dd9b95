/*
 * Drives the tournament wizard from code, with no one clicking through it. The first test builds a
 * new tournament from CSV team rows by calling reinit and then checkValues on each page, in the
 * order Next visits them. It finishes the wizard, clears the static tournament state and reads the
 * data directory back, then compares the teams in each challenge-level file. The second test
 * expects the results page to refuse a places value that is not a number. IO, Problem, ProbDiv and
 * Advancement hold static state that all tests share, so forgetTournament runs after every test
 * and also in the middle of the first.
 */
package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.dalvibex.props.PropIO;
import org.dalvibex.swing.WizardProxy;
import org.dalvibex.text.CSVReader;
import org.dalvibex.util.UserInputWarning;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talsalor.scoring.tourwiz.StartWiz;

public class TournamentWizardTest {
	@TempDir
	File dir;

	/** forgets the tournament the wizard set up, as a relaunch does */
	@AfterEach
	public void forgetTournament() {
		IO.reinit();
		Problem.reinit();
		ProbDiv.reinit();
		Advancement.resetAdvancement();
	}

	@Test
	public void newTournamentFromATeamFileIsReadBackAtStartWithTheSameTeams() throws Exception {
		File prefs = new File(dir, "prefs");
		prefs.mkdir();
		// The preferences live in a subdirectory, and the system property is set before
		// Prefs.initialize so that it takes effect; the temp directory itself becomes the data
		// directory.
		System.setProperty(PropIO.DIPREFS_DIR, prefs.getPath());
		Prefs.initialize();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, dir);
		// Clears any tournament left by an earlier test before the challenges are read.
		forgetTournament();
		LoadingWindow.showLoadingWindow("DI Scoring Program", dir.getPath());
		Challenges.readAllChallenges();
		LoadingWindow.hideLoadingWindow();

		// File > Tournament Wizard > "Create a new tournament manually", the team file loaded on "Load Teams"
		CSVReader csv = new CSVReader(new StringReader("Challenge,Level,TeamNum,MembershipName,TeamName,Town,Competitive\n"
				+ "Technical Challenge,Elementary,123-00101,Lincoln Elementary,Rockets,Springfield,yes\n"
				+ "Technical Challenge,Middle,123-00201,Central Middle,Gears,Shelbyville,no\n"
				+ "Scientific Challenge,EL,123-00103,Maple School,Atoms,Springfield,yes\n"));
		List<String> header = Arrays.asList(csv.readHeader());
		List<String[]> rows = csv.readAllData();
		TournamentWizard wiz = new TournamentWizard();
		((JDialog) wiz.getWizardWindow()).setModal(false);
		// These three properties select the manual branch of the start page and place the
		// tournament files in the temp directory.
		wiz.setProperty(StartWiz.PROP_NEW_TOURNAMENT, true);
		wiz.setProperty(StartWiz.PROP_NEW_TOURNAMENT_FROM_DIHQ, false);
		wiz.setProperty(StartWiz.PROP_TOURNAMENT_LOC, dir.getPath());
		MasterData master = new MasterData();
		master.setTitle("Springfield Regional");
		wiz.setMasterData(master);
		wiz.showWizard();
		// the pages as Next passes through them: information, colours, results, levels, advancement
		for (int page = TournamentWizard.WIZARD_TOURNAMENT_INFO; page <= TournamentWizard.WIZARD_TOURNAMENT_ADVANCEMENT; page++) {
			wiz.getWizard(page).reinit();
			wiz.getWizard(page).checkValues();
		}
		// The header and rows must be set before the column and challenge mapping pages run, since
		// those pages work on them.
		wiz.setTeamHeader(header);
		wiz.setTeamsToLoad(rows);
		for (int page = TournamentWizard.WIZARD_TOURNAMENT_MAP_COLUMNS; page <= TournamentWizard.WIZARD_TOURNAMENT_MAP_CHALLENGES; page++) {
			wiz.getWizard(page).reinit();
			wiz.getWizard(page).checkValues();
		}
		assertFalse(wiz.finished(false));
		wiz.getWizardWindow().dispose();

		// the restart reads the directory back
		forgetTournament();
		// Reads from the data directory set in the preferences above.
		IO.readDataFiles(null);
		assertEquals("Springfield Regional", Master.getTitle());
		// A TreeMap sorts the levels by file name, so toString gives a fixed order to compare
		// against.
		TreeMap<String, List<String>> teams = new TreeMap<String, List<String>>();
		for (Problem p : Problem.getAllProblems()) {
			for (Division d : Division.getAllDivisions()) {
				ProbDiv pd = ProbDiv.readProbDiv(p, d);
				// Challenge and level pairs that hold no teams have no ProbDiv.
				if (pd == null)
					continue;
				assertEquals(Problem.GENERIC_IC_NAME, pd.getInstantProblem().getName());
				List<String> list = new ArrayList<String>();
				for (Team t : pd.getAllTeams())
					list.add(t.getPassportString() + " " + t.getSchool() + " " + t.getTown() + " " + t.getStatus());
				teams.put(pd.getProbDivName(), list);
			}
		}
		// Both Elementary and EL map to the EL level and Middle to ML; Competitive yes becomes OK
		// and no becomes NON_COMP.
		assertEquals("{Science_EL.xml=[123-00103 Maple School Springfield OK], "
				+ "Tech_EL.xml=[123-00101 Lincoln Elementary Springfield OK], "
				+ "Tech_ML.xml=[123-00201 Central Middle Shelbyville NON_COMP]}", teams.toString());
	}

	@Test
	public void placesToPrintThatAreNoNumberKeepTheWizardOnTheResultsPage() throws Exception {
		System.setProperty(PropIO.DIPREFS_DIR, dir.getPath());
		Prefs.initialize();
		TournamentWizard wiz = new TournamentWizard();
		wiz.setMasterData(new MasterData());
		WizardProxy results = wiz.getWizard(TournamentWizard.WIZARD_TOURNAMENT_RESULTS);
		results.reinit();
		// the results page's fields: the HTML file name, then the places to print
		List<JTextField> fields = new ArrayList<JTextField>();
		// Fields are collected in component order, so index 1 is the places field.
		textFields((Container) results.getComponent(), fields);
		fields.get(1).setText("ten");

		UserInputWarning w = assertThrows(UserInputWarning.class, results::checkValues);
		assertTrue(w.getMessage().contains("ten"), w.getMessage());
		wiz.getWizardWindow().dispose();
	}

	/**
	 * Depth-first search; a JTextField is added without its children being searched.
	 */
	private static void textFields(Container c, List<JTextField> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField)
				found.add((JTextField) child);
			else if (child instanceof Container)
				textFields((Container) child, found);
		}
	}
}
