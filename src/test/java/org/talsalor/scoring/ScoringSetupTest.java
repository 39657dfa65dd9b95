/*
 * Checks the scoring of one challenge-level read from XML files that the test writes into a JUnit
 * temporary directory. The class-wide set-up points the preferences and the data directory at
 * temporary folders, writes the tournament and advancement files, reads them, and keeps the
 * Technical Challenge and the Elementary level in static fields. Before each test the level file
 * is rewritten with the same four teams and read back into pd, so a test that saves its level
 * leaves nothing for the next one. Tests then rank, cross-check, merge, fill and clear scores and
 * switch entry mode, and most of them read the level file back to see what was saved.
 */
package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.dalvibex.props.PropIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talsalor.scoring.sync.IcTc;
import org.talsalor.scoring.sync.SyncIO;

/**
 * Setting up and checking the scoring of a loaded tournament: the Technical
 * Challenge at Elementary level, four teams scored in Detail mode without
 * appraisers, and the advancement rule "1 team, 2 places from 3 teams".
 */
public class ScoringSetupTest {
	/**
	 * Static, so the static set-up can use it; JUnit makes one directory for the whole class.
	 */
	@TempDir
	static File dir;

	/**
	 * The tournament's data directory, given to the data directory preference; every level file
	 * the tests write or read is here.
	 */
	static File data;
	/**
	 * Found by name once the tournament is read, and used by each test to read or reread
	 * Tech_EL.xml.
	 */
	static Problem tech;
	static Division level;

	/**
	 * Read again before each test, so changes one test makes to it in memory never reach another.
	 */
	ProbDiv pd;

	@BeforeAll
	public static void loadTournament() throws Exception {
		// the preferences stay for the rest of the run, the tournament data is this test's own
		File prefs = Files.createTempDirectory("DIPrefs").toFile();
		prefs.deleteOnExit();
		data = new File(dir, "data");
		data.mkdir();
		System.setProperty(PropIO.DIPREFS_DIR, prefs.getPath());
		Prefs.initialize();
		// The data directory preference names data before anything is read from it.
		Prefs.setProperty(PrefName.DATA_DIRECTORY, data);
		// The Detail entry mode here is the same mode each level file declares.
		Files.writeString(new File(data, "Tournament.ditf").toPath(), "<tournament><title>Springfield Regional</title>"
				+ "<location>Springfield</location><type>REGIONAL</type><dateTime startDate=\"20260314@0700\" numDays=\"1\""
				+ " startTime=\"0700\" endTime=\"1900\"/><htmlFile name=\"TournamentResults.html\" showScores=\"false\"/>"
				+ "<scoring entryMode=\"Detail\"/></tournament>");
		Files.writeString(new File(data, "Advancement.xml").toPath(), "<advancement><advance mode=\"LEVEL\" by_place=\"true\"/>"
				+ "<rule level=\"Elementary\" send1=\"1\" send2=\"3\"/></advancement>");
		// The registries are static, so the set-up first clears whatever an earlier test class in
		// the same run left loaded.
		forgetTournament();
		LoadingWindow.showLoadingWindow("DI Scoring Program", data.getPath());
		IO.readDataFiles(null);
		LoadingWindow.hideLoadingWindow();
		Advancement.readFile(data.getPath());
		// Gives this data directory its own GUID file; the directories the cross-check and merge
		// tests compare against carry GUID.xml files with other ids.
		GuidFile.write();
		tech = Problem.findProblem("Technical Challenge");
		level = Division.findByName("Elementary");
	}

	/** drops the loaded tournament, its advancement rules and merge set-up */
	@AfterAll
	public static void forgetTournament() {
		IO.reinit();
		Problem.reinit();
		ProbDiv.reinit();
		Advancement.resetAdvancement();
		// SyncIO is pointed at the working directory, away from data, whose SyncInfo.disync the
		// merge test fills in.
		SyncIO.getInstance().reinit(new File("."));
	}

	@BeforeEach
	void loadLevel() throws Exception {
		// Oak Street School and Maple School get the same scores, so they tie; Lincoln scores
		// highest and Elm lowest on every item.
		write(data, "Tech_EL.xml", team("00101", "Lincoln Elementary", 90, 40) + team("00102", "Oak Street School", 80, 30)
				+ team("00103", "Maple School", 80, 30) + team("00104", "Elm School", 50, 10));
		pd = ProbDiv.readProbDiv(tech, level, data.getPath(), false);
	}

