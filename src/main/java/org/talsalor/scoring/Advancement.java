/*
 * Holds, in static state, the rules for how many teams go on from each group. The rules are keyed
 * by level, by challenge, or by a challenge/level pair, depending on the chosen mode, and are
 * loaded from and saved to Advancement.xml in a given directory. The mode must be set with setBy
 * before any setTeamsToGoOn call, because each setter checks it. A rule is a list of team-count
 * thresholds, and getTeamsToGoOn(ProbDiv, int) counts how many of them the field size reaches. The
 * GUI side lists string keys for a mode and turns them back into rule lookups, with
 * challenge/level keys resolved through a map that getAdvancementKeys rebuilds.
 */
package org.talsalor.scoring;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.Pair;

public class Advancement extends Taggable {

	// "instance" exists because we extend Taggable
	private static Advancement instance = new Advancement();

	/**
	 * One rule map per mode; each stays null until its first rule is set or read. Methods that
	 * switch on the mode consult only the map for the current mode.
	 */
	private static Map<LevelInfo, List<Integer>> byLevel = null;
	private static Map<Problem, List<Integer>> byChallenge = null;
	private static Map<Pair<Problem, LevelInfo>, List<Integer>> byChalLev = null;

	/**
	 * Used whenever no rule is stored for a key: one threshold of 1, so one team goes on when at
	 * least one competes. resetAdvancement leaves it untouched.
	 */
	private static int[] DEFAULT_ADVANCEMENT = { 1 };
	/**
	 * Starts as NOT_SET; in that mode getTeamsToGoOn gives 0, writeFile writes nothing and
	 * parseXML rejects rules.
	 */
	private static By by = By.NOT_SET;
	private static boolean advanceByPlace = true;
	/**
	 * Set by every setTeamsToGoOn overload and cleared only by resetAdvancement; parseXML does not
	 * set it.
	 */
	private static boolean someTeamAdvances = false;

	/**
	 * name() of each constant is what createTag writes to the mode attribute and what parseXML
	 * reads back with Enum.valueOf, so renaming a constant breaks saved files; toString gives the
	 * GUI label instead.
	 */
	public static enum By {
		// NOT_SET has 'appearsInGUI' set to false, so it is left out of the
		// GUI choices.
		LEVEL(true, "By Level", "Level"),
		CHALLENGE(true, "By Challenge", "Challenge"),
		CHAL_LEV(true, "By Challenge and Level", "Challenge / Level"),
		NOT_SET(false, "This should never appear in the GUI!", "Unset");

		private boolean inGUI;
		private String guiString;
		private String header;

		By(boolean inGUI, String guiString, String header) {
			this.inGUI = inGUI;
			this.guiString = guiString;
			this.header = header;
		}

		public boolean appearsInGUI() {
			return inGUI;
		}

		public String toString() {
			return guiString;
		}

		public String getHeader() {
			return header;
		}
	}

	/**
	 * Returns the rule state to its starting values: mode unset, no maps, advance by place on. The
	 * level list and the default advancement are kept.
	 */
	public static void resetAdvancement() {
		by = By.NOT_SET;
		byLevel = null;
		byChallenge = null;
		byChalLev = null;
		advanceByPlace = true;
		someTeamAdvances = false;
	}

	public static void setBy(By v) {
		by = v;
	}

	public static By getBy() {
		return by;
	}

	/**
	 * Wraps the division in a new LevelInfo, so later lookups find this rule only through
	 * LevelInfo equality as the HashMap key.
	 */
	public static void setTeamsToGoOn(Division d, List<Integer> teamCount) {
		setTeamsToGoOn(new LevelInfo(d), teamCount);
	}

	/**
	 * Each setTeamsToGoOn overload throws Error unless the mode matches its key type. It then
	 * creates the map on first use and stores the caller's list as given, replacing any earlier
	 * rule for that key.
	 */
	public static void setTeamsToGoOn(LevelInfo li, List<Integer> teamCount) {
		if (by != By.LEVEL)
			throw new Error("Internal error: setting advancement by level,\n    but by is: \""
					+ by + "\".");
		someTeamAdvances = true; // says that the virgin state has been exited
		if (byLevel == null)
			byLevel = new HashMap<LevelInfo, List<Integer>>();
		byLevel.put(li, teamCount);
	}

