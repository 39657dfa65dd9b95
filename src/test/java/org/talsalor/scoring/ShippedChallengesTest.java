package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.dalvibex.props.PropIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talsalor.scoring.detail.di2008.Obstacles;

/**
 * Loads the shipped challenge descriptions and checks that item 0 holds a team's total in Detail
 * and in Summary mode.
 */
public class ShippedChallengesTest {
	@TempDir
	File dir;

	@Test
	public void shippedChallengesLoadAsAtStartAndRollUpATeamIntoItemZero() throws Exception {
		// the preferences stay for the rest of the run, the tournament data is this test's own
		File prefsDir = Files.createTempDirectory("DIPrefs").toFile();
		prefsDir.deleteOnExit();
		System.setProperty(PropIO.DIPREFS_DIR, prefsDir.getPath());
		Prefs.initialize();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, dir);
		// Drops challenges loaded by earlier tests before the shipped ones are read.
		Problem.reinit();
		LoadingWindow.showLoadingWindow("DINI", "Reading challenge descriptions");
		Challenges.readAllChallenges();
		LoadingWindow.hideLoadingWindow();

		// a new level gets the generic IC, as the wizard and team editing give it
		ProbDiv pd = new ProbDiv(Problem.findProblem("Technical Challenge"),
				Problem.findProblem(Problem.GENERIC_IC_NAME), Division.getAllDivisions()[0], false);
		pd.setScoreEntryMode(Master.ENTRY_MODE_DETAIL);
		pd.addTeam(new Team(pd, "123-00101", "Lincoln Elementary", "Springfield", null, null, true));
		Team team = pd.getAllTeams()[0];
		Obstacles course = Obstacles.getTestData();
		team.getMainScore(3).setPluginData(course); // Obstacle Course, through its plug-in
		team.setMainScore(20, 4);
		team.setMainScore(15, 5);
		team.setMainScore(8, 6);
		team.setMainScore(2, 10); // Conduct Deductions
		team.setInstantScore(30, 1);
		team.setInstantScore(12.5, 2);
		assertFalse(pd.score());
		// The obstacle total + 20 + 15 + 8, plus the instant items 30 + 12.5 = 42.5, less 2 for
		// Conduct Deductions.
		assertEquals(course.getTotalScore() + 20 + 15 + 8 + 42.5 - 2, team.getMainScore(0).getValue(), 0.001);

		// Summary mode: the TC and IC totals are typed in, Conduct Deductions defaults to 0
		pd.setScoreEntryMode(Master.ENTRY_MODE_SUMMARY);
		team.setMainScore(100, 2);
		team.setInstantScore(40, 0);
		assertFalse(pd.score());
		// 100 + 40. The 2 of Conduct Deductions entered in Detail mode does not count here.
		assertEquals(140, team.getMainScore(0).getValue(), 0.001);
	}
}