	/**
	 * The teams go inside a Detail-mode EL challenge-level of the Technical Challenge with the
	 * generic instant challenge, in a file of the given name.
	 */
	private static void write(File in, String name, String teams) throws Exception {
		Files.writeString(new File(in, name).toPath(), "<challenge-level mode=\"Detail\" level=\"EL\" tc=\"Technical Challenge\""
				+ " ic=\"Generic Instant Challenge\">" + teams + "</challenge-level>");
	}

	/** a team with the same score for each entered item of the challenge and of the instant challenge */
	private static String team(String number, String school, int tc, int ic) {
		// For example team("00104", "Elm School", 50, 10) gives passport 123-00104, main items 3
		// to 6 each at 50 and instant items 1 and 2 each at 10.
		StringBuffer b = new StringBuffer("<team><passport>123-" + number + "</passport><school>" + school + "</school>");
		for (int n = 3; n <= 6; n++)
			b.append("<score no=\"" + n + "\" type=\"main\">" + tc + "</score>");
		return b + "<score no=\"1\" type=\"inst\">" + ic + "</score><score no=\"2\" type=\"inst\">" + ic + "</score></team>";
	}

	@Test
	public void finalPlacesTiesAndTeamsGoingOnFollowTheAdvancementRules() {
		// Ranking applies the advancement rules read in the set-up, as the expected going-on marks
		// show.
		pd.rank();

		// place, T for a tie, G for going on, for teams 101 to 104
		StringBuffer places = new StringBuffer();
		for (int n = 101; n <= 104; n++) {
			// The number 101 gives passport 123-00101, the form that team() builds.
			Team t = pd.findTeam(new Passport("123-00" + n));
			places.append(t.getRank() + (t.isTie() ? "T" : "") + (t.isToGoOn() ? "G" : "") + " ");
		}
		// Lincoln is first and goes on, Oak Street and Maple tie at place 2 and both go on, and
		// Elm is third and stays; the tie sends three teams on.
		assertEquals("1G 2TG 2TG 3 ", places.toString());
	}

	@Test
	public void crossCheckListsTheScoresThatDifferInTheSecondDirectory() throws Exception {
		File other = new File(dir, "other");
		other.mkdir();
		// A GUID.xml with its own id marks the directory as another computer's.
		Files.writeString(new File(other, "GUID.xml").toPath(), "<GUID>other-computer</GUID>");
		write(other, "Tech_EL.xml", team("00101", "Lincoln Elementary", 90, 40) + team("00102", "Oak Street School", 80, 30)
				+ team("00103", "Maple School", 80, 30) + team("00104", "Elm School", 50, 10).replaceFirst(">50<", ">51<"));
		Prefs.setProperty(PrefName.DATA_VER_DIRECTORY, other.getPath());

		StringBuffer differences = new StringBuffer();
		pd.doCrossCheck(differences, null, true, true, new CrossCheckStatus());
		// The preference outlives the test, so it is emptied again right after the check.
		Prefs.setProperty(PrefName.DATA_VER_DIRECTORY, "");

		assertTrue(differences.toString().startsWith("While checking EL / Technical Challenge:\nTeam Elm School (123-00104)\n"),
				differences.toString());
		// Scores in the report show two decimals.
		assertTrue(differences.toString().contains("local team score: 50.00 check team score: 51.00"), differences.toString());
	}

	@Test
	public void mergeTakesTheTeamsAndScoresOfAnotherComputersDirectory() throws Exception {
		File other = new File(dir, "merge");
		other.mkdir();
		Files.writeString(new File(other, "GUID.xml").toPath(), "<GUID>merge-computer</GUID>");
		// Elm School comes with items at 60 instead of 50, and Birch School is new.
		write(other, "Tech_EL.xml", team("00104", "Elm School", 60, 10) + team("00105", "Birch School", 70, 20));
		StringBuffer allow = new StringBuffer();
		for (String change : new String[] { "TEAM_SCORE_CHANGES", "TEAM_INFO_CHANGES", "APPRAISER_CHANGES", "TEAM_STATE_CHANGES" })
			allow.append("<allow name=\"" + change + "\">ALLOW</allow>");
		// The first MergeDirectory names the other directory; the second sets a summary popup and
		// allows all four kinds of change.
		Files.writeString(new File(data, "SyncInfo.disync").toPath(), "<SyncList><MergeDirectory><directory>" + other.getPath()
				+ "</directory><pattern>BOTH.*.*</pattern></MergeDirectory><MergeDirectory><popup>SUMMARY</popup>" + allow
				+ "</MergeDirectory></SyncList>");
		// Reinitialised on data so the merge set-up reads the file just written.
		SyncIO.getInstance().reinit(data);

		// as File > Merge does for each challenge-level and each directory set up for it
		ArrayList<File> dirs = SyncIO.getMergeDirectories(IcTc.TC, pd.getProblem().getCode(), pd.getDivision().getName());
		assertEquals(1, dirs.size());
		assertTrue(pd.mergeSelective(ProbDiv.MERGE_TC, new StringBuffer(), dirs.get(0)));

		// Read from disk, so the counts show what the merge wrote, not only what pd holds.
		ProbDiv saved = ProbDiv.readProbDiv(tech, level, data.getPath(), false);
		// The four teams of data plus Birch School; Elm School, found in both directories, is
		// counted once.
		assertEquals(5, saved.getNumTeams());
		assertEquals("Birch School", saved.findTeam(new Passport("123-00105")).getSchool());
		assertEquals(60, saved.findTeam(new Passport("123-00104")).getMainScore(4).getValue());
	}

