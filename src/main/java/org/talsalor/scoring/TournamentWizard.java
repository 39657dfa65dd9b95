/*
 * Drives a multi-page Swing wizard that builds a new tournament directory or rewrites the current
 * one, using either values entered on its pages or data pulled through RemoteData. Pages and the
 * DIHQ loaders store their results in this object's fields: levels, team rows, column and
 * challenge mappings, and advancement rules. finished() then runs one of two pipelines.
 * createTournament writes the master, level and advancement files plus one XML file per
 * challenge/level, while modifyTournament rewrites the same files and merges teams into in-memory
 * ProbDiv objects. Progress goes to a FinishPanel log pane, and when the work succeeds the dismiss
 * button calls Tournament.saveAllAndRestart with the target directory.
 */
package org.talsalor.scoring;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.OperationCancelledException;
import org.dalvibex.util.Pair;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.teamlist.CommonField;
import org.talsalor.scoring.teamlist.STeamList;
import org.talsalor.scoring.teamlist.TeamInfo;
import org.talsalor.scoring.tourwiz.AdvanceGUI;
import org.talsalor.scoring.tourwiz.FinishPanel;
import org.talsalor.scoring.tourwiz.LevelWiz;
import org.talsalor.scoring.tourwiz.MapChallengesPanel;
import org.talsalor.scoring.tourwiz.MapColumnsPanel;
import org.talsalor.scoring.tourwiz.PrefsProxy;
import org.talsalor.scoring.tourwiz.StartWiz;
import org.talsalor.scoring.tourwiz.TeamWiz;
import org.talsalor.scoring.tourwiz.TourNameWiz;

/**
 * Wizard subclass whose pages are the WizardProxy objects in proxies. The public setters below let
 * pages hand their results to this object, and the write methods read those fields when finished()
 * runs.
 */
public class TournamentWizard extends Wizard
{
	private static final String NEW_TITLE = "New Tournament Wizard";
	private static final String EDIT_TITLE = "Edit Tournament Wizard";
	/**
	 * Assigned inside the proxies initialiser to the final page; the constructor makes it the page
	 * where Finish is allowed.
	 */
	private WizardProxy lastPane;
	private MasterData currMaster;
	private List<String> teamHeader;
	private List<String[]> teamsToLoad;
	private boolean selectChallengeLevels = false;
	private Map<String, CommonField> columnMap;
	/**
	 * Keys are imported challenge texts, looked up after Utils.fixName; values are the Problem
	 * each one maps to.
	 */
	private Map<String, Problem> challengeMap;
	/**
	 * Each distinct challenge/level seen in DIHQ team data; loadAppraisersFromDIHQ builds one
	 * appraiser list for each entry.
	 */
	private Set<Pair<Problem, LevelInfo>> probLevelSet;
	private List<LevelInfo> levels;
	private Advancement.By advanceBy;
	private boolean advanceByPlace;
	/**
	 * Each pair holds a key and the unparsed rule text passed to Advancement.parseAdvancement. The
	 * key is a level long name, a challenge display name or a 'challenge / level' string,
	 * depending on advanceBy.
	 */
	private List<Pair<String, String>> advanceRules;
	/**
	 * Filled only by loadAppraisersFromDIHQ; writeChalLevData copies a pair's appraiser tags into
	 * the start of that pair's file list.
	 */
	private Map<Pair<Problem, LevelInfo>, List<Tag>> appraisersToLoad = null;
	/**
	 * Keyed by challenge code and level abbreviation; picks the IC challenge for a written
	 * challenge/level, and the generic IC problem is used when no entry exists.
	 */
	private Map<Pair<String, String>, Problem> icProblems = null; 
	/**
	 * Null until openLog creates it; anything that logs or calls setProgress must run after
	 * openLog.
	 */
	private FinishPanel logger;
	/**
	 * Kept so writeMaster can copy the colour and result settings from these two pages into the
	 * master record.
	 */
	private PrefsProxy tourColors;
	private PrefsProxy tourResults;