	public static void setTeamsToGoOn(Problem p, List<Integer> teamCount) {
		if (by != By.CHALLENGE)
			throw new Error("Internal error: setting advancement by challenge,\n    but by is: \""
					+ by + "\".");
		someTeamAdvances = true; // says that the virgin state has been exited
		if (byChallenge == null)
			byChallenge = new HashMap<Problem, List<Integer>>();
		byChallenge.put(p, teamCount);
	}

	/**
	 * Splits the ProbDiv into its problem and level to form the same pair key that the pair
	 * overload stores under.
	 */
	public static void setTeamsToGoOn(ProbDiv pd, List<Integer> teamCount) {
		if (by != By.CHAL_LEV)
			throw new Error("Internal error: setting advancement by chalLev,\n    but by is: \""
					+ by + "\".");
		someTeamAdvances = true; // says that the virgin state has been exited
		if (byChalLev == null)
			byChalLev = new HashMap<Pair<Problem, LevelInfo>, List<Integer>>();
		Problem p = pd.getProblem();
		LevelInfo li = pd.getLevelInfo();
		byChalLev.put(new Pair<Problem, LevelInfo>(p, li), teamCount);
	}

	public static void setTeamsToGoOn(Pair<Problem, LevelInfo> pair,
			List<Integer> teamCount) {
		if (by != By.CHAL_LEV)
			throw new Error("Internal error: setting advancement by chalLev,\n    but by is: \""
					+ by + "\".");
		someTeamAdvances = true; // says that the virgin state has been exited
		if (byChalLev == null)
			byChalLev = new HashMap<Pair<Problem, LevelInfo>, List<Integer>>();
		byChalLev.put(pair, teamCount);
	}

	public static void setAdvanceByPlace(boolean v) {
		advanceByPlace = v;
	}

	public static boolean getAdvanceByPlace() {
		return advanceByPlace;
	}

	public static int[] getTeamsToGoOn(Division d) {
		return getTeamsToGoOn(new LevelInfo(d));
	}

	/**
	 * Each array getter copies the stored list into a new array and returns null when the map or
	 * the entry is missing; none of them checks the mode.
	 */
	public static int[] getTeamsToGoOn(LevelInfo li) {
		if (byLevel == null)
			return null;
		List<Integer> al = byLevel.get(li);
		if (al == null)
			return null;
		int a[] = new int[al.size()];
		for (int i = 0; i < al.size(); i++)
			a[i] = al.get(i);
		return a;
	}

	public static int[] getTeamsToGoOn(Problem p) {
		if (byChallenge == null)
			return null;
		List<Integer> al = byChallenge.get(p);
		if (al == null)
			return null;
		int a[] = new int[al.size()];
		for (int i = 0; i < al.size(); i++)
			a[i] = al.get(i);
		return a;
	}

	public static int[] getTeamsToGoOn(Pair<Problem, LevelInfo> pair) {
		if (byChalLev == null)
			return null;
		List<Integer> al = byChalLev.get(pair);
		if (al == null)
			return null;
		int a[] = new int[al.size()];
		for (int i = 0; i < al.size(); i++)
			a[i] = al.get(i);
		return a;
	}

	public static int[] getTeamsToGoOn(ProbDiv pd) {
		return getTeamsToGoOn(new Pair<Problem, LevelInfo>(pd.getProblem(), pd
				.getLevelInfo()));
	}

	public static boolean someTeamsAdvance() {
		return someTeamAdvances;
	}

	/**
	 * Counts the teams that go on from a field of numCompetingTeams: each threshold the field size
	 * reaches sends one more team, and the total never exceeds the field. For example, the rule
	 * [1, 10, 20] with 15 teams reaches 1 and 10 but not 20, so 2 go on; [1, 2] with 1 team gives
	 * 1. An unset mode, a null map or no rule for the key gives 0.
	 */
	public static int getTeamsToGoOn(ProbDiv pd, int numCompetingTeams) {
		List<Integer> al = null;
		switch (by) {
		case NOT_SET:
			return 0;
		case LEVEL:
			if (byLevel == null)
				return 0;
			al = byLevel.get(pd.getLevelInfo());
			break;
		case CHALLENGE:
			if (byChallenge == null)
				return 0;
			al = byChallenge.get(pd.getProblem());
			break;
		case CHAL_LEV:
			if (byChalLev == null)
				return 0;
			al = byChalLev.get(new Pair<Problem, LevelInfo>(pd.getProblem(), pd
					.getLevelInfo()));
			break;
		}
		if (al == null)
			return 0;
		int sending = 0;
		for (int i = 0; i < al.size(); i++) {
			// Stops early once every competing team is already going on.
			if (sending >= numCompetingTeams)
				return numCompetingTeams;
			if (numCompetingTeams >= al.get(i))
				sending++;
		}
		return sending;
	}

