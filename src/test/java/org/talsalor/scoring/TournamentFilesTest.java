/*
 * Checks that backups, locks and preferences hold up when a tournament is read again from disk.
 * The preferences directory is a class-wide @TempDir named in a system property once; before each
 * test the preferences are initialised, and a tournament with an EL level of two teams and an ML
 * level of one is written into a Springfield directory and opened through open, which reads every
 * challenge-level. teams() turns all loaded teams into strings, so a tournament can be compared
 * before and after reopening, and forgetTournament clears the static registries after each test
 * and before each open.
 */
package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dalvibex.props.PropIO;
import org.dalvibex.swing.SingleRun;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save, back up, open, lock and preferences of a two-level tournament.
 */
public class TournamentFilesTest {
	/** the preferences directory is found once a run */
	@TempDir
	static File prefs;

	/**
	 * A fresh directory for each test.
	 */
	@TempDir
	File dir;

	File data;

	@BeforeAll
	public static void setPrefsDirectory() {
		// Named before any Prefs call, so preferences go to the class directory.
		System.setProperty(PropIO.DIPREFS_DIR, prefs.getPath());
	}

	@BeforeEach
	public void loadTournament() throws Exception {
		Prefs.initialize();
		Prefs.setProperty(PrefName.BACKUP_INTERVAL, 0);
		data = new File(dir, "Springfield");
		data.mkdir();
		Files.writeString(new File(data, "Tournament.ditf").toPath(), "<tournament><title>Springfield Regional</title>"
				+ "<location>Springfield</location><dateTime startDate=\"20260314@0700\" numDays=\"1\" startTime=\"0700\" endTime=\"1900\"/>"
				+ "<htmlFile name=\"TournamentResults.html\" showScores=\"false\"/><scoring entryMode=\"Detail\"/></tournament>");
		Files.writeString(new File(data, "Tech_EL.xml").toPath(), "<challenge-level mode=\"Detail\" level=\"EL\""
				+ " tc=\"Technical Challenge\" ic=\"Generic Instant Challenge\">"
				+ "<team><passport>123-00101</passport><school>Lincoln Elementary</school><score no=\"4\" type=\"main\">20</score></team>"
				+ "<team><passport>123-00102</passport><school>Oak Street School</school></team></challenge-level>");
		Files.writeString(new File(data, "Tech_ML.xml").toPath(), "<challenge-level mode=\"Detail\" level=\"ML\""
				+ " tc=\"Technical Challenge\" ic=\"Generic Instant Challenge\">"
				+ "<team><passport>123-00201</passport><school>Central Middle</school><town>Shelbyville</town></team></challenge-level>");
		open(data);
	}

	/** drops the loaded levels, challenges and challenge-levels, as a relaunch does */
	@AfterEach
	public void forgetTournament() {
		IO.reinit();
		Problem.reinit();
		ProbDiv.reinit();
	}

	/** leaves the tournament and starts on the given data directory, as File > Open Tournament and the relaunch do */
	private void open(File directory) throws Exception {
		SingleRun.deleteFile(data.getPath());
		forgetTournament();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, directory);
		LoadingWindow.showLoadingWindow("DI Scoring Program", directory.getPath());
		IO.readDataFiles(null);
		// Every challenge is read for every level.
		for (Problem p : Problem.getAllProblems())
			for (Division d : Division.getAllDivisions())
				ProbDiv.readProbDiv(p, d);
		LoadingWindow.hideLoadingWindow();
	}

	private static List<String> teams() {
		List<String> list = new ArrayList<String>();
		for (ProbDiv pd : ProbDiv.getAllProbDivs())
			for (Team t : pd.getAllTeams())
				list.add(pd + " " + t.getPassportString() + " " + t.getSchool() + " " + t.getTownOnly() + " "
						+ t.getMainScore(4).getValue());
		return list;
	}

	private static String level(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	@Test
	public void backupGoesToEachBackupDirectoryAndOpeningItsLatestGivesTheSameTournament() throws Exception {
		File usb = new File(dir, "usb"), share = new File(dir, "share");
		usb.mkdir();
		share.mkdir();
		// Two backup directories in one preference, separated by ";".
		Prefs.setProperty(PrefName.BACKUP_DIRECTORY, usb + ";" + share);
		List<String> before = teams();
		// Three teams: two in EL, one in ML.
		assertEquals(3, before.size());

		assertTrue(ProbDiv.writeBackup());
		for (File backup : new File[] { usb, share }) {
			String[] made = backup.list();
			// Each backup directory ends up with exactly two entries, LATEST and a time-stamped
			// one of eight digits, an underscore and six digits.
			assertEquals(2, made.length);
			for (String name : made) {
				assertTrue(name.equals("LATEST") || name.matches("\\d{8}_\\d{6}"), name);
				for (String file : new String[] { "Tournament.ditf", "Levels.xml", "Tech_EL.xml", "Tech_ML.xml", "SyncInfo.disync" })
					assertTrue(new File(new File(backup, name), file).isFile(), name + "/" + file);
			}
		}

		// Opening the copy in share gives the same title and the same teams.
		open(new File(share, "LATEST"));
		assertEquals("Springfield Regional", Master.getTitle());
		assertEquals(before, teams());
	}

	@Test
	public void aLockedLevelKeepsItsFileUntilItIsUnlocked() throws Exception {
		ProbDiv ml = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("ML"));
		File file = new File(data, "Tech_ML.xml");
		ml.setPdLocked(true);
		// Locking writes the level file at once, with a locked attribute.
		assertTrue(level(file).contains("locked=\"true\""));

		ml.getAllTeams()[0].setTown("Capital City");
		assertTrue(ProbDiv.writeAllFiles());
		// While locked, writing all files leaves this level's file as it was.
		assertFalse(level(file).contains("Capital City"));
		open(data);
		ml = ProbDiv.findProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("ML"));
		assertTrue(ml.isPdLocked());
		// Only ML is locked, so the status says some.
		assertEquals("Some (but not all) challenge/levels are locked", ProbDiv.getPDLockStatus());

		ml.getAllTeams()[0].setTown("Capital City");
		ml.setPdLocked(false);
		assertFalse(level(file).contains("locked"));
		assertTrue(level(file).contains("Capital City"));
		// Unlocking writes the pending town and leaves no Tech_ML.save behind.
		assertFalse(new File(data, "Tech_ML.save").exists());
	}

	@Test
	public void changedPreferencesAreKeptAfterARestart() throws Exception {
		Prefs.setProperty(PrefName.DATE_FORMAT, "yyyy-MM-dd");
		Prefs.setProperty(PrefName.BACKUP_DIRECTORY, dir.getPath());
		Prefs.store();
		// initialize reads back what store wrote.
		Prefs.initialize();
		assertEquals("yyyy-MM-dd", Prefs.getStringProperty(PrefName.DATE_FORMAT));
		assertEquals(dir.getPath(), Prefs.getFileProperty(PrefName.BACKUP_DIRECTORY));
		// The data directory set by open is kept too.
		assertEquals(data.getPath(), Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
	}
}