	/**
	 * Decides what closing does: when true, the dismiss button runs Tournament.saveAllAndRestart
	 * with the three fields below. It is set true only after a create or modify pipeline completes
	 * without an exception.
	 */
	private boolean restartTournament = false;
	private String restartMessage = "";
	private boolean restartSaveAll = false;
	/**
	 * Starts as the current data directory. modifyTournament refuses any other location, and
	 * createTournament replaces it with the new tournament's directory.
	 */
	private File restartDirectory = new File(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
	
	/**
	 * Array order must match the WIZARD_ constants below, because getWizard indexes this array
	 * with them; the assignments inside keep references to three pages that are needed later.
	 */
	private WizardProxy[] proxies = new WizardProxy[] {
			new StartWiz(this, "Tournament Wizard"),
			new TourNameWiz(this, "Tournament Information"),
			tourColors = new PrefsProxy(this, "Challenge Colors", new TourColors()),
			tourResults = new PrefsProxy(this, "Tournament Results", new TourResults()),
			new LevelWiz(this, "Levels"),
			new AdvanceGUI(this, "Advancement"),
			new TeamWiz(this, "Load Teams"),
			new MapColumnsPanel(this, "Map Imported Data Columns"),
			lastPane = new MapChallengesPanel(this, "Map Challenges")
	};

	/**
	 * Indexes into proxies, used with getWizard.
	 */
	public static final int WIZARD_TOURNAMENT = 0;
	public static final int WIZARD_TOURNAMENT_INFO = 1;
	public static final int WIZARD_TOURNAMENT_COLORS = 2;
	public static final int WIZARD_TOURNAMENT_RESULTS = 3;
	public static final int WIZARD_TOURNAMENT_LEVELS = 4;
	public static final int WIZARD_TOURNAMENT_ADVANCEMENT = 5;
	public static final int WIZARD_TOURNAMENT_TEAMS = 6;
	public static final int WIZARD_TOURNAMENT_MAP_COLUMNS = 7;
	public static final int WIZARD_TOURNAMENT_MAP_CHALLENGES = 8;

	/**
	 * Set only when the empty-tournament dialog is shown; when it is non-null, the
	 * challenge/levels chosen there get files or ProbDiv objects even without teams.
	 */
	private EmptyTournament etd = null;
	
	public TournamentWizard()
	{
		this(false);
	}
	
	/**
	 * The edit flag only changes the title. Every page is added in array order, and Finish is
	 * enabled only on the last page.
	 */
	public TournamentWizard(boolean edit)
	{
		super(edit ? EDIT_TITLE : NEW_TITLE);
		Iterator iter = Arrays.asList(proxies).iterator();
		while (iter.hasNext())
			addProxy((WizardProxy)iter.next());
		lastPane.setFinishAllowed(true);
	}
	
	/**
	 * Hides and disposes the wizard window, then either restarts into the prepared tournament or
	 * tells the user the current tournament is unchanged.
	 */
	private void finishWizard()
	{
		getWizardWindow().setVisible(false);
		getWizardWindow().dispose();
		if (restartTournament)
			Tournament.saveAllAndRestart(restartMessage, restartDirectory, restartSaveAll);
		else
			Utils.showInfoMessage("The wizard has been cancelled.\n\nYour current tournament is unaffected.");
	}

	/**
	 * wizardSelector should be one of the WIZARD_ constants; any value outside 0 to 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public WizardProxy getWizard(int wizardSelector) { return proxies[wizardSelector]; }
	
	JButton dismiss;
	JButton clip;
	JButton save;
	
	/**
	 * Adds three log-pane buttons that start hidden and disabled, because they act on logger,
	 * which only exists after openLog reveals them.
	 */
	protected void addOtherButtons(JPanel p)
	{
		dismiss = new JButton("Close");
		// Close disposes the window and restarts only if a create or modify run armed
		// restartTournament; after a failed run it just closes.
		dismiss.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				getWizardWindow().setVisible(false);
				getWizardWindow().dispose();
				if (restartTournament)
					Tournament.saveAllAndRestart(restartMessage, restartDirectory, restartSaveAll);
			}});

		clip = new JButton("Clipboard");
		clip.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				logger.copyToClipboard();
				Utils.showInfoMessage("Log text copied to clipboard");
			}});
		
		save = new JButton("Save Log");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				logger.saveLog();
			}});
		
		save.setEnabled(false);
		save.setVisible(false);
		save.setToolTipText("Save log to text file");
		clip.setEnabled(false);
		clip.setVisible(false);
		clip.setToolTipText("Copy log to system clipboard");
		dismiss.setEnabled(false);
		dismiss.setVisible(false);
		dismiss.setToolTipText("Close the wizard");
		p.add(dismiss, "tag ok, sg x, shp 0");
		p.add(clip, "tag left, sg x, shp 0");
		p.add(save, "tag left, sg x, shp 0");
	}

    @Override
    public boolean finished(boolean cancelled)
    {
		if (cancelled) {
			restartTournament = false;
			finishWizard();
			return true;
		}
		
		// A DIHQ start first loads tournament data, teams, rules, IC challenges and appraisers
		// into the fields. Any failure or cancellation ends the wizard without touching the
		// current tournament.
		if (getBooleanProperty("start.newTournamentFromDIHQ"))
			if (!loadFromDIHQ()) {
				restartTournament = false;
				finishWizard();
				return true;
			}
		
		// Computed after the DIHQ load, because that load fills teamsToLoad. Example: a new
		// tournament with no team rows gives emptyTournament true, so the dialog below asks which
		// challenge/levels to create.
		boolean newTournament = getBooleanProperty("start.newTournament") || getBooleanProperty("start.newTournamentFromDIHQ");
		boolean emptyTournament = newTournament && (teamsToLoad == null || teamsToLoad.size() == 0);
		if (selectChallengeLevels || emptyTournament)
		{
			// The dialog receives the current levels; cancelling it abandons the whole wizard.
			etd = new EmptyTournament(null, emptyTournament, levels);
			etd.setVisible(true);
			if (etd.wasCancelled()) {
				restartTournament = false;
				finishWizard();
				return true;
			}
		}
		if (newTournament)
			createTournament();
		else
			modifyTournament();

		return false;
    }
    
    @Override public boolean isHelpAllowed() { return true; }
    @Override public void doHelp() { HelpFrame.getHelp(); }
    
	public void setMasterData(MasterData master) { currMaster = master; }
	
	public MasterData getMasterData() { return currMaster; }
	
	public List<String> getTeamHeader() { return teamHeader; }
	
	public void setTeamHeader(List<String> teamHeader) { this.teamHeader = teamHeader; }
	
	public List<String[]> getTeamsToLoad() { return teamsToLoad; }
	
	public void setTeamsToLoad(List<String[]> teamsToLoad) { this.teamsToLoad = teamsToLoad; }
	
	public void setSelectChallengeLevels(boolean select) { selectChallengeLevels = select; }

	public Map<String, CommonField> getColumnMap() { return columnMap; }
	
	public void setColumnMap(Map<String, CommonField> map) { columnMap = map; }
	
	public Map<String, Problem> getChallengeMap() { return challengeMap; }
	
	public void setChallengeMap(Map<String, Problem> map) { challengeMap = map; }
	
	public void setLevels(List<LevelInfo> list) { levels = list; }
	
	public List<LevelInfo> getLevels() { return levels; }
	
	public void setAdvanceBy(Advancement.By by) { advanceBy = by; }
	
	public Advancement.By getAdvanceBy() { return advanceBy; }
	
	public void setAdvanceByPlace(boolean v) { advanceByPlace = v; }
	
	public boolean getAdvanceByPlace() { return advanceByPlace; }
	
	public void setAdvanceRules(List<Pair<String, String>> rules) { advanceRules = rules; }
	
	public List<Pair<String, String>> getAdvanceRules() { return advanceRules; }
	
	/**
	 * Both methods forward text to the log pane; pdLogProgress and pdLogError are the public forms
	 * for callers outside this class.
	 */
	private void setProgress(String msg) { logger.setCurrent(msg); }
	
	public void pdLogProgress(String msg) { logger.setCurrent(msg); }
	
	public void pdLogError(String msg) { logger.logError(msg); }

	/**
	 * Runs only once: a second call returns at once, so the first caller's title and maximum stay.
	 * Example: a DIHQ start opens the log with 7 plus the team count, and the later
	 * createTournament call with 3 plus the count does nothing. The wizard pages are swapped for
	 * the log pane and the extra buttons are shown, with Close disabled until the work ends.
	 */
	private void openLog(String title, int itemCount)
	{
		if (logger != null)
			return;
		logger = new FinishPanel(title);
		addNewPane(logger, "logger");
		showPane("logger");
		logger.setMaximum(itemCount);
		unsetAllButtons();
		dismiss.setVisible(true);
		dismiss.setEnabled(false);
		clip.setVisible(true);
		clip.setEnabled(true);
		save.setVisible(true);
		save.setEnabled(true);
	}
	
	/**
	 * A missing file counts as done, and a failed delete is only logged, so clearing a directory
	 * never aborts the run.
	 */
	private final void deleteFile(File f)
	{
		if (!f.exists())
			return;
		if (!f.delete())
			logger.logInfo("Deleting file " + f.getAbsolutePath() + " failed.");
	}
	
	/**
	 * Validates the path from the start page. The exceptions are thrown before the try blocks of
	 * the create and modify methods, so they escape finished(). Needs logger to exist.
	 */
	private File getTournamentDir()
	{
		File dir = new File(getStringProperty("start.tournamentLocation"));
		if (!dir.exists())
			throw new RuntimeException("Tourmament location does not exist");
		if (!dir.isDirectory())
			throw new RuntimeException("Tourmament location is not a directory");
		logger.logInfo("Tournament directory is " + dir.getAbsolutePath());
		return dir;
	}
	
	/**
	 * Deletes the master, level and advancement files. It also deletes the XML file of every
	 * challenge from getEveryChallenge(true) combined with every entry of the current levels list.
	 */
	private void clearDirectory(File dir)
	{
		deleteFile(new File(dir, "Tournament.ditf"));
		deleteFile(new File(dir, "Levels.xml"));
		deleteFile(new File(dir, "Advancement.xml"));
		for (Problem p : Problem.getEveryChallenge(true))
		{
			for (LevelInfo li : levels)
				deleteFile(new File(dir, ProbDiv.getBaseFileName(p, li) + ".xml"));
		}
	}
	
	/**
	 * Treats a null team list as zero, so the log size and the import branches work before any
	 * team source was chosen.
	 */
	private int getTeamCount()
	{
		if (teamsToLoad == null)
			return 0;
		return teamsToLoad.size();
	}
	
	/**
	 * Rewrites the current tournament in place. The log maximum is three fixed steps plus one per
	 * team row. After the files are cleared, the master, levels and advancement are written,
	 * imported teams are merged into ProbDiv objects in memory, and ProbDiv.writeAllFiles writes
	 * the challenge/level files back.
	 */
	private void modifyTournament()
	{
		openLog("Modify tournament", 3 + getTeamCount());
		File dir = getTournamentDir();
		// Only the directory the program is running on can be modified, because teams are merged
		// into ProbDiv objects found in memory.
		if (!dir.equals(restartDirectory))
			throw new Error("Modifying other than the current tournament is not supported.");
		logger.logInfo("Modifying tournament in " + dir.toString());
		setProgress("Removing any existing files from tournament directory.");
		clearDirectory(dir);
		try {
			setProgress("Updating the tournament master file.");
			writeMaster(dir);
			setProgress("Creating level information file.");
			writeLevels(dir);
			setProgress("Creating advancement rules file.");
			writeAdvancement(dir);
			if (getTeamCount() > 0) {
				setProgress("Importing teams.");
				addTeamsToExistingTournament();
			} else {
				setProgress("Not loading any additional teams.");
			}
			// Challenge/levels picked in the empty-tournament dialog that have no ProbDiv yet get
			// one with the generic IC challenge, so they exist even without teams.
			if (etd != null) {
				for (Problem p : Problem.getEveryChallenge(true))
				{
					for (LevelInfo li : etd.getLevelsForProblem(p))
					{
						ProbDiv pd = ProbDiv.findProbDiv(p, li.toDivision());
						if (pd == null)
						{
							Problem ip = Problem.findProblem(Problem.GENERIC_IC_NAME);
							pd = new ProbDiv(p, ip, li.toDivision());
							setProgress("Creating empty challenge/level " + pd.toString()); 
						}
					}
				}
			}

			// A false result is logged but does not stop the restart from being armed.
			if (!ProbDiv.writeAllFiles(true, this))
				logger.logError("Writing modified Challenge Level files failed!");
			
			setProgress("Total " + ProbDiv.getTotalTeamCount() + " teams in current tournament.");

			restartTournament = true;
		} catch (Exception e) {
			logger.logError(e.toString());
			e.printStackTrace();
			restartTournament = false;
			dismiss.setText("Cancel");
			dismiss.setToolTipText("Wizard cancelling due to errors");
		}
		// Runs after both outcomes. dismiss is enabled so the user can leave the log pane, and
		// restartTournament decides whether leaving restarts the program.
		restartMessage = "Restarting the program in the modified tournament directory";
		restartSaveAll = false;
		dismiss.setEnabled(true);
		dismiss.setText("Continue");
		clip.setEnabled(true);
		save.setEnabled(true);
	}
	
	/**
	 * Builds a Team for each imported row and adds it to the matching ProbDiv. Rows are numbered
	 * from 1 in warnings, and any exception on a row skips only that row.
	 */
	private void addTeamsToExistingTournament()
	{
		int lineNumber = 0, numAdded = 0;
		
		// Column indexes must be resolved from the header before the per-row checks below read
		// them.
		TeamInfo.setImportInfo(teamHeader, columnMap);
		reinitColumnIndexes();
		
		for (String[] data : teamsToLoad)
		{
			try {
				lineNumber++;
				setProgress(null);

 				// Challenge, level and team number columns are required; a row too short to hold
 				// any of them is skipped.
 				if (challengeColumn == -1 || challengeColumn >= data.length)
				    throw new SkipLineException("Short line: Challenge column not in line.");
 				if (levelColumn == -1 || levelColumn >= data.length)
				    throw new SkipLineException("Short line: Level column not in line.");
 				if (teamNumColumn == -1 || teamNumColumn >= data.length)
				    throw new SkipLineException("Short line: Team Number column not in line.");

				int dataLen = data.length;
				// Optional columns give null when they are unmapped or lie past the end of a short
				// row.
				String school = (schoolColumn == -1 || schoolColumn >= data.length)
						? null : data[schoolColumn];
				String town = (townColumn == -1 || townColumn >= data.length)
						? null : data[townColumn];
				String status = (statusColumn == -1 || statusColumn >= data.length)
						? null : data[statusColumn];
				String manager = (managerColumn == -1 || managerColumn >= data.length)
						? null : data[managerColumn];
				String nickname = (nicknameColumn == -1 || nicknameColumn >= data.length)
						? null : data[nicknameColumn];

				boolean competitive = true;
				// A status that stringNMatch pairs with 'ignore' drops the row, and one it pairs
				// with 'no' marks the team non-competitive. Any other status, or a missing status
				// column, keeps the team competitive. Example: 'NO' lowercases to 'no', giving
				// competitive false.
				if (status != null)
				{
					if (StringUtils.stringNMatch(status.toLowerCase(), "ignore"))
						throw new SkipLineException("Ignoring team because the STATUS field is \"" + status + "\"");
					competitive = !StringUtils.stringNMatch(status.toLowerCase(), "no");
				}

				// Team number checks run before the challenge lookup, so a blank or invalid number
				// is reported as such.
				String id = TeamInfo.getTeamId(data);
				if (id.length() == 0)
					throw new SkipLineException("Blank team number");
				Passport pass = new Passport(id);
				if (pass.isInvalid())
					throw new SkipLineException("Invalid team number");
				
				Pair<Problem, LevelInfo> pair = getChalLev(data);
				if (pair.getFirst() == null)
					throw new SkipLineException("Challenge not found.");
				if (pair.getSecond() == null)
					throw new SkipLineException("Level not found.");
				
				// A challenge/level the tournament lacks gets a new ProbDiv using the generic IC
				// challenge.
				ProbDiv pd = ProbDiv.findProbDiv(pair.getFirst(), pair.getSecond().toDivision());
				if (pd == null) {
					Problem p = pair.getFirst();
					Problem ip = Problem.findProblem(Problem.GENERIC_IC_NAME);
					pd = new ProbDiv(p, ip, pair.getSecond().toDivision());
				}
				
				// Duplicates are detected by Passport within the same challenge/level only.
				if (pd.findTeam(pass) != null)
					throw new SkipLineException("Duplicate team number");
					
				pd.addTeam(new Team(pd, TeamInfo.getTeamId(data), school, town,
											  TeamInfo.getTcTime(data), TeamInfo.getIcTime(data),
											  competitive, manager, nickname));
				numAdded++;
			} catch (SkipLineException sle) {
				logger.logWarning("Line " + lineNumber + " skipped: " + sle.toString());
			} catch (Exception e) {
				logger.logWarning("Line " + lineNumber + " skipped: " + e.toString());
				e.printStackTrace();
			}
		}
		
		logger.logInfo("Added " + numAdded + " teams.");
	}
	
	/**
	 * Builds a new tournament in the chosen directory. It clears old files, writes the master,
	 * levels and advancement, then writes each challenge/level file from the team rows. Success
	 * arms a restart into this directory.
	 */
	private void createTournament()
	{   		
		openLog("New tournament", 3 + getTeamCount());
		File dir = getTournamentDir();
		logger.logInfo("Creating new tournament in " + dir.toString());
		setProgress("Removing any existing files from tournament directory.");
		clearDirectory(dir);
		try {
			setProgress("Creating tournament master file.");
			writeMaster(dir);
			setProgress("Creating level information file.");
			writeLevels(dir);
			setProgress("Creating advancement rules file.");
			writeAdvancement(dir);
			if (getTeamCount() > 0)
				setProgress("Importing teams.");
			else
				setProgress("Not loading any teams.");
			// Called on both branches; with an empty team list only the challenge/levels picked in
			// the dialog get files.
			writeChalLevData(dir);
			STeamList.resetWindowInfo();
			restartTournament = true;
		} catch (Exception e) {
			logger.logError(e.toString());
			e.printStackTrace();
			restartTournament = false;
			dismiss.setText("Cancel");
			dismiss.setToolTipText("Wizard cancelling due to errors");
		}
		restartMessage = "Restarting the program in the new tournament directory";
		restartSaveAll = false;
		// The restart target becomes the new directory instead of the current data directory.
		restartDirectory = dir;
		dismiss.setEnabled(true);
		clip.setEnabled(true);
		save.setEnabled(true);
	}
	
	/**
	 * Copies the Tournament Information values (properties named name.*) into currMaster and adds
	 * remote identifiers when RemoteData is initialised. It then adds the colour and result page
	 * settings and writes Tournament.ditf. setMasterData must have been called first, and the
	 * casts require those properties to hold Integer and Time values.
	 */
	public void writeMaster(File dir) throws Exception
	{
		RemoteData rd = new RemoteData();
		
		// Create master data record
		currMaster.setTitle        (getStringProperty("name.name"));
		currMaster.setLocation     (getStringProperty("name.location"));
		currMaster.setNumDays      ((Integer)getProperty("name.numDays"));
		currMaster.setStartDate    ((Time)getProperty("name.startDate"));
		currMaster.setStartTime    ((Time)getProperty("name.startTime"));
		currMaster.setEndTime      ((Time)getProperty("name.endTime"));
		currMaster.setDefaultScoreEntryMode((Integer)getProperty("name.entryMode"));
		// With the preference off the type is UNSPECIFIED. With it on, the stored property text
		// must name a TournamentType constant, or Enum.valueOf throws.
		if (Prefs.getBooleanProperty(PrefName.REQUIRE_TOURNAMENT_TYPE))
			currMaster.setTournamentType(Enum.valueOf(Master.TournamentType.class, String.valueOf(getProperty("name.tournamentType"))));
		else
			currMaster.setTournamentType(Master.TournamentType.UNSPECIFIED);
		if (rd.isInitialized())
		{
			// An empty affiliate ID or a null tournament ID keeps whatever the master already
			// holds.
			if (rd.getAffiliateId().length() > 0)
				currMaster.setAffiliateId(rd.getAffiliateId());
			if (rd.getTournamentId() != null)
				currMaster.setTournamentId(rd.getTournamentId());
		}
		
		tourColors.repopulateMaster(currMaster);
		tourResults.repopulateMaster(currMaster);
		
		// Save it off
		currMaster.writeTournament(new File(dir, "Tournament.ditf"));
	}
	
	/**
	 * Level lookup filled by writeLevels and read by getChalLev. Keys are fixName forms of long
	 * names, abbreviations and unambiguous first letters.
	 */
	private Map<String, LevelInfo> liMap = new HashMap<String, LevelInfo>();
	private Map<String, LevelInfo> liLetterMap = new HashMap<String, LevelInfo>();
	
	/**
	 * Resets Division to the wizard's levels, fills liMap, then writes Levels.xml. It must run
	 * before writeChalLevData, whose level lookups read liMap.
	 */
	private void writeLevels(File dir) throws Exception
	{
		Division.reinit();
		Division.resetLevelInfo(levels);
		
		Set<String> letterDups = new HashSet<String>();
		
		for (LevelInfo li : levels)
		{
			liMap.put(Utils.fixName(li.getLongName()), li);
			String abbr = Utils.fixName(li.getAbbr());
			if (abbr.length() > 0)
				liMap.put(abbr, li);
			
			// A first letter is added only when its key is unused. A letter met twice is noted and
			// removed after the loop, so no single letter maps to two levels. Example:
			// abbreviations 'Ab' and 'Ac' both give 'A', so neither level can be found by 'A'.
			abbr = Utils.fixName(String.valueOf(li.getAbbr().charAt(0)));
			if (liMap.get(abbr) != null)
				letterDups.add(abbr);
			else
				liMap.put(abbr, li);
		}
		
		for (String letter : letterDups)
			liMap.remove(letter);
		
		Division.writeFile(new File(dir, "Levels.xml"));
	}
	
	/**
	 * Resets Advancement and sets the method and place flag. Each rule's key is then resolved to
	 * the object that method needs, and the parsed rule is stored. An unknown key throws
	 * RuntimeException, which the caller's try turns into a logged error and a disarmed restart.
	 */
	private void writeAdvancement(File dir) throws Exception
	{
        Advancement.resetAdvancement();

        Advancement.setBy(advanceBy);
        Advancement.setAdvanceByPlace(advanceByPlace);
        switch (advanceBy)
        {
        case LEVEL: {
        	// Put the levels in a map
        	Map<String, LevelInfo> map = new HashMap<String, LevelInfo>();
        	for (LevelInfo li : levels)
        		map.put(li.getLongName(), li);
        	// Put the advancement rules...
        	for (Pair<String, String> rule : advanceRules)
        	{
        		LevelInfo li = map.get(rule.getFirst());
        		if (li == null)
        			throw new RuntimeException("Illegal LevelInfo name: " + rule.getFirst());
        		Advancement.setTeamsToGoOn(li, Advancement.parseAdvancement(rule.getSecond()));
        	}
        	break; }
        // Keys are challenge display names.
        case CHALLENGE:
        	for (Pair<String, String> rule : advanceRules)
        	{
        		Problem p = Problem.findProblemByDisplayName(rule.getFirst());
        		if (p == null)
        			throw new RuntimeException("Illegal Problem name: " + rule.getFirst());
        		Advancement.setTeamsToGoOn(p, Advancement.parseAdvancement(rule.getSecond()));
        	}
        	break;
        case CHAL_LEV:
        	for (Pair<String, String> rule : advanceRules)
        	{
        		// Keys are challenge/level strings decoded by parseChalLevKey; null means no
        		// match.
        		Pair<Problem, LevelInfo> pair = Advancement.parseChalLevKey(rule.getFirst());
        		if (pair == null)
        			throw new RuntimeException("Illegal Challenge / Level: " + rule.getFirst());
        		Advancement.setTeamsToGoOn(pair, Advancement.parseAdvancement(rule.getSecond()));
        	}
        	break;
        }
        
        Advancement.writeFile(dir.toString());
	}

	/**
	 * Header positions of imported columns; -1 means the column is not mapped.
	 */
	private int challengeColumn = -1;
	private int levelColumn = -1;
	private int tcTimeColumn = -1;
	private int icTimeColumn = -1;
	private int tcDayColumn = -1;
	private int icDayColumn = -1;
	private int managerColumn = -1;
	private int nicknameColumn = -1;
	private int teamNumColumn = -1;
	private int schoolColumn = -1;
	private int townColumn = -1;
	private int statusColumn = -1;
	
	/**
	 * Records the header position of each CommonField found through columnMap. If two columns map
	 * to the same field, the later one wins; fields not found keep their previous value.
	 */
	private void reinitColumnIndexes()
	{
		for (int i = 0; i < teamHeader.size(); ++i) {
			String h = teamHeader.get(i);
			CommonField field = columnMap.get(h);
			if (field != null)
				if (field.equals(CommonField.T_CHALLENGE))
					challengeColumn = i;
				else if (field.equals(CommonField.LEVEL))
					levelColumn = i;
				else if (field.equals(CommonField.TC_TIME))
					tcTimeColumn = i;
				else if (field.equals(CommonField.IC_TIME))
					icTimeColumn = i;
				else if (field.equals(CommonField.TC_DAY))
					tcDayColumn = i;
				else if (field.equals(CommonField.IC_DAY))
					icDayColumn = i;
				else if (field.equals(CommonField.MANAGER))
					managerColumn = i;
				else if (field.equals(CommonField.NICKNAME))
					nicknameColumn = i;
				else if (field.equals(CommonField.TEAM_NUM))
					teamNumColumn = i;
				else if (field.equals(CommonField.SCHOOL))
					schoolColumn = i;
				else if (field.equals(CommonField.TOWN))
					townColumn = i;
				else if (field.equals(CommonField.STATUS))
					statusColumn = i;
		}
	}
	
	/**
	 * Cache of level texts resolved by partial matching in getChalLev, created on first use.
	 */
	Map<String, LevelInfo> levelAbbreviations = null;
	
	/**
	 * Resolves a row's challenge and level. The challenge must map exactly through challengeMap.
	 * The level is tried in liMap, then in the cache, then against every level's lowercased long
	 * name. Exactly one match is cached and used; two matches skip the row as ambiguous, and none
	 * skips it as unmapped.
	 */
	private Pair<Problem, LevelInfo> getChalLev(String[] data) throws SkipLineException
	{
		Problem p = null;
		LevelInfo li = null;
		
		int len = Math.min(data.length, teamHeader.size());
		
		// writeChalLevData does not call reinitColumnIndexes itself, so indexes are resolved here
		// when needed. A column that is still missing throws an Error, which the per-row catch
		// blocks for Exception do not catch.
		if ((challengeColumn == -1 || levelColumn == -1))
			reinitColumnIndexes();
		
		if (challengeColumn == -1 || levelColumn == -1)
			throw new Error("Column indexes did not set up.");

		p = challengeMap.get(Utils.fixName(data[challengeColumn]));
		if (p == null)
			throw new SkipLineException("No mapping for challenge \"" + data[challengeColumn] + "\"");
		
		String levelName = Utils.fixName(data[levelColumn]);
		li = liMap.get(levelName);
		if (li == null) {
			if (levelAbbreviations == null)
				levelAbbreviations = new HashMap<String, LevelInfo>();
			li = levelAbbreviations.get(levelName);
		}
		
		boolean found = false;
		String matchName = null;
		if (li == null) {
			// The loop keeps going after the first match only to detect a second one. Example: if
			// two long names both match the text, the row is skipped and both names are reported.
			for (LevelInfo tli : levels) {
				if (StringUtils.stringNMatch(tli.getLongName().toLowerCase(), levelName)) {
					if (!found) {
						found = true;
						matchName = tli.getLongName();
						li = tli;
					} else {
						throw new SkipLineException("The Level abbreviation \"" + data[levelColumn] + "\" is ambiguous: matches \"" + matchName + "\" and \"" + tli.getLongName() + "\".");
					}
				}
			}
			if (found)
				levelAbbreviations.put(levelName, li);
		}
		
		if (li == null) {
			throw new SkipLineException("No mapping for level \"" + data[levelColumn] + "\"");
		}
		
		return new Pair<Problem, LevelInfo>(p, li);
	}
	
	/**
	 * Uses only liMap and challengeMap; either half of the returned pair may be null, and no row
	 * is skipped here.
	 */
	private Pair<Problem, LevelInfo> getChalLev(TeamInfo ti) throws SkipLineException
	{
		Problem p = null;
		LevelInfo li = null;
		
		p = challengeMap.get(Utils.fixName(String.valueOf(ti.getObject(CommonField.T_CHALLENGE))));
		li = liMap.get(Utils.fixName(String.valueOf(ti.getObject(CommonField.LEVEL))));
		
		return new Pair<Problem, LevelInfo>(p, li);
	}
	
	// Writes the teams into the appropriate XML files
	private void writeChalLevData(File dir) throws Exception
	{
		Set<String> foundIds = new HashSet<String>();
		Map<Pair<Problem, LevelInfo>, List<Tag> > map = new HashMap<Pair<Problem, LevelInfo>, List<Tag>>();

		// Resets the shared master data to currMaster before TeamInfo builds tags from rows.
		Master.resetMasterData(currMaster);
		
		TeamInfo.setImportInfo(teamHeader, columnMap);

		int lineNumber = 0;
		List<String> errs = new ArrayList<String>();
		for (String[] data : teamsToLoad)
		{   				
			try {
				lineNumber++;
				setProgress(null);
				
				Pair<Problem, LevelInfo> pair = getChalLev(data);
				
                String id = TeamInfo.getTeamId(data);
                if (id.length() == 0)
                    throw new SkipLineException("Blank team number");
                Passport p = new Passport(id);
                if (p.isInvalid())
                    throw new SkipLineException("Invalid team number");
                // Duplicates are checked on this combined key, which includes the challenge/level,
                // rather than on the bare number.
                id = TeamInfo.createUniqueKey(pair, p.toString());
            
				// A group's list is created the first time its challenge/level appears and is
				// seeded with a copy of any appraiser tags, so appraisers come before teams. The
				// list is stored before the row is checked further, so a rejected row can still
				// leave its group in the map.
				List<Tag> list = map.get(pair);
				if (list == null)
				{
					if (appraisersToLoad != null && appraisersToLoad.containsKey(pair))
						list = new ArrayList<Tag>(appraisersToLoad.get(pair)); 
					else
						list = new ArrayList<Tag>();
					map.put(pair, list);
				}
				
				errs.clear();
				Tag tag = TeamInfo.createTag(data, errs);
				// Every createTag error is logged and the row is dropped. continue skips the
				// duplicate check, so a rejected row does not reserve its team number.
				if (errs.size() > 0) {
					for (String err : errs)
						logger.logWarning("Line " + lineNumber + " skipped: " + err);
					continue;
				}
				
				if (foundIds.contains(id))
					throw new SkipLineException("Duplicate team number");
				foundIds.add(id);
				
				list.add(tag);
				
			} catch (SkipLineException sle) {
				logger.logWarning("Line " + lineNumber + " skipped: " + sle.toString());
			} catch (Exception e) {
				logger.logWarning("Line " + lineNumber + " skipped: " + e.toString());
				e.printStackTrace();
			}
		}
		
		int importedTeamCount = 0;
		int importedAppraiserCount = 0;
		
		// Only challenge/levels picked in the dialog that have no group yet are added, as empty
		// lists that are only read afterwards.
		if (etd != null)
		{
			for (Problem p : Problem.getEveryChallenge(true))
			{
				for (LevelInfo li : etd.getLevelsForProblem(p))
				{
					Pair<Problem, LevelInfo> pair = new Pair<Problem, LevelInfo>(p, li);
					if (map.get(pair) == null) // challenge/level wasn't in team list
						map.put(pair, Collections.<Tag>emptyList()); // give them an empty tag list to cause a file to be written
				}
			}
		}
		
		for (Pair<Problem, LevelInfo> pair : map.keySet())
		{
			List<Tag> list = map.get(pair);
			
			// Skip empty challenge/levels unless they were picked in the empty tournament dialog
			if (list.size() == 0 && etd == null)
				continue;
			
			// Use the imported IC problem where one was assigned
			Problem icProblem = Problem.findProblem(Problem.GENERIC_IC_NAME);
			// Same key shape, challenge code and level abbreviation, that loadAppraisersFromDIHQ
			// uses for IC lookups.
			Pair<String, String> icPair = new Pair<String, String>(pair.getFirst().getCode(), pair.getSecond().getAbbr());
			if (icProblems != null && icProblems.containsKey(icPair)) {
				icProblem = icProblems.get(icPair);
			}
				
			Tag tag = ProbDiv.createTag(pair.getFirst(), pair.getSecond(), list, icProblem);

			File file = new File(dir, ProbDiv.getBaseFileName(pair.getFirst(), pair.getSecond()) + ".xml");

			// Counts go by tag name, so tags other than 'team' and 'AppraiserInfo' are written but
			// not counted.
			int teamCount = 0;
			int appraiserCount = 0;
			for (Tag t : list)
			{
				if (t.getTag().equals("team"))
					teamCount++;
				if (t.getTag().equals("AppraiserInfo"))
					appraiserCount++;
			}
			logger.logInfo("Writing " + teamCount + " teams and " + appraiserCount + " appraisers to " + file);
			
			importedTeamCount += teamCount;
			importedAppraiserCount += appraiserCount;

			// Each file is written and closed before the next group is handled.
			XMLData xmlData = new XMLData(file);
			xmlData.setMainTag(tag);
			xmlData.writeFile();
			xmlData.close();
		}

		logger.logInfo("Total " + importedTeamCount + " teams in tournament.");
		logger.logInfo("Total " + importedAppraiserCount + " appraisers in tournament.");
	}
	
	/**
	 * Fills the wizard from DIHQ. The tournament fields become the name.* properties that
	 * writeMaster later reads. Teams, advancement, IC challenges and appraisers then load in that
	 * order, because advancement reads the levels and appraisers read probLevelSet and icProblems
	 * from the earlier steps. A negative count from any loader, a cancel, or any exception returns
	 * false.
	 */
	private boolean loadFromDIHQ() {
		
		MasterData master = Master.getMasterData();
		RemoteData rd = new RemoteData();
		
		try {
			Map<String, String> tournamentData = rd.getTournamentData();
			String name = tournamentData.get("name");
			String location = tournamentData.get("location");
			int days = Integer.valueOf(tournamentData.get("days"));
			// Only the text before the first space of event_date is parsed, using the yyyy-MM-dd
			// pattern.
			String[] startDateParts = tournamentData.get("event_date").split(" ");
			SimpleDateFormat startDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate = startDateFormat.parse(startDateParts[0]);
			Time startDateTime = new Time(startDate);
			// Start and end times are fixed values, not DIHQ data.
			Time startTime = Time.parse("0700");
			Time endTime = Time.parse("1900");
			// The entry mode is taken from the current master's default.
			int entryMode = Integer.valueOf(master.getDefaultScoreEntryMode());
			
			setProperty("name.name", name);
			setProperty("name.location", location);
			setProperty("name.numDays", days);
			setProperty("name.startDate", startDateTime);
			setProperty("name.startTime", startTime);
			setProperty("name.endTime", endTime);
			setProperty("name.entryMode", entryMode);
			
			int teamCount = loadTeamsFromDIHQ(rd);
			if (teamCount < 0)
				return false;
			int advancementRulesCount = loadAdvancementFromDIHQ(rd);
			if (advancementRulesCount < 0)
				return false;
			int ICChallengesCount = loadICProblemsFromDIHQ(rd);
			if (ICChallengesCount < 0)
				return false;
			int appraisersCount = loadAppraisersFromDIHQ(rd);
			if (appraisersCount < 0)
				return false;

			// Opened here so the import summary is logged; createTournament's later openLog call
			// then returns early and keeps this maximum.
			openLog("New tournament", 7 + getTeamCount());
			setProgress("Imported Tournament information from DIHQ.");
			setProgress("Imported " + teamCount + " teams from DIHQ.");
			setProgress("Imported " + advancementRulesCount + " advancement rules from DIHQ.");
			setProgress("Imported " + ICChallengesCount + " IC challenge assignments from DIHQ.");
			setProgress("Imported " + appraisersCount + " appraisers and their assignments from DIHQ."); 

			return true;
			
		} catch(OperationCancelledException oce) {
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Converts DIHQ's method name and raw rules into advanceRules entries in the key form
	 * writeAdvancement expects. Raw rules are keyed by level code, challenge letter or
	 * 'letter-level'. Returns the rule count, which may be zero, or -1 after showing an error. Any
	 * exception, including an unknown method name, ends in the error dialog.
	 */
	private int loadAdvancementFromDIHQ(RemoteData rd) {
		try {
			advanceBy = Enum.valueOf(Advancement.By.class, rd.getAdvanceBy());
			advanceByPlace = rd.getAdvanceByPlace();
			Map<String, String> advanceRulesRaw = rd.getAdvancementRules();
			advanceRules = new ArrayList<Pair<String, String>>();
			switch (advanceBy) {
				case LEVEL:
					for (LevelInfo li : levels) {
						// DIHQ may send in either the full level abbreviation or 
						// the two character level abbreviation; detect both
						String levelCode = li.getAbbr();
						// Abbreviations need at least two characters; a shorter one throws and is
						// reported by the catch.
						String levelCode2 = li.getAbbr().substring(0, 2);
						// break leaves the level loop, so levels after the first whose
						// abbreviation starts with RS get no rule.
						if (levelCode2.equals("RS"))
							break; // stop at the first restricted scoring level
						String levelName = levelCode;
						Division d = Division.findDivision(levelCode);
						if (d != null)
							levelName = d.getLongName();
						String rule = advanceRulesRaw.get(levelCode);
						if (rule == null)
							rule = advanceRulesRaw.get(levelCode2); // fall back to the two character abbreviation
						// A missing rule still adds an entry with null rule text. Example: a level
						// abbreviated 'XYZ' is looked up as 'XYZ', then as 'XY'.
						advanceRules.add(new Pair(levelName, rule));
					}
					break;
				case CHALLENGE:
					// Perform initial check to see if any of the challenges use specific rules for some of their splits
					for (String key : advanceRulesRaw.keySet()) {
						// Example: key 'A-2' is compared with key 'A'; a missing 'A' or a
						// different rule aborts the import.
						if (key.contains("-")) {
							String[] keyParts = key.split("-");
							String primaryChallengeLetter = keyParts[0];
							if (advanceRulesRaw.containsKey(primaryChallengeLetter) && advanceRulesRaw.get(key).equals(advanceRulesRaw.get(primaryChallengeLetter)))
								continue; // split uses the same rule as its challenge
							MessageUtils.showError(
								new Frame(),
								"This tournament appears to use different advancement rules for 1 or more splits within the same challenge.  The Classic Scoring Program does not support this scenario with the 'Challenge' Advancement Method." +
									"\n\nBelow are potential workaround options:" +
									"\n- In the DI Resource Area, use the same advancement rules for all splits for a specific challenge, or" +
									"\n- Use the Web Scoring Program instead of the Classic Scoring Program, or" +
									"\n- Switch to the 'Challenge-Level' Advancement Method within the DI Resource Area and attempt your import again."
							);
							return -1; // Error and cancel import
						}
					}
					for (Problem p : Problem.getAllProblems()) {
						String challengeLetter = p.getCode();
						// The challenge with code P is keyed as PO in DIHQ data, matching the PO
						// to P conversion in loadTeamsFromDIHQ.
						if (challengeLetter.equals("P"))
							challengeLetter = "PO";
						String challengeShortName = p.getDisplayName();
						String rule = advanceRulesRaw.get(challengeLetter);
						advanceRules.add(new Pair(challengeShortName, rule));
					}
					break;
				case CHAL_LEV:
					for (Problem p : Problem.getAllProblems()) {
						// DIHQ may send in either the full level abbreviation or 
						// the two character level abbreviation; detect both
						String challengeLetter = p.getCode();
						if (challengeLetter.equals("P"))
							challengeLetter = "PO";
						String challengeShortName = p.getDisplayName();
						for (LevelInfo li : levels) {
							String levelCode = li.getAbbr();
							String levelCode2 = li.getAbbr().substring(0, 2);
							if (levelCode2.equals("RS"))
								continue; // skip restricted scoring levels
							// Example: challenge code P at level 'XYZ' looks up 'PO-XYZ', then
							// 'PO-XY'.
							String key = challengeLetter + "-" + levelCode;
							String rule = advanceRulesRaw.get(key);
							if (rule == null) { // fall back to the two character abbreviation
								key = challengeLetter + "-" + levelCode2;
								rule = advanceRulesRaw.get(key);
							}
							// The key is display name, ' / ', full abbreviation; writeAdvancement
							// later hands it to Advancement.parseChalLevKey.
							String arKey = challengeShortName + " / " + levelCode;
							advanceRules.add(new Pair(arKey, rule));
						}
					}
					break;
			}
			return advanceRules.size();
			
		} catch(Exception e) {
			MessageUtils.showError(
				new Frame(),
				"Error retrieving advancement data:" + "\n\n" +
						e.getMessage() +  "\n\nImport cancelled."
			);
			return -1;
		}
	}

	/**
	 * Turns DIHQ team records into the header, column map and row arrays a file import would give,
	 * so writeChalLevData and TeamInfo can process them. It also rebuilds levels from the defaults
	 * plus any new level codes, the challenge map, and probLevelSet for the appraiser step.
	 * Returns the row count, or -1 after telling the user why.
	 */
	private int loadTeamsFromDIHQ(RemoteData rd) {
		// Reads the day count loadFromDIHQ just stored; it decides both the validation and the row
		// layout.
		int numDays = (Integer) getProperty("name.numDays");
		
		ArrayList<Map<String, Object>> teamData = null;
		try {
			teamData = rd.getTeamData();
		} catch(Exception e) {
			MessageUtils.showError(
				new Frame(),
				"Error retrieving team data:" + "\n\n" +
						e.getMessage() +  "\n\nImport cancelled."
			);
		}
		// After a fetch error, this message is shown too, following the error dialog above.
		if (teamData == null) {
			MessageUtils.showInformation("No team data was found at DIHQ for this tournament.");
			return -1;
		}

		// With more than one day, every team needs both days. The first team missing one aborts
		// the import and resets the fetched team data.
		if (numDays > 1) {
			// Multi-day tournaments need the tc/ic days for every team
			for (Map<String, Object> team : teamData) {
				if (team.get("tc_day") == null || team.get("ic_day") == null) {
					MessageUtils.showError(
						new Frame(),
						"This appears to be a multi-day tournament but the TC Day and/or IC Day data is missing for at least one team (#" + team.get("di_no") + ") in the DI Resource Area.  Add TC Day and IC Day data for all teams in the DI Resource Area or modify the number of days for this tournament to 1 day on the previous 'Tournament Information' screen."
					);
					rd.resetTeamData();
					return -1;
				}
			}
		}
		
		// Round up the team data so it can be consumed by the code that ships off the team data
		// to the internal team list
		columnMap = new HashMap<String, CommonField>();
		columnMap.put("Challenge", CommonField.T_CHALLENGE);
		columnMap.put("Level", CommonField.LEVEL);
		columnMap.put("TeamNum", CommonField.TEAM_NUM);
		columnMap.put("MembershipName", CommonField.SCHOOL);
		columnMap.put("TeamName", CommonField.NICKNAME);
		columnMap.put("Manager", CommonField.MANAGER);
		columnMap.put("Town", CommonField.TOWN);
		columnMap.put("TCDay", CommonField.TC_DAY);
		columnMap.put("TCTime", CommonField.TC_TIME);
		columnMap.put("ICDay", CommonField.IC_DAY);
		columnMap.put("ICTime", CommonField.IC_TIME);
		columnMap.put("Competitive", CommonField.STATUS);
		teamHeader = new ArrayList<String>();
		teamHeader.add("Challenge");
		teamHeader.add("Level");
		teamHeader.add("TeamNum");
		teamHeader.add("MembershipName");
		teamHeader.add("TeamName");
		teamHeader.add("Manager");
		teamHeader.add("Town");
		// Single-day rows have 10 columns and multi-day rows 12; the row arrays below are sized to
		// match.
		if (numDays > 1) {
			teamHeader.add("TCDay");
			teamHeader.add("TCTime");
			teamHeader.add("ICDay");
			teamHeader.add("ICTime");
		} else {
			teamHeader.add("TCTime");
			teamHeader.add("ICTime");
		}
		teamHeader.add("Competitive");
		HashMap<String, LevelInfo> definedLevels = new HashMap<String, LevelInfo>();
		levels = new ArrayList<LevelInfo>(LevelInfo.getDefaultLevels());
		teamsToLoad = new ArrayList<String[]>();
		challengeMap = new HashMap<String, Problem>();
		probLevelSet = new HashSet<Pair<Problem, LevelInfo>>();

		for (LevelInfo li : levels)
			definedLevels.put(li.getAbbr(), li);

		for (Map<String, Object> team : teamData) {
			// Skip restricted scoring teams
			if (team.get("letter").equals("RS"))
				continue;
			String[] teamInfo = null; if (numDays > 1) teamInfo = new String[12]; else teamInfo = new String[10];
			String challengeCode = (String)team.get("letter");
			if (team.get("letter").equals("PO"))
				challengeCode = "P"; // DIHQ sends the P challenge as PO
			Problem p = Problem.findCode(challengeCode);
			if (!challengeMap.containsKey(challengeCode))
				challengeMap.put(challengeCode.toLowerCase(), p);
			// A team with an empty level aborts the whole import.
			if (((String)team.get("sp_level")).length() < 1) {
				Utils.showErrorMessage("Missing level for team " + team.get("di_no") + ".\nImport cancelled.\nAdd a level for this team and try again.");
				return -1; 
			}
			String levelCode = (String)team.get("sp_level");
			LevelInfo level;
			// An unknown level code becomes a new level. Its name comes from Division when
			// Division knows the code, or is the code itself, and the code's first letter,
			// uppercased, is passed as the third argument.
			if (!definedLevels.containsKey(levelCode)) {
				String levelName = levelCode;
				Division d = Division.findDivision(levelCode);
				if (d != null)
					levelName = d.getLongName();
				level = new LevelInfo(levelName, levelCode, levelCode.substring(0, 1).toUpperCase());
				levels.add(level);
				definedLevels.put(levelCode, level);
			} else
				level = definedLevels.get(levelCode);
			Pair<Problem, LevelInfo> pair = new Pair<Problem, LevelInfo> (p, level);
			if (!probLevelSet.contains(pair))
				probLevelSet.add(pair);
			// Fill order must follow teamHeader. Example single-day row: challenge, level, number,
			// membership name, team name, managers, location, TC time, IC time, competitive.
			teamInfo[0] = challengeCode;
			teamInfo[1] = (String)team.get("sp_level");
			teamInfo[2] = (String)team.get("di_no");
			teamInfo[3] = (String)team.get("org");
			teamInfo[4] = (String)team.get("team_name");
			teamInfo[5] = (String)team.get("managers");
			teamInfo[6] = (String)team.get("location");
			if (numDays > 1) {
				// Day values arrive as Long and are stored as text.
				long tcDay = (Long)team.get("tc_day");
				teamInfo[7] = String.valueOf(tcDay);
				teamInfo[8] = (String)team.get("tc_time");
				long icDay = (Long)team.get("ic_day");
				teamInfo[9] = String.valueOf(icDay);
				teamInfo[10] = (String)team.get("ic_time");
				teamInfo[11] = (String)team.get("competitive");
			} else {
				teamInfo[7] = (String)team.get("tc_time");
				teamInfo[8] = (String)team.get("ic_time");
				teamInfo[9] = (String)team.get("competitive");
			}
			teamsToLoad.add(teamInfo);
		}

		return teamsToLoad.size();
	}

	/**
	 * Replaces icProblems with DIHQ's assignments, keyed by challenge code and level abbreviation.
	 * Any exception returns -1 without a message here. A count of zero does not stop the import.
	 */
	private int loadICProblemsFromDIHQ(RemoteData rd) {
		icProblems = new HashMap<Pair<String, String>, Problem>();
		try {
			icProblems = rd.getICProblems(false);
		} catch (RestClientHTTPException rce) {
			return -1;
		} catch (OperationCancelledException oce) {
			return -1;
		} catch (Exception e) {
			e.printStackTrace(); // everything else just cancel the import
			return -1;
		}
		return icProblems.size();
	}

	/**
	 * For each challenge/level in probLevelSet, finds or creates its ProbDiv, adds the matching
	 * DIHQ appraisers, and stores their tags in appraisersToLoad for writeChalLevData. Missing IC
	 * challenges and appraisers without scoring items are reported once at the end but do not stop
	 * the import. Returns the appraiser count, or -1 when the fetch fails or returns null.
	 */
	private int loadAppraisersFromDIHQ(RemoteData rd) {
		ArrayList<Map<String, String>> allDIHQAppraisers = null;
		ArrayList<String> noAppraiserAssignments = new ArrayList<String>();
		
		// Pull in all DIHQ appraisers at once, grouped by challenge:level
		try {
			if ((allDIHQAppraisers = rd.getAppraisers()) == null) {
				MessageUtils.showInformation("No appraisers were found at DIHQ for this tournament.");
				return -1;
			}
		} catch (RestClientHTTPException rce) {
			return -1;
		} catch (OperationCancelledException oce) {
			return -1;
		} catch (Exception e) {
			e.printStackTrace(); // everything else just cancel the import
			return -1;
		}
		Map<String, List<Map<String, String>>> allDIHQAppraisersMap = new HashMap<String, List<Map<String, String>>>();
		for (Map<String, String> DIHQAppraiser : allDIHQAppraisers) {
			// Grouping key is the first character of the letter, a colon and the level, so PO
			// records group under P, matching Problem codes. Example: letter 'PO' and level 'XY'
			// give key 'P:XY'.
			String key = DIHQAppraiser.get("letter").substring(0,1) + ":" + DIHQAppraiser.get("sp_level");
			if (!allDIHQAppraisersMap.containsKey(key))
				allDIHQAppraisersMap.put(key,  new ArrayList<Map<String, String>>());
			allDIHQAppraisersMap.get(key).add(DIHQAppraiser);
		}
		
		appraisersToLoad = new HashMap<Pair<Problem, LevelInfo>, List<Tag>>();
		int appraisersCount = 0;
		
		ArrayList<String> missingICs = new ArrayList<String>();
		
		// Grab assigned appraisers for each challenge/level combo
		for (Pair<Problem, LevelInfo> pair : probLevelSet) {
			
			Problem p = pair.getFirst();
			LevelInfo li = pair.getSecond();
			
			// Build a blank shell challenge/level to hold the appraisers information
			ProbDiv pd = ProbDiv.findProbDiv(p, li.toDivision());
			// Without an existing ProbDiv, one is made with the IC challenge assigned by DIHQ, or
			// with the generic one when there is no assignment for this pair.
			if (pd == null) {
				Pair icPair = new Pair(p.getCode(), li.getAbbr());
				if (!icProblems.containsKey(icPair)) {
					missingICs.add(p.getCode() + ":" + li.getAbbr());
					pd = new ProbDiv(p, Problem.findProblem(Problem.GENERIC_IC_NAME), li.toDivision());
				} else {
					pd = new ProbDiv(p, icProblems.get(icPair), li.toDivision());
				}
			}

			ArrayList<Tag> pdAppraisers = new ArrayList<Tag>();
			// Sequence numbers count from 0 separately for each appraiser kind. Example: kinds tc,
			// ic, tc get 0, 0, 1.
			Map<String, Integer> seqCount = new HashMap<String, Integer>();
			seqCount.put("tc", 0);
			seqCount.put("ic", 0);
			
			String problemCode = p.getCode();
			String problemLevel = li.getAbbr();
			
			String key = problemCode + ":" + problemLevel;
			
			// Reset once per challenge/level, before its appraisers are added.
			AppraiserDIHQ.resetOtherDeductions();

			List<Map<String, String>> appraisers = allDIHQAppraisersMap.get(key);
			
 			if (appraisers != null) {
				for (Map<String, String> DIHQAppraiser : appraisers) {

					String appraiserKind = DIHQAppraiser.get("kind");
					
					Appraiser appr = AppraiserDIHQ.addAppraiser(pd, DIHQAppraiser, rd);
					
					if (appr.getScoringItems().size() == 0) {
						// Collected here and reported once after the loop
						noAppraiserAssignments.add(appr.getId() + " in " + pd.getName());
					}
					
					appr.setSequence(seqCount.get(appraiserKind));
					seqCount.put(appraiserKind, seqCount.get(appraiserKind) + 1);
					
					Tag apprTag = appr.createTag();
					pdAppraisers.add(apprTag);
					
					appraisersCount += 1;
				}
			}
			
			// Every pair gets an entry, possibly empty, so writeChalLevData can seed each group.
			appraisersToLoad.put(pair, pdAppraisers);

		}

		if (missingICs.size() > 0)
			MessageUtils.showError(
				new Frame(),
				"No IC challenge found for " + String.join(", ", missingICs)
			);
		
		if (noAppraiserAssignments.size() > 0) {
			String msg = "The following appraisers do not appear to have any score items assigned to them. If this was intentional, please change their role to 'noscore' in the DI Resource Area and reimport the tournament via the Tournament Wizard.\n\n   " + String.join("\n   ", noAppraiserAssignments);
			MessageUtils.showError(msg);
		}

		return appraisersCount;
	}
	
	/**
	 * The message is kept in its own field and returned by toString, which the 'Line N skipped'
	 * warnings print.
	 */
	public static class SkipLineException extends Exception
	{
		private String myMessage;
		public SkipLineException(String msg) { myMessage = msg; }
		public String toString() { return myMessage; }
	}
}