	public static String getDefaultAdvancementString() {
		return advancementToString(DEFAULT_ADVANCEMENT);
	}

	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static int[] getDefaultAdvancement() {
		return DEFAULT_ADVANCEMENT;
	}

	public static String advancementToString(int[] adv) {
		return StringUtils.join(adv);
	}

	// //////////////////////////////////////////////////////////////////////
	// Now the "static" and supporting routines

	private static final String VALID_REGEX = "^\\s*((\\d+)\\s*,\\s*)*(\\d+)\\s*$";

	// Checks that the string is empty or a comma separated list of
	// strictly increasing positive integers.
	public static boolean isValid(String advanceStr) {
		// Blank input means no rule and is accepted. The regex admits only digits separated by
		// commas with optional spaces, so signs and decimals fail there. Parsing then catches
		// numbers too large for an int. The loop, starting from last = 0, rejects zero and any
		// value not above the one before: "1, 5, 10" passes, but "1, 5, 5" and "0, 3" fail.
		if (advanceStr.trim().equals(""))
			return true;
		if (!advanceStr.matches(VALID_REGEX))
			return false; // doesn't match the pattern
		List<Integer> list = null;
		try {
			list = parseAdvancement(advanceStr);
		} catch (Exception e) {
			return false; // bad list of integers
		}
		// Valid list needs to be strictly increasing!
		int last = 0;
		for (int adv : list) {
			if (adv <= last)
				return false;
			last = adv;
		}
		return true;
	}