	@Test
	public void fillingInAndClearingAllScoresOfALevelWithAppraisers() throws Exception {
		// Two TC appraisers and one IC appraiser, and one team with no scores at all.
		Files.writeString(new File(data, "Science_EL.xml").toPath(), "<challenge-level mode=\"Detail\" level=\"EL\""
				+ " tc=\"Scientific Challenge\" ic=\"Generic Instant Challenge\">"
				+ "<AppraiserInfo id=\"A1\" type=\"tc\" which=\"all\" sequence=\"0\"/>"
				+ "<AppraiserInfo id=\"A2\" type=\"tc\" which=\"all\" sequence=\"1\"/>"
				+ "<AppraiserInfo id=\"I1\" type=\"ic\" which=\"all\" sequence=\"0\"/>"
				+ "<team><passport>123-00301</passport><school>River School</school></team></challenge-level>");
		ProbDiv science = ProbDiv.readProbDiv(Problem.findProblem("Scientific Challenge"), level, data.getPath(), false);
		Team team = science.getTeam(0);

		science.fillInAllScores(true);
		science.fillInAllScores(false);

		assertFalse(team.isIncomplete());
		for (int item = 3; item <= 6; item++) {
			double value = team.getMainScore(item).getValue();
			// Each filled item from 3 to 6 is expected to lie between 1 and 100.
			assertTrue(value >= 1 && value <= 100, "item " + item + " filled in with " + value);
		}

		science.clearAllScores();

		assertTrue(team.isLongTermIncomplete() && team.isInstantIncomplete());
	}

	@Test
	public void aCalculatorTapeAndAPlugInDetailGiveTheirScoresBackFromTheLevelFile() throws Exception {
		// Item 3 carries Obstacle Course plug-in detail and item 4 a calculator tape of two
		// entries.
		write(data, "Tech_EL.xml", "<team><passport>123-00101</passport><school>Lincoln Elementary</school>"
				+ "<score no=\"3\" type=\"main\"><obstacles><obstacle>UNDER</obstacle><obstacle>HIGH_WALL</obstacle>"
				+ "<lap number=\"1\"><attempt>OVERCAME</attempt><attempt>OVERCAME</attempt></lap></obstacles></score>"
				+ "<score no=\"4\" type=\"main\"><calcentry operator=\"+\">40</calcentry><calcentry operator=\"=\">25</calcentry></score>"
				+ "</team>");
		// Read and written once, so the second read takes the scores from the file as the program
		// saves it.
		ProbDiv.readProbDiv(tech, level, data.getPath(), false).writeFile();

		Team team = ProbDiv.readProbDiv(tech, level, data.getPath(), false).getTeam(0);

		// an easy and a hard obstacle overcome on the one lap
		assertEquals(20, team.getMainScore(3).getValue());
		assertTrue(team.getMainScore(3).hasPluginData());
		// The tape entries 40 and 25 add up to 65.
		assertEquals(65, team.getMainScore(4).getValue());
		assertEquals(2, team.getMainScore(4).getTape().length);
	}

	@Test
	public void summaryModeDropsTheDetailScoresAndIsKeptInTheLevelFile() throws Exception {
		// as the challenge-level window's Mode menu does, shown only when Summary mode is allowed
		Prefs.setProperty(PrefName.ALLOW_USE_SUMMARY_MODE, true);
		pd.setScoreEntryMode(Master.ENTRY_MODE_SUMMARY);
		pd.updateAppraisers();
		// writeFile makes the mode change reach the file that the next read uses.
		pd.writeFile();

		ProbDiv saved = ProbDiv.readProbDiv(tech, level, data.getPath(), false);
		Prefs.setProperty(PrefName.ALLOW_USE_SUMMARY_MODE, false);
		assertEquals(Master.ENTRY_MODE_SUMMARY, saved.getScoreEntryMode());
		// After the switch none of the four teams' Detail scores counts as entered.
		assertFalse(saved.hasEnteredScore());
	}
}