	/**
	 * Trims the input and splits it on commas with any surrounding spaces; blank input gives an
	 * empty list. Any part that Integer.valueOf rejects, such as non-digits or an overflow,
	 * becomes an AdvancementException carrying the whole input. No ordering check is made here.
	 */
	public static List<Integer> parseAdvancement(String advanceStr)
			throws AdvancementException {
		// Parse a string of the form "1, 2, 3" into List(1, 2, 3).
		List<Integer> list = new ArrayList<Integer>();
		if (advanceStr.trim().equals(""))
			return list;
		try {
			for (String s : advanceStr.trim().split("\\s*,\\s*"))
				list.add(Integer.valueOf(s));
			return list;
		} catch (Exception e) {
			throw new AdvancementException(advanceStr);
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// XML tag and attribute names

	private static final String MAIN_TAG = "advancement";
	/**
	 * Saved layout: an advancement element holding one advance element, with mode and an optional
	 * by_place, then one rule element per key. Each rule has challenge and/or level attributes,
	 * plus send1, send2, ... giving the thresholds in order.
	 */
	private static final String ADVANCE_TAG = "advance";
	private static final String RULE_TAG = "rule";
	private static final String MODE_ATTR = "mode";
	private static final String PLACE_ATTR = "by_place";
	private static final String CHAL_ATTR = "challenge";
	private static final String LEVEL_ATTR = "level";
	private static final String CLASS_ATTR = "class";

	/**
	 * Builds the XML tree from the current state, writing by_place only when advancing by place is
	 * on. Checked exceptions are wrapped in RuntimeException, while the NOT_SET Error is not an
	 * Exception and passes through the catch untouched; writeFile returns before that case can be
	 * reached.
	 */
	public Tag createTag() {
		try {
			List<Tag> iList = new ArrayList<Tag>();
			List<Attribute> aList = new ArrayList<Attribute>();

			aList.add(new Attribute(MODE_ATTR, by.name()));
			if (advanceByPlace)
				aList.add(new Attribute(PLACE_ATTR, "true"));
			iList.add(new Tag(ADVANCE_TAG, aList, null));

			switch (by) {
			case NOT_SET:
				throw new Error("Writing the Attribute file when NOT_SET!");

			case LEVEL:
				if (byLevel == null)
					break;
				// In LEVEL mode, levels whose teams do not advance and empty rules are left out,
				// while the other modes write every stored rule; rules come out in HashMap
				// iteration order, which is not defined.
				for (LevelInfo li : byLevel.keySet()) {
					if (!li.teamsAdvance())
						continue;
					aList = new ArrayList<Attribute>();
					aList.add(new Attribute(LEVEL_ATTR, li.getLongName()));
					List al = (List) byLevel.get(li);
					if (al == null || al.size() == 0)
						continue;
					for (int i = 0; i < al.size(); i++)
						aList.add(new Attribute("send" + (i + 1), al.get(i)
								.toString()));
					iList.add(new Tag(RULE_TAG, aList, null));
				}
				break;

			case CHALLENGE:
				if (byChallenge == null)
					break;
				for (Problem p : byChallenge.keySet()) {
					aList = new ArrayList<Attribute>();
					aList.add(new Attribute(CHAL_ATTR, p.getDisplayName()));
					List al = (List) byChallenge.get(p);
					for (int i = 0; i < al.size(); i++)
						aList.add(new Attribute("send" + (i + 1), al.get(i)
								.toString()));
					iList.add(new Tag(RULE_TAG, aList, null));
				}
				break;

			case CHAL_LEV:
				if (byChalLev == null)
					break;
				for (Pair<Problem, LevelInfo> pair : byChalLev.keySet()) {
					Problem p = pair.getFirst();
					LevelInfo li = pair.getSecond();
					List<Integer> al = byChalLev.get(pair);
					aList = new ArrayList<Attribute>();
					aList.add(new Attribute(CHAL_ATTR, p.getDisplayName()));
					aList.add(new Attribute(LEVEL_ATTR, li.getLongName()));
					for (int i = 0; i < al.size(); i++)
						aList.add(new Attribute("send" + (i + 1), al.get(i)
								.toString()));

					iList.add(new Tag(RULE_TAG, aList, null));
				}
				break;
			}

			return new Tag(MAIN_TAG, (List<Attribute>) null, iList);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the mode and the by_place flag, then adds one entry per rule element for that mode
	 * without clearing what is already stored. Level and challenge names go through the Division
	 * and Problem lookups; an unknown name shows an information message and skips only that rule.
	 * An unknown mode name makes Enum.valueOf throw before any rule is read, and a bad sendN value
	 * throws midway, keeping the rules already added.
	 */
	public static void parseXML(Tag tag) throws Exception {
		if (!tag.getTag().equals(MAIN_TAG))
			throw new Exception("Main tag expected: " + MAIN_TAG + "; saw: "
					+ tag.getTag());

		Tag advanceTag = tag.getMandatorySubTag(ADVANCE_TAG);
		by = Enum.valueOf(By.class, advanceTag.getMandatoryAttribute(MODE_ATTR));
		String abp = advanceTag.getAttribute(PLACE_ATTR);
		// When the attribute is absent, the current flag is kept.
		if (abp != null)
			advanceByPlace = Boolean.parseBoolean(abp);

		List<Integer> al = null;
		// With no rule list, only the mode and the flag are loaded.
		if (tag.getSubTags(RULE_TAG) == null)
			return;
		for (Tag rule : tag.getSubTags(RULE_TAG)) {
			Division d;
			String level;
			switch (by) {
			// Rule elements under an unset mode mean the file is corrupt.
			case NOT_SET:
				throw new Error("Corrupted " + FILENAME + "!");

			case LEVEL: {
				level = rule.getMandatoryAttribute(LEVEL_ATTR);
				d = Division.findByName(level);
				if (d == null) {
					Utils.showInfoMessage("Level \"" + level + "\" "
							+ "specified in the\n  " + FILENAME
							+ " file is not recognized.\n" + "  "
							+ "Ignoring this entry.");
					break;
				}
				al = parseSendN(rule);
				if (byLevel == null)
					byLevel = new HashMap<LevelInfo, List<Integer>>();
				// The key is built from the Division the same way setTeamsToGoOn(Division, ...)
				// builds it, so both paths address the same entry.
				byLevel.put(new LevelInfo(d), al);
				break;
			}

			case CHALLENGE: {
				String chal = rule.getMandatoryAttribute(CHAL_ATTR);
				Problem p = Problem.findProblemByDisplayName(chal);
				if (p == null) {
					Utils.showInfoMessage("Challenge \"" + chal + "\" "
							+ "specified in the\n  " + FILENAME
							+ " file is not recognized.\n" + "  "
							+ "Ignoring this entry.");
					break;
				}
				al = parseSendN(rule);
				if (byChallenge == null)
					byChallenge = new HashMap<Problem, List<Integer>>();
				byChallenge.put(p, al);
				break;
			}

			case CHAL_LEV: {
				level = rule.getMandatoryAttribute(LEVEL_ATTR);
				d = Division.findByName(level);
				if (d == null) {
					Utils.showInfoMessage("Level \"" + level + "\" "
							+ "specified in the\n  " + FILENAME
							+ " file is not recognized.\n" + "  "
							+ "Ignoring this entry.");
					break;
				}
				String chal = rule.getMandatoryAttribute(CHAL_ATTR);
				Problem p = Problem.findProblemByDisplayName(chal);
				if (p == null) {
					Utils.showInfoMessage("Challenge \"" + chal + "\" "
							+ "specified in the\n  " + FILENAME
							+ " file is not recognized.\n" + "  "
							+ "Ignoring this entry.");
					break;
				}
				al = parseSendN(rule);
				if (byChalLev == null)
					byChalLev = new HashMap<Pair<Problem, LevelInfo>, List<Integer>>();
				byChalLev.put(new Pair<Problem, LevelInfo>(p, new LevelInfo(d)),
						al);
			}
			}
		}
	}

	/**
	 * Reads send1, send2, ... in order and stops at the first missing one, so a gap drops all
	 * later values; at most 998 values are read. A non-numeric value throws NumberFormatException.
	 */
	private static List<Integer> parseSendN(Tag rule) {
		List<Integer> al = new ArrayList<Integer>();
		for (int i = 1;; i++) {
			if (i >= 999)
				break; // sanity check!
			String send = rule.getAttribute("send" + i);
			if (send == null)
				break;
			al.add(Integer.parseInt(send));
		}
		return al;
	}

	public static final String FILENAME = "Advancement.xml";

	private static String getFilePath(String directory) {
		File f = new File(directory, FILENAME);
		return f.getAbsolutePath();
	}

	/**
	 * A missing file is ignored and leaves the current state unchanged; other read or parse
	 * failures propagate.
	 */
	public static void readFile(String directory) throws Exception {
		try {
			XMLData data = new XMLData(getFilePath(directory));
			data.parseFile();
			parseXML(data.getMainTag());
		} catch (FileNotFoundException e) {
			// Do nothing
		}
	}

	/**
	 * Writes nothing when the mode is unset or its map is still null, so an existing file stays as
	 * it is in those cases; otherwise the whole file is rebuilt from createTag.
	 */
	public static void writeFile(String directory) throws Exception {
		switch (by) {
		case NOT_SET:
			return;
		case LEVEL:
			if (byLevel == null)
				return;
			break;
		case CHALLENGE:
			if (byChallenge == null)
				return;
			break;
		case CHAL_LEV:
			if (byChalLev == null)
				return;
			break;
		}
		XMLData data = new XMLData(getFilePath(directory));
		// createTag is an instance method inherited from Taggable, hence the static instance.
		data.setMainTag(instance.createTag());
		data.writeFile();
		data.close();
	}

	// ////////////////////////////////////////////////////////////////////
	// Level access

	public static Vector<By> byGUIValues() {
		// Returns a fresh Vector copy of the GUI modes in enum declaration order: LEVEL,
		// CHALLENGE, CHAL_LEV.
		return new Vector<By>(byList);
	}

	/**
	 * Rebuilds the level list from every division whose teams advance.
	 */
	public static void resetDefaultLevels() {
		allLevels.clear();
		for (Division d : Division.getAllDivisions())
			if (d.teamsAdvance())
				allLevels.add(new LevelInfo(d));
	}

	/**
	 * Keeps only the given levels whose teams advance.
	 */
	public static void resetLevels(List<LevelInfo> levels) {
		allLevels.clear();
		for (LevelInfo li : levels)
			if (li.teamsAdvance())
				allLevels.add(li);
	}

	/**
	 * Exact match on the long name among the current levels; returns null if none matches.
	 */
	public static LevelInfo findLevel(String longName) {
		//Uh, oh!! What if they try find, say, "Middle" when we have "IV-Middle"?
		//That would currently fail! Need to fix that.
		for (LevelInfo li : allLevels) {
			if (li.getLongName().equals(longName))
				return li;
		}
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Now for interface to the GUI code

	private static List<By> byList = new ArrayList<By>();
	static {
		// Runs during class initialization, after byList has been assigned just above.
		for (By by : By.values())
			if (by.appearsInGUI())
				byList.add(by);
	}
	/**
	 * Must stay above the static block below, which fills it through resetDefaultLevels; static
	 * initializers run in textual order, so swapping them would leave allLevels null there.
	 */
	private static List<LevelInfo> allLevels = new ArrayList<LevelInfo>();
	static {
		resetDefaultLevels();
	}

	/**
	 * Maps each key handed out by createChalLevKey back to its pair. It is cleared by every
	 * CHAL_LEV call to getAdvancementKeys, so only keys created since that call resolve.
	 */
	private static Map<String, Pair<Problem, LevelInfo>> cl_keylist = new HashMap<String, Pair<Problem, LevelInfo>>();

	/**
	 * Builds the GUI row keys for a mode: level long names, challenge display names, or one
	 * challenge/level key per challenge and advancing level, with challenges in the outer loop.
	 * The returned list is read-only.
	 */
	public static List<String> getAdvancementKeys(By by) {
		List<String> list = new ArrayList<String>();
		switch (by) {
		case NOT_SET:
			list = Collections.emptyList();
			break;

		case LEVEL:
			for (LevelInfo li : allLevels)
				if (li.teamsAdvance())
					list.add(li.getLongName());
			break;

		case CHALLENGE:
			for (Problem p : Problem.getAllProblems())
				list.add(p.getDisplayName());
			break;

		case CHAL_LEV:
			cl_keylist.clear();
			for (Problem p : Problem.getAllProblems())
				for (LevelInfo li : allLevels)
					if (li.teamsAdvance())
						list.add(createChalLevKey(p, li));
			break;
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Gives the stored rule for a GUI key as a string. It falls back to the default when the key
	 * cannot be resolved or has no rule, and also for NOT_SET, which has no case here.
	 */
	static public String getAdvancementInfo(By by, String key) {
		int[] advance = null;

		switch (by) {

		case LEVEL: {
			LevelInfo li = findLevel(key);
			if (li != null)
				advance = getTeamsToGoOn(li);
			break;
		}

		case CHALLENGE: {
			Problem p = Problem.findProblemByDisplayName(key);
			if (p != null)
				advance = getTeamsToGoOn(p);
			break;
		}

		case CHAL_LEV: {
			Pair<Problem, LevelInfo> pair;
			if ((pair = parseChalLevKey(key)) != null)
				advance = getTeamsToGoOn(pair);
			break;
		}
		}

		if (advance == null) { // value hasn't yet been set...
			advance = getDefaultAdvancement();
		}

		return advancementToString(advance);
	}

	public static final String CHAL_LEV_SEPARATOR = " / ";

	// Key format for "by challenge and level": 'Problem Name / LevelAbbr'.
	public static String createChalLevKey(Problem p, LevelInfo li) {
		// Also records the key in cl_keylist so it can be parsed back. A display name "Bridge"
		// with abbreviation "II" gives "Bridge / II"; two pairs producing the same text share one
		// entry, and the later one wins.
		String key = p.getDisplayName() + CHAL_LEV_SEPARATOR + li.getAbbr();
		cl_keylist.put(key, new Pair<Problem, LevelInfo>(p, li));
		return key;
	}

	/**
	 * Returns null for any key not recorded since cl_keylist was last cleared.
	 */
	static public Pair<Problem, LevelInfo> parseChalLevKey(String key) {
		return cl_keylist.get(key);
	}

}
