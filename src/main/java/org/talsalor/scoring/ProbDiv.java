/*
 * Models one challenge/level pairing: its teams, its team-challenge and instant-challenge
 * appraisers, its lock and printed state, and the static registry of every registered instance
 * (probdivs and pdnames). Instances come from readProbDiv, which parses the XML file in two
 * readTeams passes. writeFile saves them through probdivToXML, holding the lockForWriting flag,
 * and skips the write while the level is locked. mergeSelective pulls appraisers, team details,
 * scores and deductions either from another tournament's copy or from a ProbDiv rebuilt by
 * importScoresFromDIHQ, asking through approveMergeChange and logging refusals into a shared
 * buffer. crossCheckScores compares against a check directory, and rank with score orders teams
 * and sets their advancement.
 */
package org.talsalor.scoring;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.swing.SwingUtilities;

import org.dalvibex.calc.CalcEntry;
import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Header;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.OneTimeDisplay;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.FileUtils;
import org.dalvibex.util.QuickSort;
import org.dalvibex.util.ValueParser;
import org.talsalor.Version;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.scores.ScoreDialog;
import org.talsalor.scoring.sync.Allow;
import org.talsalor.scoring.sync.DMSPerformanceTimer;
import org.talsalor.scoring.sync.IcTc;
import org.talsalor.scoring.sync.ImportScoresFromDIHQDialog;
import org.talsalor.scoring.sync.SyncIO;
import org.talsalor.scoring.sync.SyncPref;
import org.talsalor.scoring.teamlist.STeamList;

public class ProbDiv implements Comparable<ProbDiv> {

	/**
	 * The TC problem, IC problem and division identify this level; the file name, display names
	 * and registry key are all derived from problem and division.
	 */
	private Division division = null;
	private Problem problem = null;
	/**
	 * Not null after construction: the constructor throws an Error when given a null IC problem,
	 * and readTeams and regenerateWindowName read it without a null test.
	 */
	private Problem instantProblem = null;
	/**
	 * Both timestamps start as Time.noDisplay and go back to it through setNotPrinted whenever
	 * merged data changes; printed is also restored from the file's printed attribute.
	 */
	private Time printed = null;
	private Time exportedToEms = null;
	/**
	 * Incomplete-team counts as last stored by calcIncomplete; score(Problem) refuses to score
	 * while their sum is above zero. getLongTermInc and getInstantInc recount instead of reading
	 * these.
	 */
	private int longTermInc = 0;
	private int instantInc = 0;
	/**
	 * Latest TC and IC times over teams with an OK status, rebuilt by recalcTimes; Time.noDisplay
	 * when there are no teams or when some OK team has no displayable time.
	 */
	private Time lastLongTerm = null;
	private Time lastInstant = null;
	/**
	 * Indexed by the day-of-week number of each time, seven slots; recalcTimes nulls them and
	 * refills only the days that have a team, so getLastTc and getLastIc can return null.
	 */
	private Time[] lastTcByDay = new Time[7];
	private Time[] lastIcByDay = new Time[7];
	/**
	 * Teams in insertion order; teamHash mirrors them by Passport. addTeam, removeTeam, deleteTeam
	 * and setTeam update both, while resetTeam only re-keys the map.
	 */
	private List<Team> teams = null;
	private String name = null;
	private String shortName = null;
	private String windowName = null;
	private HashMap<Passport, Team> teamHash = new HashMap<Passport, Team>();
	/**
	 * Keyed by the upper-cased appraiser id, so ids that differ only in case collide; these maps
	 * drive the duplicate check in addAppraiserNoDups and the id matching in merge and
	 * cross-check.
	 */
	private HashMap<String, Appraiser> idMapTC = new HashMap<String, Appraiser>();
	private HashMap<String, Appraiser> idMapIC = new HashMap<String, Appraiser>();
    // icAppraiserHash and tcAppraiserHash each map an appraiser's hash key to the Appraiser
	private HashMap<Integer, Appraiser> icAppraiserHash = new HashMap<Integer, Appraiser>();
	private HashMap<Integer, Appraiser> tcAppraiserHash = new HashMap<Integer, Appraiser>();
  
	/**
	 * Lazily created cache from an integer label to its TC score item index, filled only by
	 * successful getLabelIndex lookups.
	 */
	private HashMap<Integer, Integer> labels = null;
	private int nextAppraiserSerialNumber = 0;
	/**
	 * Set by scanForIssue or setIssue; teamsWithIssue reads it without rescanning.
	 */
	private boolean teamWithIssue = false;
        
	/**
	 * When true, writeFile returns without writing unless forcingLockWrite is set; the value is
	 * also written out as the locked attribute.
	 */
	private boolean pdLocked = false;
	/**
	 * True only for the duration of the write inside setPdLocked, so the write that records the
	 * new lock state is not itself suppressed.
	 */
	private boolean forcingLockWrite = false;
	/**
	 * Ensures this level's name is added to lockedChals at most once while initializing.
	 */
	private boolean lockWarned = false;
	/**
	 * Set for unregistered (temporary) instances so warnLocked never shows the locked dialog for
	 * them.
	 */
	private boolean dontShowLockedDialogEphemeral = false;
	/**
	 * Result and done-flag for hasMultipleAffiliates; once checked, the answer is not recomputed,
	 * even if teams change.
	 */
	private boolean multipleAffiliates = false;
	private boolean checkedMultipleAffiliates = false;
	
	/**
	 * Set from the OneTimeDisplay dialog's result, so one "don't show again" choice silences
	 * warnLocked for every level for the rest of the run.
	 */
	private static boolean dontShowLockedDialog = false;
	/**
	 * Set once emitInitialLockedWarning has shown its warning, so that warning appears at most
	 * once.
	 */
	private static boolean dontShowInitialLockedDialog = false;
	/**
	 * True while readProbDiv(Problem, Division) loads a level; warnLocked then collects locked
	 * names into lockedChals instead of showing a dialog.
	 */
	private static boolean initializing = false;
	/**
	 * Set by warnLocked on any unlocked level; emitInitialLockedWarning uses it to choose between
	 * the "some levels locked" and "whole tournament locked" text.
	 */
	private static boolean unlockedLevelExists = false;
	/**
	 * Created by readProbDiv(Problem, Division); warnLocked during initialization and
	 * emitInitialLockedWarning dereference it, so that method must have run first.
	 */
	private static StringBuffer lockedChals = null;
        
	/**
	 * -1 means not set, and getScoreEntryMode then falls back to Master's default;
	 * setScoreEntryMode accepts only 1 and 2.
	 */
	private int scoreEntryMode = -1;
	/**
	 * Cached leaf count; 0 means not computed, so getLeafCount recomputes whenever it is 0.
	 */
	private int numLeafNodes = 0;
        
	// Cached indexes of the scaled CC, TC and IC score items (-1 until looked up)
	private int scaledCcIndex = -1;
	private int scaledTcIndex = -1;
	private int scaledIcIndex = -1;
        
	/**
	 * Created on demand by getScoreDialog; resetDialogs disposes and clears them, and
	 * updateAppraisers calls it on each appraiser change.
	 */
	private ScoreDialog icDialog = null;
	private ScoreDialog tcDialog = null;
        
	/**
	 * Write flag taken and released by lockForWriting; writeFile holds it only while building the
	 * XML tag.
	 */
	private boolean lockedForWriting = false;
	/**
	 * Lazy arrays of the appraiser maps' values; getAppraisers rebuilds them after
	 * updateAppraisers sets them to null.
	 */
	private Appraiser[] appraisersArrayTc = null;
	private Appraiser[] appraisersArrayIc = null;
	/**
	 * getSortedAppraisers sorts the array returned by getAppraisers in place, so once filled these
	 * refer to the same array objects as the unsorted caches.
	 */
	private Appraiser[] sortedAppraisersArrayTc = null;
	private Appraiser[] sortedAppraisersArrayIc = null;
        
	/**
	 * Cached result of calculateCheckDigits; writeFile sets it to null, and that is the only place
	 * it is cleared.
	 */
	private CRC32 crc = null;

	/**
	 * Built on first use by getLevelInfo; setDivision clears it so the next call uses the new
	 * division.
	 */
	private LevelInfo levelInfo = null;
	/**
	 * Shared by all instances: the time of the last forced appraiser refresh and the minimum gap
	 * between forced refreshes, 9 * 60 * 1000 = 540000 ms.
	 */
	private static long DMSAppraisersLastRefresh = 0;
	private static long DMSAppraisersRefreshDelay = 9 * 60 * 1000;
	/**
	 * Canonical path of the directory the current merge is reading. It is static, so
	 * mergeSelectiveCatch puts into its error text whichever merge ran last.
	 */
	private static String failedMergeDir = null;
        
	/**
	 * Inner exception thrown when the user picks Cancel in approveMergeChange. It copies
	 * mergeLogMessages when constructed, so the caller can still report the refusals logged before
	 * the cancel.
	 */
	public class MergeCancelledException extends Exception {
		
    	private static final long serialVersionUID = 1L;
    	private StringBuffer accumulatedMessages = new StringBuffer(mergeLogMessages);
   
    	public MergeCancelledException() {
    		super("Merge cancelled by user.");
    	}
    	public StringBuffer getAccumulatedMessages() {
    		return accumulatedMessages;
    	}
    }
    
	/**
	 * Thrown by mergeSelective when it gets neither a directory nor a ProbDiv to merge from.
	 */
	public class MergeDirectoryNotSetException extends Exception {
		private static final long serialVersionUID = 1L;

		public MergeDirectoryNotSetException(String msg) {
			super(msg);
		}
	}
	
	/**
	 * Thrown when this level has appraisers of the merged kind but the source has none and still
	 * has entered scores, which cannot be matched to appraisers.
	 */
	public class IncompatibleMergeTournamentException extends Exception {
		private static final long serialVersionUID = 1L;
		private String fname = null;
		private boolean isTC = true;
		
		public IncompatibleMergeTournamentException(String fname, boolean isTC) {
			this.fname = fname;
			this.isTC = isTC;
		}
		public String getFname() {
			return fname;
		}
		public boolean isTC() {
			return isTC;
		}
	}
	
	/**
	 * Thrown when the merge directory does not exist; the message is its canonical path.
	 */
	public class MergeDirectoryNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;

		public MergeDirectoryNotFoundException(String msg) {
			super(msg);
		}
	}
	/**
	 * Thrown when the source's score entry mode differs from the local one; the message is the
	 * source mode's name.
	 */
	public class MergeMismatchedModesException extends Exception {
		private static final long serialVersionUID = 1L;

		public MergeMismatchedModesException(String msg) {
			super(msg);
		}
	}
	/**
	 * Thrown when the source uses a different IC problem and the local one cannot be switched; the
	 * message is the source IC name.
	 */
	public class MergeMismatchedIcException extends Exception {
		private static final long serialVersionUID = 1L;
        
		public MergeMismatchedIcException(String msg) {
			super(msg);
		}
	}
	
	private ProbDiv() {
	}
	
	/**
	 * Builds and registers a level, the same as the four-argument constructor with real set to
	 * true.
	 */
	public ProbDiv(Problem p, Problem ip, Division d) {
		this(p, ip, d, true);
	}
	
	/**
	 * Sets all state first and validates ip afterwards, so p and d must be non-null even when the
	 * Error is thrown. With real true the instance is added to probdivs, keyed in pdnames by its
	 * file name, and the selector is told the list changed. With real false it stays out of the
	 * registry and its locked dialog is suppressed; readProbDiv builds its merge sources,
	 * cross-check copies and imports this way.
	 */
	public ProbDiv(Problem p, Problem ip, Division d, boolean real) {
		problem = p;
		instantProblem = ip;
		division = d;
		longTermInc = 0;
		instantInc = 0;
		printed = Time.noDisplay();
		exportedToEms = Time.noDisplay();
		lastLongTerm = Time.noDisplay();
		lastInstant = Time.noDisplay();
		teams = new ArrayList<Team>();
		name = createName(p, d);
		shortName = d.getName() + "/" + p.getDisplayName();
		if (ip == null) {
			throw new Error("null ip");
		}
        
		// Runs after problem, instantProblem and division are set, because the window name is
		// built from all three.
		regenerateWindowName();
		if (real) {
			probdivs.add(this);
			// The key is the file name: a problem displayed as X in level Y gives X_Y.xml, which
			// is what findProbDiv(String) looks up.
			pdnames.put(getProbDivName(), this);
			notifyPDListChanged();
		} else {
			dontShowLockedDialogEphemeral = true;
		}
	}
        
	private static void notifyPDListChanged() {
		PDSelector.pdListChanged();
	}
        
	/**
	 * True as soon as one team of one level has comments and either is flagged as an issue or
	 * allIssues is true; teams without comments never count.
	 */
	public static boolean anyIssues(boolean allIssues) {
		ProbDiv[] pd = getAllProbDivs();

		for (int i = 0; i < pd.length; i++) {
			Team[] team = pd[i].getAllTeams();

			for (int j = 0; j < team.length; j++) {
				Team t = team[j];

				if (t.hasComments()) {
					if (t.isIssue() || allIssues) {
						return true;
					}
				}
			}
		}
        
		return false;
	}
        
	/**
	 * Replaces the registry containers with empty ones; existing instances are not changed, but
	 * findProbDiv and getAllProbDivs no longer find them.
	 */
	public static void reinit() {
		probdivs = new ArrayList<ProbDiv>();
		pdnames = new HashMap<String, ProbDiv>();
	}
            
	/**
	 * Returns the current value, then increments: the first call gives 0, the next gives 1.
	 */
	public int getNextAppraiserSerialNumber() {
		return nextAppraiserSerialNumber++;
	}
        
	class DuplicateAppraiserException extends Exception {
		private static final long serialVersionUID = 1L;

		public DuplicateAppraiserException(String msg) {
			super(msg);
		}
	}
        
	/**
	 * Chooses the TC or IC maps from the appraiser's own kind, rejects an id already present in
	 * any letter case, then binds the appraiser to this level and stores it in both maps.
	 * updateAppraisers runs last to drop the cached arrays. It also empties every appraiser map
	 * when the entry mode is not 2, so in that mode the addition does not remain.
	 */
	public void addAppraiserNoDups(Appraiser j) throws DuplicateAppraiserException {
		HashMap<Integer, Appraiser> apprHash = tcAppraiserHash;
		HashMap<String, Appraiser> idHash = idMapTC;
                
		if (!j.isTcAppraiser()) {
			apprHash = icAppraiserHash;
			idHash = idMapIC;
		}
        
		// The check runs before any change, so a duplicate leaves the maps and the appraiser
		// untouched.
		if (idHash.get(j.getIdUC()) != null) {
			throw new DuplicateAppraiserException
                ((j.isTcAppraiser() ? "TC" : "IC") + " appraiser \"" + j.getId() +
                    "\" already exists in Challenge Level \"" + this.getName() + "\"");
		}
		j.setNewProbDiv(this);
		apprHash.put(j.getHashKey(), j);
		idHash.put(j.getIdUC(), j);
		updateAppraisers();
	}
        
	/**
	 * Reports a duplicate in an error dialog instead of throwing; returns whether the appraiser
	 * was stored.
	 */
	public boolean addAppraiser(Appraiser j) {
		try {
			addAppraiserNoDups(j);
			return true;
		} catch (DuplicateAppraiserException e) {
			MessageUtils.showError("Duplicate appraiser:", e.getMessage() + "\nSkipping this appraiser.");
			return false;
		}
	}
    
	/**
	 * Returns the live map, so changes made through it bypass the id maps and the cache
	 * invalidation in updateAppraisers.
	 */
	public final HashMap<Integer, Appraiser> getAppraiserHash(boolean isTc) {
		return (isTc ? tcAppraiserHash : icAppraiserHash);
	}
    
	private static final String getTcName(boolean isTc) {
		return (isTc ? "team challenge" : "instant challenge");
	}
	/**
	 * Linear scan over the cached appraiser array; the remote id is compared exactly, case
	 * included, and the first match or null is returned.
	 */
	public Appraiser findAppraiserByDIHQId(String DIHQId, boolean isTc) {
		Appraiser app;
		for (Appraiser appraiser : getAppraisers(isTc)) {
			app = appraiser;
			if (app.getDIHQId().equals(DIHQId)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * Upper-cases the id to match the keys written with getIdUC, so lookups ignore case. A found
	 * appraiser of the other kind means the maps are inconsistent, and the program shows the error
	 * and exits.
	 */
	public Appraiser findAppraiser(String id, boolean isTc) {
		String i = id.toUpperCase();
		Appraiser j = (isTc ? idMapTC.get(i) : idMapIC.get(i));
        
		if (j == null) {
			return j;
		}
		if (j.isTcAppraiser() != isTc) {
			Catcher.getInstance().showDialogAndExit(new Exception
                ("Mismatch: " + getTcName(j.isTcAppraiser()) + " appraiser found in " + getTcName(isTc) + " hashtable"));
		}
		return j;
	}
    
	/**
	 * The key must be present, because the kind check dereferences the result without a null test.
	 */
	public Appraiser getAppraiser(Integer key, boolean isTc) {
		HashMap<Integer, Appraiser> hash = getAppraiserHash(isTc);
		Appraiser j = hash.get(key);
        
		if (j.isTcAppraiser() != isTc) {
			Catcher.getInstance().showDialogAndExit(new Exception
                ("Mismatch: " + getTcName(j.isTcAppraiser()) + " appraiser found in " + getTcName(isTc) + " hashtable"));
		}
		return j;
	}
        
	/**
	 * On a cache miss, copies the map's values into a new array in HashMap iteration order,
	 * exiting on any appraiser of the wrong kind, and caches that array. The cached array itself
	 * is returned, so callers that sort it (getSortedAppraisers, probdivToXML) also reorder what
	 * later callers get.
	 */
	public Appraiser[] getAppraisers(boolean isTc) {
		Appraiser[] appraisers = (isTc ? appraisersArrayTc : appraisersArrayIc);
                
		if (appraisers == null) {
			HashMap<Integer, Appraiser> hash = getAppraiserHash(isTc);
			Iterator<Integer> iter = hash.keySet().iterator();
			int count = 0;
	            
			appraisers = new Appraiser[hash.size()];
			while (iter.hasNext()) {
				appraisers[count++] = hash.get(iter.next());
				if (appraisers[count - 1].isTcAppraiser() != isTc) {
					Catcher.getInstance().showDialogAndExit(new Exception
                        ("Mismatch: " + getTcName(appraisers[count - 1].isTcAppraiser()) + 
                            " appraiser found in " + getTcName(isTc) + " hashtable"));
				}
			}
			if (isTc) {
				appraisersArrayTc = appraisers;
			} else {
				appraisersArrayIc = appraisers;
			}
		}
		return appraisers;
	}
    
	/**
	 * Adds the first TC and the first IC check-digit value of every team into a long, then takes a
	 * CRC32 of that sum's decimal text. For two teams with values 10, 20, 30 and 40, the sum is
	 * 100 and the CRC covers the bytes of "100". The result stays cached until writeFile clears
	 * it, so team changes made after it was computed are not reflected before the next write.
	 */
	public CRC32 calculateCheckDigits() {
		if (crc == null) {
			long crcTotal = 0;
			for (Team t : teams) {
				crcTotal += t.calculateCheckDigits(true)[0].getValue();
				crcTotal += t.calculateCheckDigits(false)[0].getValue();
			}
			crc = new CRC32();

			crc.update(String.valueOf(crcTotal).getBytes());
		}
		return crc;
	}
    
	/**
	 * Sorts with Arrays.sort by the appraisers' natural order, in place on the cached unsorted
	 * array, and caches that same array as the sorted one.
	 */
	public Appraiser[] getSortedAppraisers(boolean isTc) {
		Appraiser[] appraisers = (isTc ? sortedAppraisersArrayTc : sortedAppraisersArrayIc);

		if (appraisers == null) {
			appraisers = getAppraisers(isTc);

			Arrays.sort(appraisers);
			if (isTc) {
				sortedAppraisersArrayTc = appraisers;
			} else {
				sortedAppraisersArrayIc = appraisers;
			}
		}
		return appraisers;
	}
    
	/**
	 * Counts the map directly, so the result is current even while the cached arrays are stale.
	 */
	public int getAppraiserCount(boolean isTC) {
		return getAppraiserHash(isTC).size();
	}
    
	/**
	 * Removes by hash key and upper-cased id from the maps of the given kind. updateAppraisers
	 * then drops the cached arrays, re-verifies team scores and disposes the score dialogs.
	 */
	public void removeAppraiser(Appraiser appraiser, boolean tc) {
		if (tc) {
			tcAppraiserHash.remove(appraiser.getHashKey());
			idMapTC.remove(appraiser.getIdUC());
		} else {
			icAppraiserHash.remove(appraiser.getHashKey());
			idMapIC.remove(appraiser.getIdUC());
    	}
    	updateAppraisers();
	}
	/**
	 * For an id already present, only the per-item scoring flags are reconciled: compareScoring
	 * fills notInThis and notInOther, and for each item where either is set, the existing
	 * appraiser's flag is set to notInThis for that item. An unknown id is added with a sequence
	 * equal to the current count, so the first one added gets 0. Returns whether anything changed.
	 */
	public boolean replaceAppraiser(Appraiser app, boolean tc) {
		boolean rc = false;

		HashMap<String, Appraiser> idHash = idMapTC;
		if (!tc) {
			idHash = idMapIC;
		}
		if (idHash.get(app.getIdUC()) != null) {
			Appraiser oldApp = idHash.get(app.getIdUC());
			boolean[] notInThis = new boolean[getProblem(tc).getScoreItemCount()];
			boolean[] notInOther = new boolean[getProblem(tc).getScoreItemCount()];
			
			if (!oldApp.compareScoring(app, notInThis, notInOther)) {
				for (int i = 0; i < getProblem(tc).getScoreItemCount(); i++) {
					if (notInThis[i] || notInOther[i]) {
						oldApp.setScoring(i, notInThis[i]);
						rc = true;
					}
				}
			}	
		} else {
			app.setSequence(getAppraiserCount(tc));
			addAppraiser(app);
			rc = true;
		}
		updateAppraisers();
		return rc;
	}
	/**
	 * Outside entry mode 2 no appraisers are kept, so all four maps are emptied. Every team then
	 * re-verifies its scores, and the four cached arrays are dropped so they rebuild from the
	 * maps. A locked level warns, and the score dialogs are disposed so they reopen with the new
	 * appraiser set.
	 */
	public void updateAppraisers() {
		if (!getIndividualScores()) {
			tcAppraiserHash.clear();
			icAppraiserHash.clear();
			idMapTC.clear();
			idMapIC.clear();
		}
        for (Team t : teams) {
        	t.verifyScores();
        }
		appraisersArrayTc = null;
		appraisersArrayIc = null;
		sortedAppraisersArrayTc = null;
		sortedAppraisersArrayIc = null;
		warnLocked();
		resetDialogs();
	}
    
	/**
	 * A null array leaves that kind unchanged. A non-null one replaces the kind's content, and a
	 * later element overwrites an earlier one with the same key or id. updateAppraisers then runs,
	 * followed by a second score verification.
	 */
	public void setAppraiserArrays(Appraiser[] tc, Appraiser[] ic) throws Exception {
		if (tc != null) {
			tcAppraiserHash.clear();
			idMapTC.clear();
            
			for (int i = 0; i < tc.length; i++) {
				tcAppraiserHash.put(tc[i].getHashKey(), tc[i]);
				idMapTC.put(tc[i].getIdUC(), tc[i]);
			}
		}
		if (ic != null) {
			icAppraiserHash.clear();
			idMapIC.clear();

			for (int i = 0; i < ic.length; i++) {
				icAppraiserHash.put(ic[i].getHashKey(), ic[i]);
				idMapIC.put(ic[i].getIdUC(), ic[i]);
			}
		}
		updateAppraisers();
		resetTeamScores();
		if (icDialog != null) {
			icDialog.reset();
		}
		if (tcDialog != null) {
			tcDialog.reset();
		}
	}
    
	public void resetTeamScores() {
		for (Team t : teams) {
			t.verifyScores();
		}
	}
	
	// The IC score index is looked up by name, not assumed to be 0
	private double getScaledIcScore(Team t) {
		// The search runs over the TC score items, so the IC total is read as the TC main score
		// named "Instant Challenge"; the index is cached after the first match.
		if (scaledIcIndex == -1) {
			ScoreDescription[] sdesc = getScoreDescription(true);
			for (int n = 0; n < sdesc.length; n++) {
				if ("Instant Challenge".equals(sdesc[n].getName())) {
					scaledIcIndex = n; 
					break;
				}
			}
		}
		return t.getMainScoreValue(scaledIcIndex);
	}

	/**
	 * Clears every team's high-IC flag, then keeps the teams with the largest scaled IC value. A
	 * larger value restarts the list and an equal one is inserted at the front, so tied teams come
	 * out in reverse list order: for values 5, 7, 7 the result is the third team, then the second.
	 * The start value -2 means any value above it counts. An empty level returns null, and only
	 * the returned teams are flagged.
	 */
	public ArrayList<Team> findAndMarkHighestIcTeam() {
		ArrayList<Team> highest = new ArrayList<Team>();
		double highestRawIc = -2;
        
		for (Team t : teams) {
			t.setHighIc(false);
			double v = getScaledIcScore(t);
            
			if (v > highestRawIc) {
				highestRawIc = v;
				highest.clear();
				highest.add(t);
			} else if (v == highestRawIc) {
				highest.add(0, t);
			}
		}
		if (highest.size() == 0) {
			return null;
		}
		for (Team t : highest) {
			t.setHighIc(true);
		}
		return highest;
	}
	/**
	 * True when the map of that kind holds at least one appraiser.
	 */
	public boolean hasAppraiser(boolean tc) {
		if (tc) {
			return (tcAppraiserHash == null ? false : tcAppraiserHash.size() > 0);
		} else {
			return (icAppraiserHash == null ? false : icAppraiserHash.size() > 0);
		}
	}
	
	/**
	 * Does nothing when no level is registered; otherwise each level goes through setPdLocked,
	 * which rewrites its file.
	 */
	public static void lockAll(boolean lock) {
		ProbDiv[] allPds = getAllProbDivs();
		
        if (allPds == null) {
        	return;
        }
        for (int n = 0; n < allPds.length; n++) {
        	allPds[n].setPdLocked(lock);
        }
	}
    
    /**
     * Per-level listeners, notified later on the Swing event thread by fireLockChanged.
     */
    private ArrayList<LockListener> listenerList = new ArrayList<LockListener>();

	public void addLockListener(LockListener listener) {
		listenerList.add(listener);
	}

	public void removeLockListener(LockListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Queues the notification with SwingUtilities.invokeLater. pdLocked is read when the task
	 * runs, so if it changes before then, listeners see the later value.
	 */
	public void fireLockChanged() {
		Runnable r = new Runnable() {
			public void run() {
				LockEvent event = new LockEvent(this, pdLocked);
				for (LockListener listener : listenerList) {
					listener.lockChanged(event);
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}
	
	/**
	 * Static listeners for the tournament-wide state, called directly on the calling thread.
	 */
	private static ArrayList<LockListener> globalListenerList = new ArrayList<LockListener>();

	public static void addGlobalLockListener(LockListener listener) {
		globalListenerList.add(listener);
	}

	public static void removeGlobalLockListener(LockListener listener) {
		globalListenerList.remove(listener);
	}

	/**
	 * The event has a null source and carries whether any registered level is locked.
	 */
	public static void fireGlobalLockChanged() {
		LockEvent event = new LockEvent(null, isAnyPdLocked());
		for (LockListener listener : globalListenerList) {
			listener.lockChanged(event);
		}
	}
	
	/**
	 * Fires the per-level event (queued) and the global one (immediate).
	 */
	private void reflectLockedStatus() {
		fireLockChanged();
		fireGlobalLockChanged();
	}
	
	/**
	 * Reports all locked only when at least one level is locked and none is unlocked, mixed when
	 * both occur, and all unlocked otherwise.
	 */
	public static String getPDLockStatus() {
		boolean someLocked = false;
		boolean someUnlocked = false;
	
		for (ProbDiv pd : getAllProbDivs()) {
			if (pd.isPdLocked()) {
				someLocked = true;
			} else {
				someUnlocked = true;
			}
		}
		if (someLocked && !someUnlocked) {
			return "All challenge/levels are locked";
		}
		if (someLocked && someUnlocked) {
			return "Some (but not all) challenge/levels are locked";
		}
		return "All challenge/levels are unlocked";
	}
	
	/**
	 * Re-fires the events and returns when the state is unchanged; the file must exist, or the
	 * program exits. To unlock, the read-only file is first renamed to the base name plus .save so
	 * a new file can be written; on success that copy is deleted, on failure it is renamed back.
	 * To lock, the file is written with the locked attribute and then marked read-only. pdLocked
	 * is set before the write so the attribute shows the new state, and forcingLockWrite lets
	 * writeFile write even though pdLocked is now true.
	 */
	public void setPdLocked(boolean lock) {
		if (lock == pdLocked) {
			reflectLockedStatus();
			return;
		}
		File sf = null;

		File f = new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, getProbDivName()));
	
		if (!f.exists()) {
			Catcher.getInstance().showDialogAndExit
                (new Exception("Trying to (un)lock non-existent PD file " + getProbDivName() + "!"));
		}
		
		if (!lock) {
			// need to remove readonly attribute...
			sf = new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, getBaseFileName() + ".save"));
			FileUtils.renameFile(f, sf);
		}
		pdLocked = lock;
		forcingLockWrite = true;
		boolean writeStatus = writeFile();
		forcingLockWrite = false;
		
		if (!lock) {
			if (writeStatus) {
				sf.delete();
			} else {
				FileUtils.renameFile(sf, f);
			}
		} else {
			f.setReadOnly();
		}
	
		reflectLockedStatus();
	}
        
	public boolean isPdLocked() {
		return pdLocked;
	}
        
	/**
	 * False when no level is registered; otherwise stops at the first locked level.
	 */
	public static boolean isAnyPdLocked() {
		boolean isLocked = false;
		ProbDiv[] pds = getAllProbDivs();
	
		if (pds == null) {
			return isLocked;
		}
		for (ProbDiv pd : pds) {
			if (pd != null) {
				if (pd.isPdLocked()) {
					isLocked = true;
					break;
				}
			}
		}
		return isLocked;
	}
        
	/**
	 * @param mergeWhich - can be MERGE_TC, MERGE_IC, or MERGE_TC | MERGE_IC
	 */
	public boolean mergeSelectiveCatch(int mergeWhich) {
	    // Asks SyncIO for the merge directories of this kind, problem code and level, and records
	    // a null list as an error. Each directory is merged in turn, and every failure type
	    // becomes a line of text; success is true if any directory merged. Errors are shown only
	    // when none succeeded; the header line alone makes the error text non-empty. With two
	    // directories, where the first file is missing and the second merges, the result is true
	    // and no error dialog appears.
	    boolean success = false;
	    StringBuffer mergeErrors = new StringBuffer("The following errors occurred during the merge:");
	    StringBuffer mergeMessages = new StringBuffer();
	    // Only MERGE_TC selects the TC directories; any other value is treated as IC here.
	    boolean isTC = (mergeWhich == MERGE_TC);
	    ArrayList<File> mergeDirList = SyncIO.getMergeDirectories(isTC ? IcTc.TC : IcTc.IC, getProblem().getCode(), 
	    											getDivision().getName());

	    if (mergeDirList == null) {
	    	mergeErrors.append("\n    ");
	    	mergeErrors.append(getProbDivName());
            mergeErrors.append(isTC ? " (TC)" : " (IC)");

	    	success = false;
	    } else {
	    	for (File mergeDir : mergeDirList) { 
	    		try {
			    	if (!mergeSelective(mergeWhich, mergeMessages, mergeDir)) {
			    		mergeErrors.append("\n   merge failed for ");
			    		mergeErrors.append(getProbDivName());
			    		continue;
			    	} else {
			    		success = true;
			        }
			    } catch (IncompatibleMergeTournamentException imte) {
			        mergeErrors.append("\n   a challenge-level without appraisers but with ");
			        mergeErrors.append("scores cannot be merged into a tournament where that " );
			        mergeErrors.append("challenge-level has appraisers. Skipping ");
			        mergeErrors.append(getProbDivName());
			        mergeErrors.append(imte.isTC() ? " (TC)" : " (IC)");
			        mergeErrors.append(" (looking in ");
			        // mergeSelective set failedMergeDir just before reading, so it names the
			        // directory that failed.
			        mergeErrors.append(failedMergeDir);
			        mergeErrors.append(" )");
				} catch (FileNotFoundException fnfe) {
			        mergeErrors.append("\n   file not found for ");
			        mergeErrors.append(getProbDivName());
			        mergeErrors.append(" (looking in ");
			        mergeErrors.append(failedMergeDir);
			        mergeErrors.append(" )");
			    } catch (MergeDirectoryNotSetException mdnse) {
			    	mergeErrors.append("\nMerge directory not set for \""
			    			+ getProbDivName() + "\"");
			    } catch (MergeDirectoryNotFoundException mdnfe) {
			    	mergeErrors.append("\nMerge directory \""
			    			+ mdnfe.getMessage() + "\"\n  is not accessible, " +
			    			"while merging \"" + getProbDivName() + "\"");
			    } catch (MergeMismatchedModesException mmme) {
			    	mergeErrors.append("\nWhile merging \"" + getProbDivName() + "\"," +
			    			"\n     the merge directory is being scored in " +
			    			mmme.getMessage() + " mode," +
			    			"\n     but the local tournament is being scored in " +
			    			Master.entry_modes[getScoreEntryMode() - 1] + " mode." +
			    			"\n     These modes must agree."
			    			);
			    } catch (MergeMismatchedIcException mmme) {
			    	mergeErrors.append("\nWhile merging \"" + getProbDivName()  + "\"," +
			    			"\n     the merge directory uses IC challenge \"" + mmme.getMessage() + "\"," +
			    			"\n     but the local tournament uses IC challenge \" " + getInstantProblem().getName() + "\"." +
			    			"\n     These must agree."
			    			);
			    } catch (MergeCancelledException mce) {
			        mergeErrors.append("\nWhile merging \"" + getProbDivName()  + "\"," +
			                "\n the user cancelled the merge.");
			        // The exception kept the refusals logged before the cancel, and they are shown
			        // with the error.
			        StringBuffer msgs = mce.getAccumulatedMessages();
			                
			        if (msgs.length() != 0) {
			            mergeErrors.append("  Prior to cancelling, the following message(s) had been collected:\n");
			            mergeErrors.append(msgs);
			        }
                } catch (Exception e) {
                	mergeErrors.append("\n*****Oops! Shouldn't be here!");
                	Catcher.getInstance().showDialog(e);
                	success = false;
                }
            } // end for-loop over the directories
        }
        // Resyncs the team list after all directories, whatever the outcome.
        STeamList.resyncDatabase();
        
        if (mergeMessages.length() != 0) {
        	MessageUtils.showInformation(mergeMessages.toString());
        }
        if (!success) {
        	MessageUtils.showError("Merge failure:", mergeErrors.toString());
        }
        return success;
    }
        
	private StringBuffer mergeLogMessages = null;
	private Team loggingForTeam = null;
	private boolean loggingForTc = true;
        
	/**
	 * Skips the message entirely when suppression is on and the directory's allow setting for this
	 * category is REJECT, since such refusals were automatic. The first message writes the
	 * heading. A team's sub-heading is written only when the team differs from the previous
	 * message's team, and team lines get four more spaces than lines with no team. Two refusals
	 * for one team therefore share one sub-heading.
	 */
	private void logMergeMessage(Team t, String dir, SyncPref name, String msg) {
		Allow allow;
        
		if (Prefs.getBooleanProperty(PrefName.MERGE_SUPPRESS_WARNING_ON_REJECT)) {
			allow = SyncIO.getMergeAllowProperty(new File(dir), name);
			if (allow == Allow.REJECT) {
				return;
			}
		}
        
		if (mergeLogMessages.length() == 0) {
			mergeLogMessages.append("While merging \"" + name + "\" (" + (loggingForTc ? "T" : "I") +
                    "C), the following items were not merged from the source tournament:");
			loggingForTeam = null;
		}
        
		if (t != null && !t.equals(loggingForTeam)) {
			loggingForTeam = t;
			mergeLogMessages.append("\n    While merging team " + t.getPassport() + ", \"" + t.getSchool() + "\":");
		}
        
		mergeLogMessages.append("\n    ");
		if (t != null) {
			mergeLogMessages.append("    ");
		}
		mergeLogMessages.append(msg);
	}
        
	/**
	 * Same as the four-argument form with disallowAllow false, so an ALLOW setting approves
	 * without asking.
	 */
	private boolean approveMergeChange(String dir, SyncPref name, String msg) throws MergeCancelledException {

		return approveMergeChange(dir, name, false, msg);
	}
        
    /**
     * The switch in approveMergeChange treats the dialog result as an index into this array, so
     * the order must match ACCEPT_OPTION, REJECT_OPTION and CANCEL_OPTION.
     */
    static final String [] mergeChangeOptions =
    {
        "Accept change",
        "Reject change",
        "Cancel merge"
    };
	static final int ACCEPT_OPTION = 0;
	static final int REJECT_OPTION = 1;
	static final int CANCEL_OPTION = 2;
        
	// Options of the unknown instant challenge dialog in readProbDiv
	static final int EXIT_OPTION = 0;
	static final int OPEN_OPTION = 1;
	static final int CONTINUE_OPTION = 2;
        
	/**
	 * Reads the allow setting from this level's import settings when dir is
	 * ImportScoresFromDIHQDialog.MERGE_DIR, and from the merge directory otherwise. ALLOW accepts
	 * silently unless disallowAllow is set; appraiser removal sets it so it still asks. REJECT
	 * refuses silently. Otherwise the user is asked: Cancel throws MergeCancelledException, and
	 * any result other than the three options counts as a refusal.
	 */
	private boolean approveMergeChange(String dir, SyncPref name, boolean disallowAllow, String msg)
        throws MergeCancelledException {
        
		Allow allow = null;
		if (dir.equals(ImportScoresFromDIHQDialog.MERGE_DIR)) {
			allow = SyncIO.getImportAllowProperty(this, name);
		} else {
			allow = SyncIO.getMergeAllowProperty(new File(dir), name);
		}
		if (allow == Allow.ALLOW && !disallowAllow) {

			return true;
		}
		if (allow == Allow.REJECT) {

			return false;
		}
        
		int selectedOption = Utils.showComplexDialog(null,
                                "Merge needs you!",
                                msg,
                                mergeChangeOptions
                            );
		
		switch (selectedOption) {
			case ACCEPT_OPTION:
				return true;
			case REJECT_OPTION:
				return false;
			case CANCEL_OPTION:
				throw new MergeCancelledException();
			default:
				return false;
		}
	}
        
	/**
	 * TC items come from problem, IC items from instantProblem.
	 */
	public ScoreDescription[] getScoreDescription(boolean tc) {
		return (tc ? problem.getAllScoreItems() : instantProblem.getAllScoreItems());
	}
	
	/**
	 * Forces a fresh fetch of assignments and appraisers when more than the refresh delay has
	 * passed since the last forced fetch, a time shared by all levels; otherwise calls
	 * getAppraisers without the flag. The timestamp is stored before fetching.
	 */
	private ArrayList<Map<String, String>> getDMSAppraisers() throws Exception {
		RemoteData rd = new RemoteData();
		if (System.currentTimeMillis() > DMSAppraisersLastRefresh + DMSAppraisersRefreshDelay) {
			DMSAppraisersLastRefresh = System.currentTimeMillis();
			rd.getAssignments(true);
			return rd.getAppraisers(true);
		} else {
			return rd.getAppraisers();
		}
	}
	
	/**
	 * Index of the first score item flagged as the other deduction, or -1 when there is none.
	 */
	private int getOtherDeductionIndex(boolean isTC) {
		ScoreDescription[] sdesc = getScoreDescription(isTC);
		
		for (int i = 0; i < sdesc.length; i++) {
			if (sdesc[i].isOtherDeduction()) {
				return i;
			}
		}
		return -1;
	}
	
	public void importScoresFromDIHQ(RemoteData rd, StringBuffer mergeMessages, 
			boolean isTC, DMSPerformanceTimer timer) throws Exception {
		// Passes null lists, so scores and deductions are fetched from rd.
		importScoresFromDIHQ(rd, mergeMessages, isTC, timer, null, null);
	}
	
	public void importScoresFromDIHQ(RemoteData rd, StringBuffer mergeMessages, 
			boolean isTC, DMSPerformanceTimer timer,
			ArrayList<Map<String, String>> allScores, 
			ArrayList<Map<String, String>> allDeds) throws Exception {
		// Builds a challenge-level tag from the remote rows for this problem code, level
		// abbreviation and kind, parses it into an unregistered ProbDiv with readProbDiv, and
		// merges that through mergeSelective using the import allow settings. Passing allScores or
		// allDeds lets a caller fetch once for every level; each call still filters the rows
		// itself. If any team fails validate, nothing is merged and the reasons go to
		// mergeMessages. Afterwards, teams whose check digits changed are rolled up and, if the
		// preference is set, printed.
		ArrayList<Map<String, String>> scores = null;
		// Per team, the first check digit of this kind taken before the merge, used to find the
		// teams the merge changed.
		HashMap<Team, CRC32> originalCheckDigits = new HashMap<Team, CRC32>();
		ArrayList<Map<String, String>> DMSAppraisers = getDMSAppraisers();
		if (allScores != null) {
			scores = allScores;
		} else {
			scores = rd.getScores(this, isTC);
		}
		timer.record (this, isTC, "Retrieved scores from DMS");
		HashMap<String, HashMap<String, HashMap<String, Double>>> teamScores 
				= new HashMap<String, HashMap<String, HashMap<String, Double>>>();		
		Set<String> missingTeams = new HashSet<String>();
		// Rows are kept only when letter, sp_level and kind match these three values, ignoring
		// case.
		String thisLetter = getProblem().getCode();
		String thisLevel = getLevelInfo().getAbbr();
		String thisKind = (isTC) ? "tc" : "ic";
		for (Map<String, String> scoreEntry : scores) {
			String letter = scoreEntry.get ("letter");
			String sp_level = scoreEntry.get ("sp_level");
			String kind = scoreEntry.get ("kind");
			String diNum = scoreEntry.get ("di_no");
			String scoreId = scoreEntry.get("score_id");
			String appraiserId = scoreEntry.get("appr_id");
			
			// A remote letter "PO" is compared as "P".
			if (letter.toUpperCase().equals("PO")) {
				letter = "P";
			}
			if (letter.equalsIgnoreCase(thisLetter) && sp_level.equalsIgnoreCase(thisLevel) 
					&& kind.equalsIgnoreCase(thisKind)) {
				Passport p = new Passport(diNum);
				Team t = findTeam(p);
				// Rows for teams not in this level are skipped, and their DI numbers are reported
				// once after the loop.
				if (t == null) {
					missingTeams.add(diNum);
					continue;
				}
				// Recorded on the first row of each team, before anything is merged.
				if (!originalCheckDigits.containsKey(t)) {
					CRC32[] crcs = t.calculateCheckDigits(isTC);
					originalCheckDigits.put(t, crcs[0]);
				}
				// teamScores nests DI number, then score id, then remote appraiser id, down to a
				// value. A row with di_no 123, score_id 4, appr_id 77 and score 8.5 sets
				// teamScores[123][4][77] = 8.5, and a later row with the same three keys
				// overwrites it.
				HashMap<String, HashMap<String, Double>> team = null;
				if (!teamScores.containsKey(diNum)) {
					team = new HashMap<String, HashMap<String, Double>>();
					teamScores.put(diNum, team);
				} else {
					team = teamScores.get(diNum);
				}
				
				HashMap<String, Double> scoreItem = null;
				if (!team.containsKey(scoreId)) {
					scoreItem = new HashMap<String, Double>();
					team.put(scoreId, scoreItem);
				} else {
					scoreItem = team.get(scoreId);
				}
				// Double.valueOf throws NumberFormatException on a non-numeric score, which ends
				// the whole import with that exception.
				scoreItem.put(appraiserId, Double.valueOf(scoreEntry.get("score")));
			}	
		}
		timer.record (this, isTC, "Reorganized DMS scores");
		if (!missingTeams.isEmpty()) {
			String mts = StringUtils.join(new ArrayList<String>(missingTeams), ", ");
			MessageUtils.showError("No team found in local file for DI number(s): " + mts.toString());
			timer.record (this, isTC, "Missing Teams reported");
		}
		ArrayList<Map<String, String>> deds = null;
		if (allDeds != null) {
			deds = allDeds;
		} else {
			deds = rd.getDeductions();
		}
		timer.record (this, isTC, "Retrieved deductions from DMS");
		HashMap<String, Map<String, Map<String, String>>> pdDeductions = new HashMap<String, Map<String, Map<String, String>>>();
		for (Map<String, String> dedEntry : deds) {
			String letter = dedEntry.get ("letter");
			String sp_level = dedEntry.get ("sp_level");
			String kind = dedEntry.get ("kind");
			String diNum = dedEntry.get ("di_no");
			String scoreId = dedEntry.get("score_id");
			
			if (letter.toUpperCase().equals("PO")) {
				letter = "P";
			}
			if (letter.equalsIgnoreCase(thisLetter) && sp_level.equalsIgnoreCase(thisLevel) 
					&& kind.equalsIgnoreCase(thisKind)) {
				// A deduction for score id "0" (conduct deduction) is converted
				// to the actual other-deduction index
				if (scoreId.equals("0")) {
					getScoreDescription(isTC);
					int otherDeductionIndex = getOtherDeductionIndex(isTC);
					String otherDeductionScoreId = Integer.toString(otherDeductionIndex);
					if (otherDeductionIndex == -1) {
						Utils.showErrorMessage("Unexpected error - No Conduct Deduction score item found for " 
								+ getShortName() +" (" + (isTC ? "TC" : "IC") 
								+ ").  Conduct Deduction was not imported for team: " + diNum);
						continue;
					}
					HashMap<String, HashMap<String, Double>> team = null;
					if (!teamScores.containsKey(diNum)) {
						team = new HashMap<String, HashMap<String, Double>>();
						teamScores.put(diNum, team);
					} else {
						team = teamScores.get(diNum);
					}
					
					HashMap<String, Double> scoreItem = null;
					if (!team.containsKey(otherDeductionScoreId)) {
						scoreItem = new HashMap<String, Double>();
						team.put(otherDeductionScoreId, scoreItem);
					} else {
						scoreItem = team.get(otherDeductionScoreId);
					}
					// The amount is also stored as a score under the other-deduction index for
					// each local appraiser that scores that item, keyed by their remote id. With
					// the other deduction at index 9 and an amount of 10, each such appraiser gets
					// teamScores[di][9] = 10, and the deduction row is then filed under "9".
					Appraiser[] appraisers = getAppraisers(isTC);
					for (Appraiser a : appraisers) {
						if (a.isScoring(otherDeductionIndex)) {
							scoreItem.put(a.getDIHQId(), Double.valueOf(dedEntry.get ("amt")));
						}
						continue;
					}
					scoreId = otherDeductionScoreId;
				}
				
				Map<String, Map<String, String>> teamDeductions = null;
				if (!pdDeductions.containsKey(diNum)) {
					teamDeductions = new HashMap<String, Map<String, String>>();
					pdDeductions.put(diNum, teamDeductions);
				} else {
					teamDeductions = pdDeductions.get(diNum);
				}
				// One row per team and score id: a later row with the same pair replaces the
				// earlier one.
				teamDeductions.put(scoreId, dedEntry);
			}	
		}
		timer.record (this, isTC, "Reorganized DMS deductions");
		ArrayList<Tag> probDivXML = new ArrayList<Tag>();
		// Remote ids of local TC appraisers that score the TC other-deduction item; their rebuilt
		// "which" list gets that index added so they keep scoring it after the merge.
		Set<String> odAppraiserIds = new HashSet<String>();
		
		int TCOtherDeductionIndex = getOtherDeductionIndex(true);
		for (Appraiser a : getAppraisers(true)) {
			if (a.isScoring(TCOtherDeductionIndex)) {
				odAppraiserIds.add(a.getDIHQId());
			}
		}
		for (Map<String, String> a : DMSAppraisers) {
			// Keeps appraiser rows whose letter starts with this problem code, whose level matches
			// the division name (not the abbreviation used for scores) and whose job is appr.
			if (a.get ("letter").substring(0,1).equalsIgnoreCase(getProblem().getCode())
					&& a.get("sp_level").equalsIgnoreCase(getDivision().getName())
					&& a.get("job").equalsIgnoreCase("appr")) {
				List<Attribute> appAttributes = new ArrayList<Attribute>();
				String nickname = null;
				// The local id is preferred so the rebuilt appraiser matches the local id maps
				// during the merge; a new remote appraiser keeps its remote nickname, and the
				// merge offers to add it.
				Appraiser app = findAppraiserByDIHQId(a.get("id"), 
						(a.get("kind").toLowerCase().equals("tc"))?true:false);
				if (app != null) {
					nickname = app.getId();
				} else {
					nickname = a.get("nickname");
				}
				appAttributes.add(new Attribute("id", nickname));
				appAttributes.add(new Attribute("type", a.get("kind").toLowerCase()));
				appAttributes.add(new Attribute("DIHQId", a.get("id")));
				// TC appraisers score the items whose ids are keys of their remote assignments,
				// joined with commas; IC appraisers score all items.
				if (a.get("kind").equalsIgnoreCase("tc")) {
					List<String> which = new ArrayList<String>();
					
					for (String scoreId : rd.getAssignments(a.get("id")).keySet()) {
						which.add(scoreId);
					}
					if (odAppraiserIds.contains(a.get("id"))) {
						which.add(Integer.toString(TCOtherDeductionIndex));
					}
					appAttributes.add(new Attribute("which", StringUtils.join(which, ",")));
				} else {
					appAttributes.add(new Attribute("which", "all"));	
				}
				probDivXML.add(new Tag("AppraiserInfo", appAttributes, null));
			}	
		}
		timer.record (this, isTC, "Added appraisers to DMS Data");
		// DI numbers that only have deductions can appear here without a local team, so school and
		// town fall back to empty text.
		for (String diNum : teamScores.keySet()) {
			ArrayList<Tag> teamXML = new ArrayList<Tag>();
			Team t = findTeam(new Passport(diNum));
			teamXML.add(new Tag("passport", Attribute.NONE, diNum));
			teamXML.add(new Tag("school", Attribute.NONE, (t != null) ? t.getSchool() : ""));
			teamXML.add(new Tag("town", Attribute.NONE, (t != null) ? t.getTownOnly() : ""));
			for (String scoreId: teamScores.get(diNum).keySet()) {
				ArrayList<Tag> scoreXML = new ArrayList<Tag>();
				new String();
				for (String DIHQAppraiserId: teamScores.get(diNum).get(scoreId).keySet()) {
					// A score from a remote appraiser with no local match stops the import for
					// this level: an error is shown and nothing is merged.
					Appraiser a = findAppraiserByDIHQId(DIHQAppraiserId, isTC);
					if (a == null) {
						Utils.showErrorMessage (
								"Scores were found for a DI HQ Appraiser with id '" 
								+ DIHQAppraiserId + "' in challenge " 
								+ getShortName() + " (" + ((isTC) ? "TC" : "IC") + ")"
								+ " but no such appraiser was found in this local tournament.\n"
								+ "Please use the 'Import appraisers from DI HQ' option to resolve before continuing."
								+ "\n\nScores have not been imported for that challenge.");
						return;
					}
					scoreXML.add(
							new Tag("appraiser", 
									new Attribute("id", a.getId()),
									teamScores.get(diNum).get(scoreId).get(DIHQAppraiserId) ));
				}
				List<Attribute> scoreAttributes = new ArrayList<Attribute>();
				scoreAttributes.add(new Attribute("no", scoreId));
				scoreAttributes.add(new Attribute("type", (isTC) ? "main" : "inst"));
				scoreAttributes.add(new Attribute("appraised", "true"));
				teamXML.add(new Tag("score", scoreAttributes, scoreXML));
			}
			if (pdDeductions.containsKey(diNum)) {
				for (String scoreId : pdDeductions.get(diNum).keySet()) {
					Map<String, String> ded = pdDeductions.get(diNum).get(scoreId);
					ArrayList<Tag> dedXML = new ArrayList<Tag>();
					List<Attribute> dedAttributes = new ArrayList<Attribute>();
					dedAttributes.add(new Attribute("no", scoreId));
					dedAttributes.add(new Attribute("type", (isTC)  ? "main" : "inst"));
					// "percent" becomes a Percent deduction and anything else Points. A value is
					// written only for amounts above zero, and a reason tag only for non-empty
					// text.
					dedAttributes.add(new Attribute("deductionType", (ded.get("method").equals("percent")) ? "Percent" : "Points"));
					if (Double.valueOf(ded.get("amt")) > 0) {
						dedAttributes.add(new Attribute("value", ded.get("amt")));
					}
					if (ded.get("reason").length() > 0) {
						dedXML.add(new Tag("reason", ded.get("reason")));
					}
					teamXML.add(new Tag("deduction", dedAttributes, dedXML));
				}
				
			}

			probDivXML.add(new Tag("team", Attribute.NONE, teamXML));
		}
		timer.record (this, isTC, "Added team details to DMS data");
		ArrayList<Attribute> challengeAttributes = new ArrayList<Attribute>();
		// The rebuilt level always declares mode Detail, and mergeSelective compares the mode this
		// yields with the local one.
		challengeAttributes.add(new Attribute("mode", "Detail"));
		challengeAttributes.add(new Attribute("level", getDivision().getName()));
		challengeAttributes.add(new Attribute("tc", getProblem(true).getName()));
		challengeAttributes.add(new Attribute("ic", getProblem(false).getName()));
   
		Tag challengeXML = new Tag("challenge-level", challengeAttributes, probDivXML);

		XMLData c = new XMLData();
		// Round-trips the tag through text so readProbDiv receives parsed XMLData. register false
		// keeps the copy out of the registry and skips its incomplete counts and appraiser
		// refresh.
		c.parseString(challengeXML.toString());
		ProbDiv rpd = ProbDiv.readProbDiv(getProblem(), getDivision(), c, false);
		timer.record (this, isTC, "Finalized DMS data");
		// Any message from a team's validate cancels the import for this level before anything is
		// merged.
		StringBuffer msgs = rpd.validate();
		if (msgs.length() > 0) {
			mergeMessages.append ("************************************************************************************\n");
			mergeMessages.append ("* Import cancelled for " + getName() + " (" + (isTC ? "TC" : "IC") 
					+ ") due to the reason(s) listed below.\n" +
			"* Please fix these in the Mobile Client or DI Resource Area and\n" +
			"* try the import again.\n");
			mergeMessages.append ("************************************************************************************\n\n");
			mergeMessages.append (msgs.toString());
			return;
		}
		mergeSelective((isTC) ? ProbDiv.MERGE_TC : ProbDiv.MERGE_IC, mergeMessages, rpd);
		timer.record (this, isTC, "Completed merge");
		
		HashMap<ProbDiv, Set<Team>> teamsToPrint = new HashMap<ProbDiv, Set<Team>>();
		teamsToPrint.put(this, new HashSet<Team>());
		
		// Only teams that had score rows are checked. Teams still incomplete in this kind are
		// skipped, and a changed check digit triggers the roll-up and collection for printing.
		for (Team t : originalCheckDigits.keySet()) {
			if (isTC ? t.isLongTermIncomplete() : t.isInstantIncomplete()) {
	            continue;
	        }
		    CRC32[] newCrcs = t.calculateCheckDigits(isTC);
			if (originalCheckDigits.get(t).getValue() != newCrcs[0].getValue()) {
				if (isTC) {
					t.rollUpAllMainScores();
				} else {
					t.rollUpAllInstantScores();
				}
				teamsToPrint.get(this).add(t);
			}
		}
		if (!teamsToPrint.get(this).isEmpty()) {
			if (Prefs.getBooleanProperty(PrefName.AUTO_PRINT_SCORES)) {
				Team.doAutoPrint(teamsToPrint, isTC);
			}
		
		}
		timer.record (this, isTC, "Handled auto-print");
	}
	/**
	 * Bit flags: mergeSelective tests bit k+1 for k = 0 (TC) and k = 1 (IC), and cross-check uses
	 * the value minus one as the array index.
	 */
	public static final int MERGE_TC = 1;
	public static final int MERGE_IC = 2;
    
	/**
	 * Merges from this level's file in the given directory.
	 */
	public boolean mergeSelective(int mergeWhich, StringBuffer mergeMessages, File mergeDirFile) throws Exception {
		return mergeSelective(mergeWhich, mergeMessages, mergeDirFile, null);
	}
	/**
	 * Merges from an already built ProbDiv, as importScoresFromDIHQ does.
	 */
	public boolean mergeSelective(int mergeWhich, StringBuffer mergeMessages, ProbDiv mergePD) throws Exception {
		return mergeSelective(mergeWhich, mergeMessages, null, mergePD);
	}
	
    /**
     * Synchronized on this level. Loads the source and checks mode, IC problem and appraiser
     * compatibility. It then reconciles, in order, appraisers, team details and, when some source
     * team has entered scores, the scores and deductions, asking approveMergeChange about each
     * change and logging refusals. Returns false only when the user rejects a scoring-flag
     * difference; setup problems are thrown. This method writes the file only after the score
     * pass, so changes made before a throw or a false return are not written by it.
     */
    private synchronized boolean mergeSelective(int mergeWhich, StringBuffer mergeMessages, File mergeDirFile, ProbDiv mergePD) 
		throws Exception {
		Appraiser[][] localAppraisers = new Appraiser[2][];
		Appraiser[][] mergeAppraisers = new Appraiser[2][];
		ScoreDescription[][] sds = new ScoreDescription[2][];
        
		// Index 0 holds the TC items and index 1 the IC items, matching k in the loops below.
		sds[0] = problem.getAllScoreItems();
		sds[1] = instantProblem.getAllScoreItems();
        
        boolean isTC = (mergeWhich == MERGE_TC);
		ProbDiv tpd = null;
		String fname = null;
		String mergeDir = null;
        
        mergeLogMessages = mergeMessages;
        loggingForTc = isTC;
        
		if ((mergeDirFile == null) && (mergePD == null)) {
			throw new MergeDirectoryNotSetException("");
		}
        
		if (mergeDirFile != null) {
			mergeDir = mergeDirFile.getCanonicalPath();
		
			if (!mergeDirFile.exists()) {
				throw new MergeDirectoryNotFoundException(mergeDir);
			}
			fname = new File(mergeDir, getProbDivName(problem, division)).getCanonicalPath();
			failedMergeDir = mergeDir;
		
			try {
				tpd = readProbDiv(problem, division, mergeDir, false);
			} catch (Exception e) {
				// A missing file is passed on unchanged so the caller reports it as not found; any
				// other read error is shown and wrapped in a ProbDivException. readProbDiv returns
				// null for a missing file, and the next check turns that into a
				// FileNotFoundException.
				if (e instanceof FileNotFoundException) {
					throw e;
				}
				MessageUtils.showError("MergeFailed", "The file: " + fname + "\n does not appear to be a Challenge-Level file.");
				throw new ProbDivException(fname, e.toString());
			}
			if (tpd == null) {
				throw new FileNotFoundException();
			}
		} else {
			tpd = mergePD;
			mergeDir = ImportScoresFromDIHQDialog.MERGE_DIR;
			fname = ImportScoresFromDIHQDialog.MERGE_DIR;
		}
		
		// Both sides must use the same score entry mode; the exception carries the source mode's
		// name.
		if (tpd.getScoreEntryMode() != getScoreEntryMode()) {
			throw new MergeMismatchedModesException(Master.entry_modes[tpd.getScoreEntryMode() - 1]);
		}

		Problem ip = getInstantProblem();
		Problem tip = tpd.getInstantProblem();
        
		// Problems are compared by reference. A differing IC problem is accepted only when the
		// local one is generic and has no entered IC scores. The local level then switches to the
		// source IC, which removes IC appraisers, resets team IC state and writes the file, and
		// the merge starts again from the directory.
		if (!isTC && (tip != ip)) {
			if (ip.isGeneric() && !hasEnteredScore(false)) {
				setInstantProblem(tip);
				return mergeSelective(mergeWhich, mergeMessages, mergeDirFile);
			} 
			throw new MergeMismatchedIcException(tip.getName());
		}
		if (hasAppraiser(isTC) && !tpd.hasAppraiser(isTC) && tpd.hasEnteredScore(isTC)) {
			throw new IncompatibleMergeTournamentException(fname, isTC);
		}
        
		// Appraisers are reconciled only when the source has appraisers of the merged kind; both
		// kinds are fetched, but the loops below handle only the kinds selected in mergeWhich.
		if (tpd.hasAppraiser(isTC)) {
			mergeAppraisers[0] = tpd.getAppraisers(true);
			mergeAppraisers[1] = tpd.getAppraisers(false);
			localAppraisers[0] = getAppraisers(true);
			localAppraisers[1] = getAppraisers(false);
            
			HashMap[] hash = new HashMap[2];
			hash[0] = idMapTC;
			hash[1] = idMapIC;
            
			//  Now merge appraisers
			for (int k = 0; k < 2; k++) {
				// With mergeWhich 2 (IC), k = 0 gives (1 & 2) = 0 and skips TC, while k = 1 gives
				// (2 & 2) = 2 and runs.
				if (((k + 1) & mergeWhich) == (k + 1)) {
					for (int i = 0; i < mergeAppraisers[k].length; i++) {
						Appraiser mj = mergeAppraisers[k][i];
						Appraiser jdg = (Appraiser) hash[k].get(mj.getIdUC());
                    
						if (jdg == null) {
							if (approveMergeChange(mergeDir, SyncPref.APPRAISER_CHANGES, "When merging " + name +
									(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + "The master tournament does not have appraiser"
									+ "\n" + "\"" + mj.getId() + "\".   Do you wish to add her/him?")) {
								// A copy is added so the local level does not share the source's
								// appraiser object.
								addAppraiser(new Appraiser(mj));
							} else {
								logMergeMessage(null, mergeDir, SyncPref.APPRAISER_CHANGES,
										"Appraiser \"" + mj.getId() +
										"\" in the source tournament was not merged into the destination tournament.");
							}
						}
					}
					// localAppraisers was taken before the additions above, so only appraisers
					// that were already local are offered for removal. disallowAllow forces the
					// question even under an ALLOW setting.
					for (int i = 0; i < localAppraisers[k].length; i++) {
						Appraiser mj = localAppraisers[k][i];
						Appraiser jdg = (isTC ? tpd.idMapTC : tpd.idMapIC).get(mj.getIdUC());
                    
						if (jdg == null) {
							if (approveMergeChange(mergeDir, SyncPref.APPRAISER_CHANGES, true, "When merging " + name +
									(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + "The merging tournament does not have appraiser"
									+ "\n" + "\"" + mj.getId() + "\".  He or she may have been removed.\n" +
								"Do you wish to remove her/him from the master tournament?")) {
								removeAppraiser(mj, isTC);
							} else {
								logMergeMessage(null, mergeDir, SyncPref.APPRAISER_CHANGES,
										"Appraiser \"" + mj.getId() +
										"\" is no longer in the source tournament, and was " + 
										"not removed from the destination tournament. This may " +
										"result in teams showing as not complete.");
							}
						}
					}
				}
			}
            
			// For each score item, a source appraiser matched by id whose scoring flag differs
			// from the local one is either swapped in as a copy or, if refused, ends the merge
			// with false before any team is touched. hash[k] is the live id map, so later lookups
			// find the swapped appraiser.
			for (int k = 0; k < 2; k++) {
				if (((k + 1) & mergeWhich) == (k + 1)) {
					for (int n = 0; n < sds[k].length; n++) {
                
						ScoreDescription sd = sds[k][n];
						Appraiser localAppraiser = null;
						Appraiser mergeAppraiser = null;
                        
						for (int m = 0; m < mergeAppraisers[k].length; m++) {
							localAppraiser = null;
							mergeAppraiser = null;
							mergeAppraiser = mergeAppraisers[k][m];
							localAppraiser = (Appraiser) hash[k].get(mergeAppraiser.getIdUC());
                        
							if (localAppraiser != null && mergeAppraiser != null) {
								if (localAppraiser.getScoring(n) ^ mergeAppraiser.getScoring(n)) {
									if (approveMergeChange(mergeDir, SyncPref.APPRAISER_CHANGES, "When merging " + name +
											"\n Merging copy thinks \"" + mergeAppraiser.getId() + "\"\n is " + 
											(mergeAppraiser.getScoring(n) ? "" : "not ") + "scoring \n\"" +
											sd.getName() + "\"\n and the master tournament disagrees.\n\n" +
											"Do you want to accept the different data?")) {
										removeAppraiser(localAppraiser, isTC);
										addAppraiser(new Appraiser(mergeAppraiser));
									} else {
										logMergeMessage(null, mergeDir, SyncPref.APPRAISER_CHANGES,
												"The source tournament thinks \"" + mergeAppraiser.getId() + "\" is " +
												(mergeAppraiser.getScoring(n) ? "" : "not ") + "scoring \"" + sd.getName() +
												"\" and the destination tournament disagrees, and you did not accept the " +
												"different data. The merge of this challenge level can't proceed until you " +
												"reconcile this difference" +
												"; the merge of this challenge level will be marked as \"Failed.\"");	
										
										return false;
									}
								}
							}
						}
					}
				}
			}
		}
        
		//  Now teams
		Team[] toBeMerged = tpd.getAllTeams();
        
		// Pass over the source teams: missing ones may be added, and existing ones get school,
		// town, status, issue flag and comments reconciled. No scores are copied here.
		for (int t = 0; t < toBeMerged.length; t++) {
			Team mergeTeam = toBeMerged[t];
			Team localTeam = findTeam(mergeTeam.getPassport());
                
			if (localTeam == null) {
				if (approveMergeChange(mergeDir, SyncPref.TEAM_INFO_CHANGES, "When merging " + name +
						(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + "Team " + "\"" +
						mergeTeam.getSchool() + "\" (team num: " + mergeTeam.getPassportString() + ")\n" +
						"is not in the master tournament.\n\nDo you wish to add it?")) {
					// addTeam stores its own copy, so the stored team is fetched again; its scores
					// are reset so the score pass below fills them from the source.
					localTeam = new Team(this, mergeTeam);
					addTeam(localTeam);
					localTeam = findTeam(mergeTeam.getPassport());
					localTeam.setInitialScoreState();
				} else {
					logMergeMessage(mergeTeam, mergeDir, SyncPref.TEAM_INFO_CHANGES,
							"The team from \"" + mergeTeam.getSchool() +
					"\" was not added to the destination tournament.");
				}
			} else {
				//  Fix up any differences
				if (!localTeam.getSchool().equals(mergeTeam.getSchool())) {
					if (approveMergeChange(mergeDir, SyncPref.TEAM_INFO_CHANGES, "While merging " + name +
							(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + "\n" + "The team with team number "
							+ localTeam.getPassport() + " has membership name " + "\n" + localTeam.getSchool() + 
							" in the main tournament, but has membership name " + "\n" + mergeTeam.getSchool() +
					" in the tournament being merged.")) {
						localTeam.setSchool(mergeTeam.getSchool());
					} else {
						logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_INFO_CHANGES,
								"The name was not updated from: \"" + localTeam.getSchool() + 
								"\" to: \"" + mergeTeam.getSchool() + "\".");
					}
				}
			
				if (!localTeam.getTownOnly().equals(mergeTeam.getTownOnly())) {
					if (approveMergeChange(mergeDir, SyncPref.TEAM_INFO_CHANGES, "While merging " + name +
							(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + "\n" + "The team with team number "
							+ localTeam.getPassport() + " has town name " + "\n" + localTeam.getTownOnly() + 
							" in the main tournament, but has town name " + "\n" + mergeTeam.getTownOnly() +
					" in the tournament being merged.")) {
						localTeam.setTown(mergeTeam.getTownOnly());
					} else {
						logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_INFO_CHANGES,
								"The town was not updated from \"" + localTeam.getTownOnly() +
								"\" to: \"" + mergeTeam.getTownOnly() + "\".");
					}
				}
				// Accepted status and issue changes also clear the printed and exported marks.
				if (localTeam.getStatus() != mergeTeam.getStatus()) {
					if (approveMergeChange(mergeDir, SyncPref.TEAM_STATE_CHANGES, "When merging " + name +
							(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + name + " " + "("
							+ (isTC ? "TC" : "IC") + "), team " + localTeam.getSchool() +
							"(" + localTeam.getPassportString() + ")\n" + "has state \"" + localTeam.getState() +
							"\" in the main tournament, \nbut has state \"" + mergeTeam.getState() + 
							"\" in the copy being merged.\n\n" +
					"Do you wish to accept the state being merged?")) {
						localTeam.setStatus(mergeTeam.getStatus());
						setNotPrinted();
					} else {
						logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_STATE_CHANGES,
								"The state was not updated from: \"" + localTeam.getState() +
								"\" to: \"" + mergeTeam.getState() + "\".");
					}
				}
				if ((localTeam.isIssue(isTC)) ^ (mergeTeam.isIssue(isTC))) {
					if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, "When merging " + name +
							(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + name + " " + "("
							+ (isTC ? "TC" : "IC") + "), team " + localTeam.getSchool() + " ("
							+ localTeam.getPassportString() + ")\n" + "" + (localTeam.isIssue(isTC) ? "has" : "does not have")
							+ " an unresolved " + (isTC ? "team" : "instant") + " challenge issue in the main tournament,\n" +
							"but does " + (localTeam.isIssue(isTC) ? "not " : "") + "in the copy being merged.\n\n" +
					"Do you wish to accept the state being merged?")) {
						localTeam.setIssue(isTC, !localTeam.isIssue(isTC));
						setNotPrinted();
					} else {
						logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
								"The issue state was not updated from: \"" + localTeam.isIssue(isTC) +
								"\" to: \"" + mergeTeam.isIssue(isTC) + "\".");
					}
				}
				// Comment containment decides without asking when it can: source text that
				// contains the local text replaces it, and local text that contains the source
				// text is kept. Only unrelated texts ask whether to append. For local "late" and
				// source "late, fixed", the source replaces the local text without a prompt.
				if (mergeTeam.hasComments()) {
					if (!localTeam.hasComments()) {
						localTeam.addComment(mergeTeam.getComments());
					} else {
						String mc = mergeTeam.getComments();
						String lc = localTeam.getComments();
                
						if (mc.indexOf(lc) != -1) {
							if (!mc.equals(lc)) {
								localTeam.replaceComment(mc);
								setNotPrinted();
							}
						} else if (lc.indexOf(mc) == -1) {
							if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, "When merging " + name +
									(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + 
									"Merging team " + mergeTeam.getSchool() + " (" + mergeTeam.getPassportString() +
									")\n has the following issue text:\n\n" + mergeTeam.getComments() + "\n\n " +
									"The main copy of the team has these comments:\n\n" + localTeam.getComments() +
									"\n\n Do you want to add the merging comments to the main copy?")) {
								localTeam.addComment(mergeTeam.getComments());
								setNotPrinted();
							} else {
								logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
										"The following issue text was not added: \"" + mergeTeam.getComments() + "\".");
							}
						}
					}
				}
        
				// Passports were matched through findTeam, so a differing passport string means
				// inconsistent data; the error is shown and merging continues.
				if (!localTeam.getPassportString().equals(mergeTeam.getPassportString())) {
					MessageUtils.showError("Internal error encountered:",
					"Something's wrong. While merging " +
					name + (isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" +
					"\nLocal team\n  "  + localTeam.getSchool() + ", " + localTeam.getTownOnly()  +
					" (" + localTeam.getPassportString() + ")\nmatched against\n  " +
					mergeTeam.getSchool() + ", " + mergeTeam.getTownOnly() + " (" +
					mergeTeam.getPassportString() +
					").\n\nThis is an internal program error.\nPlease inform the developers, " +
					"so they can fix it.\n\nAttempting to continue merging with the next team.");
				}
			}
		}
        
		// When no source team has entered scores of this kind, the merge ends here with true and
		// the file is not written, so accepted team detail changes stay in memory until another
		// save.
		boolean workToDo = false;
        
		for (int n = 0; n < toBeMerged.length; n++) {
			if (toBeMerged[n].hasEnteredScore(isTC)) {
				workToDo = true;
				break;
			}
		}
		if (!workToDo) {
			return true;
		}
        
		// Score pass: only source teams with a local counterpart, including ones just added.
		for (Team element : toBeMerged) {
			Team mergeTeam = element;
			Team localTeam = findTeam(mergeTeam.getPassport());
	
			if (localTeam != null) {
				Score[][] localScores = new Score[2][];
				Score[][] mergeScores = new Score[2][];
				DeductionScore[][] localDeductions = new DeductionScore[2][];
				DeductionScore[][] mergeDeductions = new DeductionScore[2][];
	        
				localScores[0] = localTeam.getAllMainScores();
				localScores[1] = localTeam.getAllInstantScores();
				localDeductions[0] = localTeam.getDeductions(true);
				localDeductions[1] = localTeam.getDeductions(false);
				mergeScores[0] = mergeTeam.getAllMainScores();
				mergeScores[1] = mergeTeam.getAllInstantScores();
				mergeDeductions[0] = mergeTeam.getDeductions(true);
				mergeDeductions[1] = mergeTeam.getDeductions(false);
	            
				HashMap[] hash = new HashMap[2];
				hash[0] = idMapTC;
				hash[1] = idMapIC;
	            
				for (int k = 0; k < 2; k++) {
					if (((k + 1) & mergeWhich) == (k + 1)) {
						// A missing source value is offered for removal of the local value only
						// when the source team has entered scores of this kind.
						boolean mergeTeamHasEnteredScore = mergeTeam.hasEnteredScore(isTC);
						boolean changedDeduction = false;
	    
						for (int n = 0; n < sds[k].length; n++) {
	
							ScoreDescription sd = sds[k][n];
	
							DeductionScore mds = mergeDeductions[k][n];
							DeductionScore lds = localDeductions[k][n];
							
							// Handle local and merge deduction reasons
							if (mds.hasReason()) {
								if (!lds.hasReason()) {
									lds.setReason(mds.getReason());
									changedDeduction = true;	
								} else {
									// Same containment rule as team comments; unrelated reasons
									// are joined with a newline when accepted.
									String mr = mds.getReason();
									String lr = lds.getReason();
										
									if (mr.indexOf(lr) != -1) {
										if (!mr.equals(lr)) {
											lds.setReason(mr);
											changedDeduction = true;
										}
									} else if (lr.indexOf(mr) == -1) {
										if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, "When merging " + name +
												(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" +
												"Merging team " + mergeTeam.getSchool() + " (" + mergeTeam.getPassportString() +
												")\n has the following reason text for score\n" + sd.getName() + ":\n\n" + 
												mr + "\n\n " +
												"The main copy of the team has this reason:\n\n" + lr + "\n\n " +
												"Do you want to add the merging comments to the main copy?")) {
											lds.setReason(lr + "\n" + mr);
											changedDeduction = true;
										} else {
											logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
													"The reason for the deduction or unusual score for item \"" + sd.getName() +
													"\" was not updated by adding: \"" + mr + "\" to " +
													"the existing reason: \"" + lr + "\".");
										}
									}
								}
							}
							
							// check appraiser scores -- handle deductions
							if (sd.isAppraised(getScoreEntryMode())) {
								// A deduction missing in the source is offered for removal only if
								// the source team has entered scores and the local deduction is
								// entered; setDeduction writes 0 directly on the team.
								if (!mds.isEntered()) {
									if (mergeTeamHasEnteredScore && lds.isEntered()) {
										if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, "When merging " + name +
												(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + 
												"Merging team " + mergeTeam.getSchool() + " (" + mergeTeam.getPassportString() +
												")\n has no deduction for score\n" + sd.getName() + ".\n\n" +
												"The main copy of the team has a " + lds.getValue() + 
												(lds.isPercentage()? " percent" : " point") + " deduction\n\n " +
												"Do you want to remove the deduction from the main copy?")) {
											localTeam.setDeduction(0, n, isTC);
										} else {
											logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
													"The deduction for item \"" + sd.getName() +
													"\" of " + lds.getValue() + (lds.isPercentage()? "%" : " points") + " " +
													"was not removed.  This deduction does not exist in the source tournament.");
										}
									}
								} else {
									double ldv = lds.getValue();
									double mdv = mds.getValue();
									// A difference in value or in percent versus points counts. An
									// unentered local deduction takes the source's silently; an
									// entered one asks first.
									if (ldv != mdv | (lds.isPercentage() != mds.isPercentage())) {
										if (!lds.isEntered()) {
											lds.setValue(mdv);
											lds.setPercentageFlag(mds.isPercentage());
											changedDeduction = true;
										} else if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES,
												"When merging " + name +
												(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + 
												"The deduction being merged in for team:\n\"" + localTeam.getSchool() +
												"\" (" + localTeam.getPassportString() + ") for appraised item:\n\"" +
												sd.getName() +
												"\"\nis different from the deduction already in the\nmain tournament.\n\n" +
												"The merge deduction is " + mdv + mds.deductionSuffix() + ".  " +
												"The main tournament deduction is " + ldv + lds.deductionSuffix() + "." +
												"\n\nDo you wish to change the score to the merge score: " + mdv +
												mds.deductionSuffix() + "?")) {
											lds.setValue(mdv);
											lds.setPercentageFlag(mds.isPercentage());
											changedDeduction = true;
										} else {
											logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
													"The deduction for item \"" + sd.getName() +
													"\" of " + lds.getValue() + (lds.isPercentage()? "%" : " points") + 
													" was not changed to " + mds.getValue() + 
													(mds.isPercentage() ? "%" : " points"));
										}
									}
								}	
				
								// Now check scores
								int numScoresToCheck = 1;
								boolean appScore = false;
				
								Score defaultScore = sd.getDefaultScore();
								double defaultScoreValue = defaultScore.getValue();
				
								// Mismatched score kinds are tolerated only when the source score
								// is plain and unentered; otherwise the thrown exception aborts
								// the whole merge.
								if (mergeScores[k][n] instanceof AppraisedScore ^ localScores[k][n] instanceof AppraisedScore) {
									if (!mergeScores[k][n].isEntered() && !(mergeScores[k][n] instanceof AppraisedScore)) {
										//  nothing to merge - the merge copy hasn't been scored yet
									} else {
										throw new Exception("Mismatch of local and merge appraised score. " +
										"Please send the Developers a snapshot of the two tournament " + 
										"directories involved in this merge.");
									}
								} else {
									// Appraised items loop over the source appraisers, matching
									// each to a local one by id; plain items run the loop once.
									if (mergeScores[k][n] instanceof AppraisedScore) {
										numScoresToCheck = mergeAppraisers[k].length;
										appScore = true;
									}
									for (int m = 0; m < numScoresToCheck; m++) {
										Appraiser localAppraiser = null;
										Appraiser mergeAppraiser = null;
										Score mergeScore;
										Score localScore;
										
										if (appScore) {
											mergeAppraiser = mergeAppraisers[k][m];
											localAppraiser = (Appraiser) hash[k].get(mergeAppraiser.getIdUC());
						            
											// Skipped when the appraiser is not local or does not
											// score this item locally.
											if (localAppraiser == null || !localAppraiser.getScoring(n)) {
												continue;
											}
							
											mergeScore = ((AppraisedScore) mergeScores[k][n]).getScore(mergeAppraiser);
											localScore = ((AppraisedScore) localScores[k][n]).getScore(localAppraiser);
							
											// A missing source score is handled like a missing
											// deduction, and then this appraiser is done.
											if (!mergeScore.isEntered()) {
												if (mergeTeamHasEnteredScore && localScore.isEntered()) {
													if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, "When merging " + name +
															(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + 
															"Merging team " + mergeTeam.getSchool() + " (" + mergeTeam.getPassportString() +
															")\n has no score for item \n" + sd.getName() + "\n" +
															"  for appraiser " + mergeAppraiser.getId() +
															"\n\nThe main copy of the team has a " + localScore.getValue() + 
															" score.\n\n Do you want to remove this score from the main copy?")) {
														localScore.setEntered(false);
													} else {
														logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
																"The score for \"" + sd.getName() +
																"\" for Appraiser \"" + mergeAppraiser.getId() + "\" of " +
																localScore.getValue() + " points was not removed." +
																" This score does not exist in the source tournament.");
													}
												}
												continue;
											}
											// An empty local score takes the source's value
											// silently. It is read again because setValue may
											// store a new object, so the comparison below then
											// finds equal values.
											if (!localScore.isEntered() && mergeScore.isEntered()) {
												setNotPrinted();
												try {
													((AppraisedScore) localScores[k][n]).setValue(localAppraiser, mergeScore);
													localScore = ((AppraisedScore) localScores[k][n]).getScore(localAppraiser);
												} catch (Exception e) {
													MessageUtils.showError("Internal error encountered:",
															e.getMessage() +
															"\n\nHmmm. Not sure how we got this problem" +
															" while merging.\n" +
															"Please report this so that the developer can figure it out.");
													e.printStackTrace();
												}
											}
										} else {
											localScore = localScores[k][n];
											mergeScore = mergeScores[k][n];
											if (!mergeScore.isEntered()) {
												if (mergeTeamHasEnteredScore && localScore.isEntered()) {
													if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, "When merging " + name +
															(isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + 
															"Merging team " + mergeTeam.getSchool() + " (" + mergeTeam.getPassportString() +
															")\n has no score for item \n" + sd.getName() + "\n\n" +
															"\nThe main copy of the team has a " + localScore.getValue() + 
															" score.\n\n Do you want to remove this score from the main copy?")) {
														localScore.setEntered(false);
													} else {
														logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
																"The score for \"" + 
																sd.getName() + "\" of " + localScore.getValue() +
																" was not removed." +
																" This score does not exist in the source tournament.");
													}
												}
												continue;
											}
											// A local score still at the item's default is
											// replaced by a copy of a non-default source score
											// without asking.
											if (localScore.isDefault(defaultScoreValue) && !mergeScore.isDefault(defaultScoreValue)) {
												setNotPrinted();
												localScores[k][n] = new Score(mergeScore);
												localScore = localScores[k][n];
											}
										}
	        
										// Calculated scores are handled separately
										if (!localScore.isCalculated() && !mergeScore.isCalculated()) {
											// When values differ, a local value still at the
											// default is overwritten without a prompt, because the
											// dialog is not reached; otherwise the user decides.
											// With default 0, local 0 and source 7, the result is
											// 7 with no question.
											double localScoreValue = localScore.getValue();
											double mergeScoreValue = mergeScore.getValue();
						
											if (localScoreValue != mergeScoreValue) {
												if (!localScore.isDefault(defaultScoreValue) && 
														!approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, "When merging " +
														name + (isTC ? " TC" : " IC") + " from:\n" + fname + "\n\n" + 
														"The score being merged in for team:\n\"" + localTeam.getSchool() +
														"\" (" + localTeam.getPassportString() + ") for score item:\n\"" +
														sd.getName() + (appScore ? "\"\nfor appraiser \"" + localAppraiser.getId() :
														"") +
														"\"\nis different from the score already in the\nmain tournament.\n\n" +
														"The merge score is " + mergeScoreValue + ".  " +
														"The main tournament value is " + localScoreValue +
														".\n\nDo you wish to change the score to the merge score: " + mergeScoreValue + "?")) {
													logMergeMessage(localTeam, mergeDir, SyncPref.TEAM_SCORE_CHANGES,
														"The score for \"" + sd.getName() + 
														"\", " + (appScore ? "for Appraiser \"" + localAppraiser.getId() +
														"\" " : "") + "of " + localScoreValue + " points was not " + 
														"changed to " + mergeScoreValue + " points ");
												} else {
													setNotPrinted();
													if (appScore) {
														try {
															((AppraisedScore) localScores[k][n]).setValue(localAppraiser, mergeScore);
														} catch (Exception e) {
															MessageUtils.showError("Internal error encountered:",
																e.getMessage() +
																"\n\nHmmm. Not sure how we got this problem while merging " +
																name + (isTC ? " TC" : " IC") + ".\nTeam: " + localTeam.getPassport() +
																"\nPlease report this so that the developers can figure it out.");
															e.printStackTrace();
														}
													} else {
														localScores[k][n] = new Score(mergeScore);
													}
												}
											}
										} else {
											mergeCalculatedScore(localTeam, sd, appScore, fname, localAppraiser, k, 
													n, isTC, localScore, mergeScore, localScores, mergeDir);
										}
									}
								}
							}
						}
						// Edited deductions are written back once per kind, after all items, and
						// the level loses its printed mark.
						if (changedDeduction) {
							setNotPrinted();
							localTeam.setDeductions(localDeductions[k], isTC);
						}
					}
				}
			}
		}
		// writeFile does nothing while the level is locked.
		writeFile();
		return true;
	}

	/*
	 * Called when at least one of the two scores is calculated.
	 * 
	 * If the values differ, asks whether the merge score should replace the local one.
	 * If the values agree and only the merge score is calculated, asks whether to take
	 * its calculator tape; if both are calculated but the tapes differ, asks whether
	 * to replace the local tape with the merge tape.
	 */
	private void mergeCalculatedScore(Team localTeam, ScoreDescription sd, boolean appScore,
									  				 String filename, Appraiser localAppraiser, int k, 
					        		   				 int n, boolean isTC, Score localScore, 
					        		   				 Score mergeScore, Score[][] localScores,
					        		   				 String mergeDir)
       throws MergeCancelledException {
		// Every refused prompt in this method leaves the local score as it is and logs nothing.
		// Reaching here with neither score calculated is an internal error that exits.
		boolean localCalculated = localScore.isCalculated();
		boolean mergeCalculated = mergeScore.isCalculated();
		double mergeScoreValue = mergeScore.getValue();
		double localScoreValue = localScore.getValue();
		boolean sameValue = (localScoreValue == mergeScoreValue);
  
		if (!(localCalculated || mergeCalculated)) {
			Catcher.getInstance().showDialogAndExit(
			    new Exception("Internal Error: mergeCalculated called with both scores not calculated!"));
		}
		
		String msgHead = "When merging " + name +
		    (isTC ? " TC" : " IC") + " from:\n" + filename + "\n\n" + 
			"The score being merged in for team:\n\"" + localTeam.getSchool() +
		    "\" (" + localTeam.getPassportString() + ") for score item:\n\"" +
		    sd.getName() + "\"" + (appScore? "\nfor appraiser \"" + localAppraiser.getId() + "\"" : "") + "\n";
		// Accepting a differing value copies the whole merge score, so a non-calculated merge
		// score also replaces the local tape.
		if (!sameValue) { 
			// accept merge value?
			if (approveMergeChange(
					mergeDir, SyncPref.TEAM_SCORE_CHANGES, 
					msgHead + "is different from the score already in the\n" +
					"main tournament.\n\nThe merge score is " + 
					(mergeCalculated?"calculated, with the total " : "") +
					mergeScoreValue + ".  " +
		    		"The main tournament value is " + 
		    		(localCalculated?"" : "NOT") + " calculated, with the total " + 
					localScoreValue + "." + 
					(mergeCalculated? "":"\nIf you accept this merge, you will lose the calculations.") +
					"\n\nDo you wish to change the score to the merge score: " + mergeScoreValue + "?")) {
				setNotPrinted();
			    	if (appScore) {
			    		try {
			    			((AppraisedScore) localScores[k][n]).setValue(localAppraiser, mergeScore);
				    	} catch (Exception e) {
				    		MessageUtils.showError("Internal error encountered:",
				    				e.getMessage() +
									"\n\nHmmm. Not sure how we got this problem while merging.\n" +
									"Please report this so that the developers can figure it out.");
		    	            e.printStackTrace();
			    		}
		    		} else {
		    			localScores[k][n] = new Score(mergeScore);
		    		}
		    	}
		    	return;
		    }
		// Equal values with only the merge side calculated: accepting copies just the tape onto
		// the local score.
		if (!localCalculated) {
			// accept merge value and calculator tape?
			if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, 
					msgHead +
					"is calculated, but the local score is not.\n" +
					"Both tournaments have the same score, " + localScoreValue + ".\n" + 
				    "Do you want to merge the calculations into the local tournament?")) {
				setNotPrinted();
			    localScore.setTape(mergeScore.getTape());
			}
			return;
		}
		// accept merged calculator tape?
		if (!compareTapes(localScore.getTape(), mergeScore.getTape())) {
	    	if (approveMergeChange(mergeDir, SyncPref.TEAM_SCORE_CHANGES, 
	    			msgHead +
	    			"has a different set of calculation entries than the merge score.\n" +
	    			"Both calculations result in the same score. Do you want to replace\n" +
	    			"the local calculations with the calculations in the merge directory?")) {
	    		setNotPrinted();
	    		localScore.setTape(mergeScore.getTape());
	    	}
	    }
	    return;
	}

	/**
	 * Compares two calculator tapes, whether calculated or not.
	 * Always reports a match when tape comparison is turned off in the preferences.
	 * 
	 * @param local
	 * @param other
	 * @return whether the tapes match
	 */
	private boolean compareTapes(CalcEntry[] local, CalcEntry[] other) {
        // Entries are compared pairwise in order with equals, so the same entries in another order
        // do not match. Two null tapes match; one null tape does not.
        if (!Prefs.getBooleanProperty(PrefName.COMPARE_TAPES)) {
           return true;
        }
		if (local == null && other == null) {
			return true;
		}
	    if (local == null || other == null) {
	    	return false;
	    }
	    if (local.length != other.length) {
	    	return false;
	    }
	    for (int n = 0; n < local.length; n++) {
	    	if (local[n].equals(other[n])) {
	    		continue;
	    	}
	    	return false;
	    }
	    return true;
	}
    
	/**
	 * Level name, space, slash, space, problem name: level II and problem Alpha give "II / Alpha".
	 * shortName uses the display name and no spaces.
	 */
	private String createName() {
		return createName(problem, division);
	}
    
	private static String createName(Problem p, Division d) {
		return d.getName() + " / " + p.getName();
	}
    
	public Division getDivision() {
		return division;
	}
    
	public LevelInfo getLevelInfo() {
		if (levelInfo == null) {
			levelInfo = new LevelInfo(division);
		}
		return levelInfo;
	}
	
	/**
	 * Only levelInfo is reset here; name, shortName, windowName and the pdnames key keep the old
	 * division.
	 */
	public void setDivision(Division v) {
		division = v;
		levelInfo = null;
	}
    
	public Problem getProblem() {
		return problem;
	}
    
	public Problem getProblem(boolean isTC) {
		return (isTC ? problem : instantProblem);
	}
    
	public void setProblem(Problem v) {
		problem = v;
	}
    
	public Problem getInstantProblem() {
		return instantProblem;
	}
    
	/**
	 * IC appraisers are removed because their scoring flags refer to the old IC items. Each team's
	 * IC state is reset, the IC dialog is disposed, the window is renamed and the file is written.
	 */
	public void setInstantProblem(Problem v) {
		if (hasAppraiser(false)) {
	    	Appraiser icApps[] = getAppraisers(false);
	    	for (Appraiser a: icApps) {
	    		removeAppraiser(a, false);
	    	}
    	}
		instantProblem = v;
		Team[] t = getAllTeams();
		for (int n = 0; n < t.length; n++) {
			t[n].resetIcState();
		}        

		if (icDialog != null) {
			icDialog.dispose();
			icDialog = null;
		}
		regenerateWindowName();
		Tournament.getInstance().updateTournament();
		warnLocked();
        writeFile();
	}
    
	public int getNumTeams() {
		return teams.size();
	}
    
	public Time getPrinted() {
		return printed;
	}
    
	public void setPrinted(Time printed) {
		this.printed = printed;
		Tournament.getInstance().updateTournament();
	}
    
	public Time getExportedToEms() {
		return exportedToEms;
	}
    
	public void setExportedToEms(Time exported) {
		exportedToEms = exported;
		Tournament.getInstance().updateTournament();
	}
    
	/**
	 * Counts the teams now, unlike the instantInc field, which holds calcIncomplete's last count.
	 */
	public int getInstantInc() {
		int count = 0;
		for (Team t : teams) {
			if (t.isInstantIncomplete()) {
				count++;
			}
		}
		return count;
	}
	public int getLongTermInc() {
		int count = 0;
		for (Team t : teams) {
			if (t.isLongTermIncomplete()) {
				count++;
			}
		}
		return count;
	}
    
	/**
	 * day must be 0 to 6; the slot is null when no OK team has a TC time on that day.
	 */
	public Time getLastTc(Integer day) {
		return lastTcByDay[day.intValue()];
	}
    
	public Time getLastIc(Integer day) {
		return lastIcByDay[day.intValue()];
	}
    
	public Time getLastLongTerm() {
		return lastLongTerm;
	}
    
	public Time getLastInstant() {
		return lastInstant;
	}
    
	/**
	 * Resets the totals to the minimum time and the day slots to null, then scans teams with an OK
	 * status. Once an OK team has a no-display TC time, lastLongTerm becomes no-display and TC
	 * tracking stops for the remaining teams; IC works the same way, independently. Totals hold
	 * copies, while day slots hold the teams' own Time objects. No teams gives no-display; if no
	 * team is OK, the totals stay at the minimum time.
	 */
	public void recalcTimes() {
		lastLongTerm = Time.getMinTime();
		lastInstant = Time.getMinTime();
		boolean ltNoDisplay = false;
		boolean icNoDisplay = false;
        
		for (int n = 0; n < 7; n++) {
			lastTcByDay[n] = null;
			lastIcByDay[n] = null;
		}
		if (teams.size() == 0) {
			lastLongTerm = Time.noDisplay();
			lastInstant = Time.noDisplay();
			return;
		}
		for (Team t : teams) {
			if (t.statusOK()) {
				if (!ltNoDisplay) {
					if (t.getLongTermTime().isNoDisplayTime()) {
						lastLongTerm = Time.noDisplay();
						ltNoDisplay = true;
					} else {
						Time newTime = t.getLongTermTime();
						Integer newDay = newTime.getDayOfWeekNum();
						if (newTime.greaterThan(lastLongTerm)) {
							lastLongTerm = new Time(newTime);
						}
						if ((lastTcByDay[newDay.intValue()] == null) ||
                            (newTime.greaterThan(lastTcByDay[newDay.intValue()]))) {
							lastTcByDay[newDay.intValue()] = newTime;
						}
					}
				}
				if (!icNoDisplay) {
					if (t.getInstantTime().isNoDisplayTime()) {
						lastInstant = Time.noDisplay();
						icNoDisplay = true;
					} else {
						Time newTime = t.getInstantTime();
						Integer newDay = newTime.getDayOfWeekNum();
                
						if (newTime.greaterThan(lastInstant)) {
							lastInstant = new Time(newTime);
						}
						if ((lastIcByDay[newDay.intValue()] == null) ||
                            (newTime.greaterThan(lastIcByDay[newDay.intValue()]))) {
							lastIcByDay[newDay.intValue()] = newTime;
						}
					}
				}
			}
		}
	}
    
	public boolean hasEnteredScore(boolean isTC) {
		for (Team t : teams) {
	    	if (t.hasEnteredScore(isTC)) {
	    		return true;
	    	}
		}
		return false;
	}
    
	public boolean hasEnteredScore() {
		for (Team t : teams) {
			if (t.hasEnteredScore()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * The live list; changing it directly bypasses teamHash.
	 */
	public List<Team> getTeams() {
		return teams;
	}
	/**
	 * A new array, so callers may iterate over it while teams change.
	 */
	public Team[] getAllTeams() {
		return teams.toArray(new Team[teams.size()]);
	}
    
	public Team getTeam(int n) {
		return teams.get(n);
	}
    
	/**
	 * Unlike deleteTeam, this neither warns when locked nor recalculates times; returns false when
	 * the team was not in the list.
	 */
	public boolean removeTeam(Team t) {
		if (!teams.remove(t)) {
			return false;
		}
		teamHash.remove(t.getPassport());
		return true;
	}
    
	/**
	 * Rejects a passport already present. The stored team is a new Team(this, v) copy, not v, so
	 * callers that need it must call findTeam. Times are then recalculated.
	 */
	public boolean addTeam(Team v) {
		Team t = findTeam(v.getPassport());
        
		if (t != null) {  // can't add team - we already have it
			return false;
		}
		t = new Team(this, v);
		teams.add(t);
		teamHash.put(t.getPassport(), t);
		warnLocked();
		recalcTimes();

		return true;
	}
    
	public void deleteTeam(Team t) {
		teams.remove(t);
		teamHash.remove(t.getPassport());
		warnLocked();
		recalcTimes();
	}
    
	public void resetTeams() {
		recalcTimes();
	}
	
	/**
	 * Inserts v itself at index n, without a duplicate check, time recalculation or lock warning.
	 */
	public void setTeam(Team v, int n) {
		teamHash.put(v.getPassport(), v);
		teams.add(n, v);
	}
    
	/**
	 * 
	 * @param v
	 * @param oldPassport - pass the old passport here, still set
	 * 	before calling Team.setPassport().
         */
	public void resetTeam(Team v, Passport oldPassport) {
		// Only the map is re-keyed; the list keeps the same object.
		teamHash.remove(oldPassport);
		teamHash.put(v.getPassport(), v);
	}
    
	public Team findTeam(Passport passport) {
		return teamHash.get(passport);
	}
    
    /**
     * Registry of registered levels. The list gives the order, which sortAllProbDivs sorts, and
     * the map is keyed by file name. The registering constructor and importTournamentTeams fill
     * both, and reinit replaces them.
     */
    private static ArrayList<ProbDiv> probdivs = new ArrayList<ProbDiv>();
    private static HashMap<String, ProbDiv> pdnames = new HashMap<String, ProbDiv>();
    
    /**
     *
     * @param p
     * @param d
     * @param source -  either a string, representing a full filespec for a
     *                  directory
     *                  or an XMLData structure, containing the xml data already parsed
     * @param register  -  should be set to false for consoles or other temporary (i.e. clone)
     *                      instances
     * @return the instance of ProbDiv created
     * @throws Exception
     */
    public static ProbDiv readProbDiv(Problem p, Division d, Object source, boolean register)
        throws Exception {
		// Loads the XML, resolves the IC problem by name and builds the level, registered or not.
		// readTeams runs twice: first collecting only appraiser tags, so appraisers and the entry
		// mode exist before any team is parsed, then parsing teams and the printed time. The lock
		// attribute is stored straight into pdLocked, bypassing setPdLocked and its file work.
		StringBuffer printedString = new StringBuffer();
		Problem ip  = null;
		ArrayList<Team> teamV = new ArrayList<Team>();
		ArrayList<Tag> appraiserV = new ArrayList<Tag>();
		XMLData data = null;
		ProbDiv pd = null;
		String fname = null;
        
		if (source instanceof String) {
			// A missing file returns null instead of throwing; any other read error becomes a
			// ProbDivException naming the file.
			fname = new File((String) source, getProbDivName(p, d)).getCanonicalPath();
			try {
				data = new XMLData(fname);
				data.parseFile();
			} catch (FileNotFoundException e) {
				initializing = false;
				return null;
			} catch (Exception e) {
				throw new ProbDivException(fname, e.toString());
			}
		} else if (source instanceof XMLData) {
			// Label used in messages for data that did not come from a file.
			fname = "DIHQ";
			data = (XMLData) source;
		} else {
			throw new Exception("Unknown source in ProvDiv.readProbDiv");
		}
		 
		Tag main = data.getMainTag();
 
		ip = Problem.findProblem(main.getMandatoryAttribute("ic"));
		if (ip == null) {  // bad or missing IC Problem name
			String[] icFileChangeOptions =
			{
			"Exit Program",
			"Open a different Tournament",
			"Continue opening this Tournament"				
			};
			String ic = main.getMandatoryAttribute("ic");

			int selectedOption =  Utils.showComplexDialog(
					null,
					"Unknown Instant Challenge:",
					"Challenge level file " + fname + "\n" +
		   			"references Instant Challenge \n\n    \"" + ic + "\",\n\n" +
		   			" which is unknown to the scoring program.\n" +
		   			"This can be caused by opening an obsolete tournament directory.",
		   			icFileChangeOptions);
			
			// The options follow icFileChangeOptions order: exit, open another tournament (the
			// dialog has already said why), or skip this level by returning null.
			switch (selectedOption) {
				case EXIT_OPTION:
					initializing = false;
					throw new HandleExitException();
				case OPEN_OPTION:
					initializing = false;
					throw new ProbDivException(fname, "");  // dialog already printed
				case CONTINUE_OPTION:
					initializing = false;
					return null;
				default:
					break;
			}
		} 

		pd = new ProbDiv(p, ip, d, register);
		String stringLocked = null;
		stringLocked = main.getAttribute("locked");
		if (stringLocked != null) {
			pd.pdLocked = ValueParser.parseBoolean(stringLocked);
		}
		if (register) {
			LoadingWindow.setLoading("File:  " + getProbDivName(p, d));
		}
		// First pass: with no team list, only appraiser tags are kept and the mode is set; the
		// printed text goes to a throwaway buffer.
		readTeams(pd, fname, new StringBuffer(), main, null, appraiserV);
		if (appraiserV.size() > 0) {
			for (int n = 0; n < appraiserV.size(); n++) {
				// Each addAppraiser calls updateAppraisers, so if the entry mode is not 2, the
				// maps end up empty.
				Appraiser j = Appraiser.parseTag(pd, appraiserV.get(n));
				pd.addAppraiser(j);
			}
		}
		readTeams(pd, fname, printedString, main, teamV, null);

		if (printedString.length() != 0) {
			pd.setPrinted(new Time(printedString.toString()));
		}
               
		// Added last to first, so the list holds the teams in reverse file order; addTeam stores
		// each one as a copy.
		for (int n = teamV.size() - 1; n >= 0; n--) {
			Team t = teamV.get(n);
			pd.addTeam(t);
		}
		// Only registered levels get incomplete counts, the appraiser refresh and the issue scan.
		if (register) {
			if (teamV != null) {
				pd.calcIncomplete();
				pd.updateAppraisers();
				pd.scanForIssue();
			}
		}
		return pd;
	}
    
    /**
     * Reads the level from the data directory and registers it. initializing is set so warnLocked
     * collects locked names into lockedChals instead of showing a dialog, and it is cleared when a
     * level or null is returned. lockedChals is created on the first call, and a missing file
     * gives null.
     */
    public static ProbDiv readProbDiv(Problem p, Division d) throws Exception {
		initializing = true;
		if (lockedChals == null) {
			lockedChals = new StringBuffer();
		}
		ProbDiv pd = null;
		String dir = Prefs.getFileProperty(PrefName.DATA_DIRECTORY);
		Prefs.prependDirectory(PrefName.DATA_DIRECTORY, getProbDivName(p, d));
      
		try {
			pd = readProbDiv(p, d, dir, true);
		} catch (FileNotFoundException e) {
			initializing = false;
			return null;
		} catch (Exception e) {
			throw e;
		}    
		initializing = false;
		return pd;
	}
         
	public static String getLockedChallengeNames() {
		ProbDiv pd;
		Problem lastProblem = null;
		StringBuffer buf = new StringBuffer();
		List<ProbDiv> al_pds = getAllByProbDiv();         
		Iterator<ProbDiv> iter = al_pds.iterator();
            
		while (iter.hasNext()) {
			pd = iter.next();
			if (pd.isPdLocked()) {
				if (pd.getProblem() != lastProblem) {
					lastProblem = pd.getProblem();
					buf.append('\n');
					buf.append(lastProblem.getName());
					buf.append(" - Levels: ");
				}
				buf.append(" ");
				buf.append(pd.getDivision().getName());
			}
		}
		return buf.toString();
	}
    
	/**
	 * Shows at most one warning per run, and only if loading collected locked levels; the text
	 * depends on whether any unlocked level was seen. lockedChals must exist.
	 */
	public static void emitInitialLockedWarning() {
		if (!dontShowInitialLockedDialog) {
			if (lockedChals.length() != 0) {
				if (unlockedLevelExists) {
					MessageUtils.showWarning("Locked Challenges:", "The following challenge-levels are locked:\n" +
                        getLockedChallengeNames() + "\n" +
                        "\nChanges you make to these levels will not be saved.\n" +
				        "Unlock them if this is not your intention.\n\n" +
				        "YOU HAVE BEEN WARNED!");
				} else {
					MessageUtils.showWarning("Locked Tournament:", "The whole tournament is locked.\n" +
				        "Changes you make will not be saved.\n" +
				        "Unlock the tournament if this is not your intention.\n\n" +
				        "YOU HAVE BEEN WARNED!");
				}
				dontShowInitialLockedDialog = true;
			}
		}
	}
	/**
	 *   For efficiency, if teamV is null on input, nothing is stored
	 *   in this List
	 *   Likewise for appraiserV
	 *   
	 * @throws Exception
	 */
	private static void readTeams
        (ProbDiv pd, String fname, StringBuffer printedString, Tag main, ArrayList<Team> teamV, ArrayList<Tag> appraiserV)
        throws Exception {
		 
		// Checks the root tag, that tc and level match while ignoring case, and that ic matches
		// exactly. Any exception other than ArrayIndexOutOfBoundsException is shown and wrapped in
		// a ProbDivException; that one passes through so crossCheckScores can report extra scores.
		Division d = pd.getDivision();
		Problem ip = pd.getInstantProblem();
		Problem p = pd.getProblem();
        
		try {
			if (!main.getTag().equals("challenge-level")) {
				throw new ProbDivException(fname, "This is not a challenge level XML file");
			}
		
			if (!p.getName().equalsIgnoreCase(main.getMandatoryAttribute("tc"))) {
				throw new ProbDivException(fname,
                    "This is not the expected challenge level XML file:\n" +
					"expected main challenge name \"" + p.getName() + "\"\n" + 
	                "read \""	+ main.getAttribute("tc") + "\"");
			}	
			if (!d.getName().equalsIgnoreCase(main.getMandatoryAttribute("level"))) {
				throw new ProbDivException(fname,
                    "This is not the expected challenge level XML file:\n" +
					"expected level\"" + d.getName() + "\"\n" + 
	                "read \""	+ main.getAttribute("level") + "\"");
			}	
			if (!ip.getName().equals(main.getMandatoryAttribute("ic"))) {
				throw new ProbDivException(fname,
                    "This is not the expected challenge level XML file:\n" +
					"expected instant challenge name \"" + ip.getName() + "\"\n" + 
	                "read \""	+ main.getAttribute("ic") + "\"");
			}	

            String ms = main.getAttribute("mode");
        
			if (ms != null) {
				// With Summary mode disallowed by preference, Summary is read as Detail. The
				// warning appears only in the pass without a team list, so once per read.
				if ((!Prefs.getBooleanProperty(PrefName.ALLOW_USE_SUMMARY_MODE)) && (ms.equals("Summary"))) {
					if (teamV == null) {
						Utils.showWarningMessage("Summary Mode set in the " + pd.getName() + 
								" challenge File.\n" + "Summary mode has been depriciated. This challenge is " +
						"reverted to Detail Mode.");
					}
                    ms = "Detail";
				}
				int mode;
		
				// Modes are 1-based: entry_modes[0] is mode 1. An unmatched name leaves
				// scoreEntryMode as it was, and getScoreEntryMode then falls back to the default.
				// setScoreEntryMode clears team scores, which finds no teams yet during loading.
				for (mode = 1; mode <= 2; mode++) {
					if (ms.equals(Master.entry_modes[mode - 1])) {
						pd.setScoreEntryMode(mode);
						break;
					}
				}
				mode = pd.getScoreEntryMode();
				if (mode == -1) {
					Catcher.getInstance().showDialogAndExit
                        (new Exception("ProbDiv: restored invalid score entry mode." + mode));
				}
			}
            String ps = main.getAttribute("printed");
        
			if (ps != null) {
				printedString.append(ps);
			}
			Iterator<Object> iter = main.getTagData();
        
			while (iter.hasNext()) {
				Object obj = iter.next();
            
				if (obj instanceof Tag) {
					Tag t = (Tag) obj;
        
					// AppraiserInfo and JudgeInfo are both accepted; non-tag content is ignored,
					// and any other tag stops the read.
					if (t.getTag().equals("AppraiserInfo") || t.getTag().equals("JudgeInfo")) {
						if (appraiserV != null) {
							appraiserV.add(t);
						}
						continue;
					}
					if (t.getTag().equals("team")) {
						if (teamV != null) {
							teamV.add(Team.parseTag(t, pd));
						}
						continue;
					}
					throw new ProbDivException(fname, "Team.parseXML: UNEXPECTED tag <" + t.getTag() +
                        "> found in challenge level file");
				}
			}
		} catch (Exception e) {
			if (e instanceof java.lang.ArrayIndexOutOfBoundsException) {
				throw e;
			}
			Catcher.getInstance().showDialog(e);
			throw new ProbDivException(fname, e.toString());
		}
	}
    
    /**
     * Uses the level abbreviation, while the Division overload uses the level name, so the two
     * results differ whenever those two differ.
     */
    public static final String getBaseFileName(Problem p, LevelInfo li) {
		return p.getDisplayName() + "_" + li.getAbbr();
	}
    
	public static final String getBaseFileName(Problem p, Division d) {
		StringBuffer fname = new StringBuffer(p.getDisplayName());
        
		fname.append("_");
		fname.append(d.getName());
		return fname.toString();
	}
    
	public final String getBaseFileName() {
		return getBaseFileName(problem, division);
	}
    
	/**
	 * The base name plus .xml, for example X_Y.xml for problem display name X and level Y.
	 */
	public static final String getProbDivName(Problem p, Division d) {
		StringBuffer fname = new StringBuffer(getBaseFileName(p, d));

		fname.append(".xml");
		return fname.toString();
	}
    
	public final String getProbDivName() {
		return getProbDivName(problem, division);
	}

	public final File getProbDivFile(File parentDir) {
		return new File(parentDir,  getProbDivName());
	}
    
    /**
     * Cross checks the given team (or all teams when t is null) against the
     * cross-check tournament, for TC and/or IC scores.
     *
     * @param buf
     * @param t
     * @param doTC
     * @param doIC
     * @param status
     */
    public void doCrossCheck(StringBuffer buf, Team t, boolean doTC, boolean doIC, CrossCheckStatus status)        
    { 
                // Index 0 is TC and index 1 is IC, from MERGE_TC - 1 and MERGE_IC - 1.
                boolean[] checkWhich = new boolean[2];
                checkWhich[MERGE_TC - 1] = doTC;
                checkWhich[MERGE_IC - 1] = doIC;
                
                doCrossCheck(buf, t, checkWhich, status);        
        }
                	
        /**
         * Collects this level's differences in a separate buffer; file and format errors become
         * text, and other errors a dialog. Only when there is text does buf get a blank-line
         * separator and a heading with the level name.
         */
        private void doCrossCheck(StringBuffer buf, Team t, boolean[] checkWhich, CrossCheckStatus status) {
		StringBuffer next = new StringBuffer();
        
		try {
			crossCheckScores(next, t, checkWhich, status);
		} catch (Exception e) {
			if (e instanceof ProbDivException || e instanceof FileNotFoundException) {
				next.append(e.toString());
			} else {
				Catcher.getInstance().showDialog(e);
			}
		}
		if (next.length() == 0) {
			return;
		}
                
		if (buf.length() > 0) {
			buf.append('\n');
		}
		buf.append("While checking ");
		buf.append(createName());
		buf.append(":\n");
		buf.append(next);
	}
    
	/**
	 * If team name not yet printed, do so.
	 *
	 * @param msg
	 * @param team
	 * @param teamNameOut
	 *
	 * @return true
	 */
	private boolean outputTeamName(StringBuffer msg, Team team, boolean teamNameOut) {
		if (!teamNameOut) {
			msg.append("Team ");
			msg.append(team.getSchool());
			msg.append(" (");
			msg.append(team.getPassportString());
			msg.append(")\n");
		}
		return true; 
	}
    
	/**
	 * After confirmation and a directory choice, reads the other tournament's levels through a
	 * temporary Division directory. For each problem and level read there: with no local level of
	 * that file name, the read level is registered as a new one, cleared of scores and appraisers,
	 * set to the generic IC and written. Otherwise, its teams that are missing locally are added
	 * with cleared scores. Ends with status messages, a team list resync when teams were added,
	 * and a save and restart when levels were added.
	 */
	public static void importTournamentTeams() {
		boolean foundOne = false;
		boolean doit = false;
        
		doit = Utils.showConfirmDialog(
				"This operation will import all teams from another tournament,\n" +
				"that do not already exist in this tournament.  It will not\n" +
				"import appraisers nor scores.\n\n" +
				"Appraisers can be imported from another tournament with the\n" +
				"\"Import External Appraisers\" operation.\n" +
				"Scores can be imported with the \"Merge\" operation.\n\n" +
				"Do you want to continue?");
		if (!doit) {
			return;
		}
		String[] msg = { "Choose the tournament directory to import from" };
		String parent = new File(Prefs.getFileProperty(PrefName.DATA_DIRECTORY)).getParent();
		String dir = Tournament.getDirectory(false, msg, parent);	
		if (dir == null) {
			return;
		}
		Problem[] probs = Problem.getAllProblems();
		Division.setDivDir(dir);
		Division[] importDivs = Division.readAllDivisions();
		Division.setDivDir(null);
		StringBuffer newProbDivs = null;
		StringBuffer addedTeams = null;
		boolean pdNameInMessage = false;
		int numAddedTeams = 0;
		
		for (Problem p: probs) {		
			for (Division d: importDivs) {
				ProbDiv tpd = null;
				// The previous level's added-team count is appended when the next level starts;
				// the last count is appended after the loops.
				if (numAddedTeams > 0) {
					addedTeams.append(numAddedTeams);
					addedTeams.append(" teams");
					numAddedTeams = 0;
					pdNameInMessage = false;
				}
				try {
					tpd = readProbDiv(p, d, dir, false);
				} catch (Exception e) {
					Catcher.getInstance().showDialog(e);
					continue;
				}
				if (tpd != null) {
					ProbDiv pd = findProbDiv(getBaseFileName(p, d) + ".xml");
					if (pd == null) {
						String divAdd = null;
						// The level is looked up by long name and added to the levels file when
						// unknown.
						Division div = Division.findByName(d.getLongName());
						if (div == null) {
							Division.addLevel(d);
					    	divAdd = " -- Adding Level " + d.getName() + " " + d.getLongName(); 
					    	Division.writeLevelsFile();
                        }
                        probdivs.add(tpd);
                        pdnames.put(tpd.getProbDivName(), tpd);
                		tpd.warnLocked();
        		        tpd.clearAllScores();
        		        for (Appraiser app : tpd.getAppraisers(true)) {
        		        	tpd.removeAppraiser(app, true);
        		        }
        		        for (Appraiser app : tpd.getAppraisers(false)) {
        		        	tpd.removeAppraiser(app, false);
        		        }
           				tpd.setInstantProblem(Problem.findProblem(Problem.GENERIC_IC_NAME));
            			tpd.setNotPrinted();
                		tpd.writeFile();

                		notifyPDListChanged();
						if (findProbDiv(p, d) == null) {
							Catcher.getInstance().showDialogAndExit(
							new Exception("Couldn't find PD after insertion!"));
						}
						
						if (newProbDivs == null) {
							newProbDivs = new StringBuffer("Added the following Challenge Levels:\n  ");
						} else {
							newProbDivs.append("\n  ");
						}
						if (divAdd != null) {
							newProbDivs.append(divAdd);
							newProbDivs.append("\n  ");
						}
						newProbDivs.append(p.getName());
						newProbDivs.append(" ");
						newProbDivs.append(d.getLongName());
						foundOne = true;
					} else {
						Team[] importTeams = tpd.getAllTeams();
						for (Team it: importTeams) {
							// Only passports missing locally are added; existing teams keep their
							// data.
							if (pd.findTeam(it.getPassport()) == null) {
								pd.addTeam(it);
								Team t = pd.findTeam(it.getPassport());
								if (t == null) {
									Catcher.getInstance().showDialogAndExit(
									new Exception("Can't find team after adding to PD!"));
								}
								t.setInitialScoreState();
								foundOne = true;
								numAddedTeams++;
								if (!pdNameInMessage) {
									if (addedTeams == null) {
										addedTeams = new StringBuffer("The following Challenge " +
                                        	"Levels had teams added.\n  ");
									} else {
										addedTeams.append("\n  ");
									}
									addedTeams.append(p.getName());
									addedTeams.append(" ");
									addedTeams.append(d.getLongName());
									addedTeams.append(": ");
									pdNameInMessage = true;
								}
							}
						}
					}
				}
		    }
	    }
	    if (!foundOne) {
		    MessageUtils.showInformation("Import status:", "No teams imported.");
		}
		if (addedTeams != null) {
			if (numAddedTeams > 0) {
				addedTeams.append(numAddedTeams);
				addedTeams.append(" teams");
			}
			STeamList.resyncDatabase();
			STeamList.repackAll();
			MessageUtils.showInformation("Import status:", addedTeams.toString());
		}
		if (newProbDivs != null) {
			MessageUtils.showInformation("Import status:", newProbDivs.toString());
			Tournament.saveAllAndRestart();
		}
	}
    
	/**
	 * Compares this challenge level with the one in the cross-check directory
	 * and appends the differences found to msg.
	 *
	 * @param msg
	 *
	 * @throws Exception
	 */
	private void crossCheckScores(StringBuffer msg, Team localTeam, boolean[] checkWhich, CrossCheckStatus status)
        throws Exception {
		// Compares this level with its copy in the check directory and appends text to msg. It
		// stops early with a message when the directory is unset, is this tournament, holds too
		// many scores, lacks the file, or uses another IC problem. Otherwise it compares team
		// counts, the appraisers when both sides use mode 2, and, per team, the status, deductions
		// and scores. Teams scored on only one side are listed in summaries instead of item by
		// item.
		int localMode = 0;
		int checkMode = 0;
		int minimumMode = 0;
		boolean mustRollUp = false;
        
		Appraiser[][] localAppraisers = new Appraiser[2][]; 
		Appraiser[][] checkAppraisers = new Appraiser[2][]; 
        
		final boolean suppressUnenteredScores = Prefs.getBooleanProperty(PrefName.SUPPRESS_UNENTERED_SCORES);
		final boolean onlyScoreDifferences = CrossCheckStatus.crossCheckOnlyShowScoreDifferences();
		ScoreDescription[][] sds = new ScoreDescription[2][];
        
		sds[0] = problem.getAllScoreItems();
		sds[1] = instantProblem.getAllScoreItems();
        
		String fname = Prefs.getStringProperty(PrefName.DATA_VER_DIRECTORY);
        
		if (fname.length() == 0) {
			msg.append("Check directory not set up in preferences. Can't check\n");
			return;
		}
                
        ProbDiv tpd = null;
        
        // Clearing both preferences stops automatic checks from repeating against this
        // tournament's own directory.
        if (GuidFile.isCurrentTournament(fname)) {
        	MessageUtils.showError("Bad cross check directory:",
        			"The cross-check directory is the same as the current tournament directory!\n\n" +
        			"The cross check has NOT been performed, and the current\n" +
        			"setting of the cross check directory has been erased.");
        	Prefs.setProperty(PrefName.DATA_VER_DIRECTORY, "");
        	Prefs.setProperty(PrefName.AUTO_CHECK_SCORES, false);
        	Prefs.store();
        	return;
        }
        
        try {
        	tpd = ProbDiv.readProbDiv(problem, division, fname, false);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
        	msg.append(
        			"There are unexpectedly more scores in your check file,\n" +
        			fname + "\n" +
        			"than there should be.\n\n" +
        			"This is sometimes caused by being in a non-USS tournament, and\n" +
        			"cross checking against a USS tournament.  Please check.\n\n" +
        			"Cross check NOT performed.\n\n");
        	return;
        }
        
		if (tpd == null) {
			if (!suppressUnenteredScores) {
				msg.append(
						getProbDivName() + " not found in check directory:\n"
						+ Prefs.getStringProperty(PrefName.DATA_VER_DIRECTORY) + "\nNot checked.\n");
			}
			// The status records that the level was skipped as unentered, whether or not a message
			// was written.
			status.setUnenteredScoresSkipped();
			return;
		}
         	
		if (checkWhich[MERGE_IC - 1]) {
			String localIcChallenge = instantProblem.getName();
			String checkIcChallenge = tpd.instantProblem.getName();
			if (!localIcChallenge.equals(checkIcChallenge)) {
				msg.append(getProbDivName() +" is using a different IC Challenge in the check tournament\n" +
					"than in the local tournament.\n\n" +
					"    The check tournament is using \"" + checkIcChallenge +
					"\",\n    but the local tournament is using \"" + 
					localIcChallenge + "\".\n\nCross check was not performed.");
				return;
			}
		}
		
		List<Team> checkTeams = tpd.teams;
        
		if (getNumTeams() != checkTeams.size()) {
			msg.append("  Local computer has " + getNumTeams() +
                " teams, check computer has " + checkTeams.size() + " teams!\n");
		}
                
		localMode = getScoreEntryMode();
		checkMode = tpd.getScoreEntryMode();
		// Modes are 1 or 2, so the minimum is 2 only when both are 2. Differing modes force the
		// more detailed side to be rolled up before comparing.
		minimumMode = Math.min(localMode, checkMode);
		mustRollUp = (checkMode != localMode);
        
		// now compare appraisers and that appraisers are scoring
		// same items.
		if (minimumMode == 2 && (hasAppraiser(true) || hasAppraiser(false))) {
			localAppraisers[0] = getAppraisers(true);
			localAppraisers[1] = getAppraisers(false);
			checkAppraisers[0] = tpd.getAppraisers(true);
			checkAppraisers[1] = tpd.getAppraisers(false);
			
			HashMap[] localHash = new HashMap[2];
			HashMap[] checkHash = new HashMap[2];
	
			localHash[0] = idMapTC;
			localHash[1] = idMapIC;
		
			checkHash[0] = tpd.idMapTC;
			checkHash[1] = tpd.idMapIC;
		
			for (int k = 0; k < 2; k++) {
				if (!checkWhich[k]) {
					continue;
				}
				if (localAppraisers[k].length == 0 && checkAppraisers[k].length == 0) {
					continue;
				}
				if (localAppraisers[k].length != checkAppraisers[k].length && !onlyScoreDifferences) {
					msg.append("Different number of " + (k == 0 ? "Team Challenge" : "Instant Challenge") +
							" appraisers: \n  local computer has " + localAppraisers[k].length +
							",\n  check computer has " + checkAppraisers[k].length + "\n");
				}
				//  Check for existence of appraisers in local and check
				for (int i = 0; i < localAppraisers[k].length; i++) {
					String appName = localAppraisers[k][i].getId();
					Appraiser app = (Appraiser) checkHash[k].get(appName.toUpperCase());
			
					if (app == null && !onlyScoreDifferences) {
						msg.append("Missing " + (k == 0 ? "Team Challenge" : "Instant Challenge") + 
							" appraiser:\n  local computer has appraiser \"" + appName +
							"\", \n  but the check computer does not.\n");
					}
				}
				// Rebuilt aligned with checkAppraisers: slot i holds the local appraiser with the
				// same id as checkAppraisers[i], or null. Local X, Y, Z against check Y, X gives
				// Y, X, null, so index m below pairs appraisers by id.
				localAppraisers[k] = new Appraiser[Math.max(localAppraisers[k].length, checkAppraisers[k].length)];
				for (int i = 0; i < checkAppraisers[k].length; i++) {
					String appName = checkAppraisers[k][i].getId();
					localAppraisers[k][i] = (Appraiser) localHash[k].get(appName.toUpperCase());
					if (localAppraisers[k][i] == null && !onlyScoreDifferences) {
						msg.append("Missing " + (k == 0 ? "Team Challenge" : "Instant Challenge") + 
								" appraiser:\n  check computer has appraiser \"" + appName +
								"\", \n  but the local computer does not.\n");
					}
				}
				for (int i = checkAppraisers[k].length; i < localAppraisers[k].length; i++) {
					localAppraisers[k][i] = null;
				}
				for (int m = 0; m < localAppraisers[k].length; m++) {
					Appraiser localAppraiser = localAppraisers[k][m];
					if (localAppraisers[k][m] == null) {
						continue;
					}
					Appraiser checkAppraiser = checkAppraisers[k][m]; 
			
					for (int n = 0; n < sds[k].length; n++) {
						if (localAppraiser.getScoring(n) ^ checkAppraiser.getScoring(n)) {
							msg.append("Mismatch in appraising " + (k == 0 ? "TC" : "IC") +
                        	    " items: \n  appraiser \"" + localAppraiser.getId() + "\" is " +
                        	    (localAppraiser.getScoring(n) ? "" : "not ") + "scoring item \n  \"" +
                        	    sds[k][n].getName() + "\"\n  on the local computer but \n  appraiser \"" +
                        	    checkAppraiser.getId() + "\" is " +
                        	    (checkAppraiser.getScoring(n) ? "" : "not ") + "on the check computer.\n");
						}
					}
				}
				// Any text in msg ends the check here, including the team-count line written
				// earlier.
				if (msg.length() > 0) {
					return;
				}
			}
		}

		Team checkTeam = null;

		boolean singleTeam = (localTeam == null) ? false : true;

		if (!singleTeam) {
			for (Team t: teams) {
				t.setAutoChecked(false);
			}
		}
		StringBuffer[] checksNotEntered = new StringBuffer[2];
		StringBuffer[] localsNotEntered = new StringBuffer[2];

		checksNotEntered[0] = new StringBuffer();
		checksNotEntered[1] = new StringBuffer();
		localsNotEntered[0] = new StringBuffer();
		localsNotEntered[1] = new StringBuffer();
     
		// Whole-level mode walks the check teams by index, at most as many as the local level has.
		// Single-team mode finds the check team by passport and leaves after one pass.
		for (int i = 0; i < getNumTeams(); i++) {
			boolean teamNameOut = false;

			if (singleTeam) {
				for (int n = 0; n < checkTeams.size(); n++) {
					Team tmpTm = checkTeams.get(n);
					if (tmpTm.getPassport().equals(localTeam.getPassport())) {
						checkTeam = tmpTm;
					    break;
					}
				}	
			} else {
				if (i >= checkTeams.size()) {
					break;
				}
				checkTeam = checkTeams.get(i);
				localTeam = findTeam(checkTeam.getPassport());
			}
			if (checkTeam == null) {
				msg.append("Team ");
				msg.append(localTeam.getSchool());
				msg.append(" (");
				msg.append(localTeam.getPassportString());
				msg.append(")");
				msg.append(" is only in the local file, not the check file.\n");
			} else if (localTeam == null) {
				msg.append("Team ");
				msg.append(checkTeam.getSchool());
				msg.append(" (");
				msg.append(checkTeam.getPassportString());
				msg.append(")");
				msg.append(" is only in the check file, not the local file.\n");
			} else {
				// Marks the local team as compared; unmarked teams are reported as missing from
				// the check file at the end.
				localTeam.setAutoChecked(true);
			   
				if (localTeam.getStatus() != checkTeam.getStatus()) {
					teamNameOut = outputTeamName(msg, localTeam, teamNameOut);
					msg.append("    local status: ");
					msg.append(localTeam.getState());
					msg.append(" check status: ");
					msg.append(checkTeam.getState());
					msg.append("\n");
				}
				Score[][] localScores = new Score[2][];
				Score[][] checkScores = new Score[2][];
				DeductionScore[][] localDeductions = new DeductionScore[2][];
				DeductionScore[][] checkDeductions = new DeductionScore[2][];

				localScores[0] = localTeam.getAllMainScores();
				localScores[1] = localTeam.getAllInstantScores();
				checkScores[0] = checkTeam.getAllMainScores();
				checkScores[1] = checkTeam.getAllInstantScores(); 
				localDeductions[0] = localTeam.getDeductions(true);
				localDeductions[1] = localTeam.getDeductions(false);
				checkDeductions[0] = checkTeam.getDeductions(true);
				checkDeductions[1] = checkTeam.getDeductions(false);
			 	
				for (int k = 0; k < 2; k++) {
					StringBuffer teamMsg = new StringBuffer(); 
					boolean isTC = (k == 0);

					if (!checkWhich[k]) {
						continue;
					}
					boolean checkHasEnteredScore = false;
					boolean localHasEnteredScore = false;
				
					for (int n = 0; n < sds[k].length; n++) {
						ScoreDescription sd = sds[k][n];
				
						// Deductions are compared only when both sides use mode 2, through the
						// mode-aware getValue.
						if (minimumMode == 2) {
							DeductionScore cDed = checkDeductions[k][n];
							DeductionScore lDed = localDeductions[k][n];
							if (cDed.getValue(sd, checkMode, isTC) != 
							    lDed.getValue(sd, localMode, isTC) ||
							    cDed.isPercentage() != lDed.isPercentage()) {
								teamNameOut = outputTeamName(teamMsg, localTeam, teamNameOut);
								teamMsg.append("    deduction for item \"");
								teamMsg.append(sd.getName());
								teamMsg.append("\" differs,\n        local team deduction: ");
								if (lDed.isEntered()) {
									teamMsg.append(lDed.getDisplayValue());
									teamMsg.append(lDed.deductionSuffix());
								} else {
									teamMsg.append("***NOT ENTERED***");
								}
								teamMsg.append(", check team deduction: ");
								if (cDed.isEntered()) {
									teamMsg.append(cDed.getDisplayValue());
									teamMsg.append(cDed.deductionSuffix());
								} else {
									teamMsg.append("***NOT ENTERED***");
								}
								teamMsg.append("\n");
							}
						}
					
						// An entered deduction counts as an entered score for the one-side-only
						// summaries.
						if (!checkHasEnteredScore) {
							if (checkDeductions[k][n].isEntered()) {
								checkHasEnteredScore = true;
							}
						}
                
						if (!localHasEnteredScore) {
							if (localDeductions[k][n].isEntered()) {
								localHasEnteredScore = true;
							}
						}
					
						if (!sd.canHaveAppraisers(minimumMode)) {
							continue;
						}
					
						boolean appScore = false;

						// The side in the more detailed mode is rolled up in place: when local is
						// the less detailed side the check team is rolled up, and otherwise the
						// local team.
						if (mustRollUp) {
							if (minimumMode == localMode) {
								checkTeam.rollUpScore(n, checkScores[k], checkDeductions[k], sds[k]);
							} else {
								localTeam.rollUpScore(n, localScores[k], localDeductions[k], sds[k]);
							}
						}
				    	int numLocalScoresToCheck;
			    	
						if (localScores[k][n] instanceof AppraisedScore) {
							numLocalScoresToCheck = ((AppraisedScore) localScores[k][n]).getNumAppraisers();
						} else {
							numLocalScoresToCheck = 1;
						}
						int numCheckScoresToCheck;
						
						if (checkScores[k][n] instanceof AppraisedScore) {
							numCheckScoresToCheck = 
								((AppraisedScore) checkScores[k][n]).getNumAppraisers();
						} else {
							numCheckScoresToCheck = 1;
						}
						// Counts may differ only when one side is a plain score with count 1; any
						// other difference exits the program.
						if (numLocalScoresToCheck != numCheckScoresToCheck) {
							if (Math.min(numLocalScoresToCheck, numCheckScoresToCheck) != 1) {
								Catcher.getInstance().showDialogAndExit(new Exception(
									localTeam.getSchool() +": Inconsistent score count; " + "score index is: " + n +
					    			"\nItem: " + sd.getName() +
                        			"\nCheck count is: " + numCheckScoresToCheck +
									"\nLocal count is: " + numLocalScoresToCheck +
									"\nLocalScore: " + localScores[k][n].toDebugString() +
		     						"\nCheck score: " + checkScores[k][n].toDebugString() + 
									"\nThis likely will be fixed by closing the Check Computer\n" +
									"Scoring Program and then re-opening it."));
							}
						}
                    	
                    	appScore = (localScores[k][n] instanceof AppraisedScore) && 
                    		(checkScores[k][n] instanceof AppraisedScore);

						Score defaultScore = sd.getDefaultScore();
						boolean descriptionHasDefaultScore = defaultScore.isEntered();
						checkScores[k][n].isDefault(defaultScore.getValue());

						for (int m = 0; m < (appScore ? localAppraisers[k].length : 1); m++) {
							Appraiser localAppraiser = null;
						
							Appraiser checkAppraiser = null;
							Score localScore;
							Score checkScore;
					
							if (appScore) {
								localAppraiser = localAppraisers[k][m];
								if (localAppraiser == null || !localAppraiser.getScoring(n)) {
									continue;
								}
								checkAppraiser = checkAppraisers[k][m]; 
						
								localScore = ((AppraisedScore) localScores[k][n]).getScore(localAppraiser);
								checkScore = ((AppraisedScore) checkScores[k][n]).getScore(checkAppraiser);
							} else {
								localScore = localScores[k][n];
								checkScore = checkScores[k][n];
							}
							// An empty check score is compared as the item's default score.
							if (!checkScore.isEntered()) {
								checkScore = defaultScore;
							}
						
							// When the item has a default, a score equal to it does not count as
							// entered: with default 0, a check score of 0 leaves the flag false
							// and a score of 3 sets it.
							if (!checkHasEnteredScore && checkScore.isEntered() && 
								(!descriptionHasDefaultScore || checkScore.getValue() != defaultScore.getValue())) {
								checkHasEnteredScore = true;
							}
					
							if (!localHasEnteredScore && localScore.isEntered() && 
								(!descriptionHasDefaultScore || localScore.getValue() != defaultScore.getValue())) {
								localHasEnteredScore = true;
							}
				
							if (mustRollUp ? !localScore.equals(checkScore, sd, localMode, checkMode, isTC) :
							                 !localScore.equals(checkScore)) {
								// In mode 1 with suppression on, differences against an empty
								// check score are not reported.
								if (!suppressUnenteredScores || 
									localMode != 1 || checkScore.isEntered()) {
									teamNameOut = outputTeamName(teamMsg, localTeam, teamNameOut);
									teamMsg.append("    score \"");
									teamMsg.append(sd.getName());
									if (appScore) {
										teamMsg.append(" \", appraiser \"");
								   		teamMsg.append(localAppraiser.getId());
									}
									teamMsg.append("\", local team score: ");
									if (!localScore.isEntered()) {
										teamMsg.append("***NOT ENTERED***");
									} else {
										teamMsg.append(mustRollUp ? localScore.toString(sd, localMode, isTC) : localScore.toString());
									}
									teamMsg.append(" check team score: ");
									if (!checkScore.isEntered()) {
										teamMsg.append("***NOT ENTERED***");
									} else {
										teamMsg.append(mustRollUp ? checkScore.toString(sd, checkMode, isTC) : checkScore.toString());
									}
									teamMsg.append("\n");
								}
							} else if (sd.canCalculate() && localScore.isEntered() && checkScore.isEntered() 
									&& !compareTapes(localScore.getTape(), checkScore.getTape())) {
								teamNameOut = outputTeamName(teamMsg, localTeam, teamNameOut);
								teamMsg.append("    score \"");
								teamMsg.append(sd.getName());
								if (appScore) {
									teamMsg.append(" \", appraiser \"");
							   		teamMsg.append(localAppraiser.getId());
								}
								teamMsg.append("\":\n        The calculator tapes differ, but have the same result.\n");															
							}
							if (!appScore) {
								break;
							}
						}
					}
					if (teamMsg.length() > 0) {
						// If only one side has anything entered, the item lines are dropped and
						// the team is listed in that kind's summary instead. Teams entered only on
						// the check side are listed only when all differences are shown.
						if (!checkHasEnteredScore && localHasEnteredScore) {
							teamMsg = new StringBuffer();
							if (checksNotEntered[k].length() == 0) {
								checksNotEntered[k].append("The following teams have ");
								checksNotEntered[k].append(k == 0 ? "Team" : "Instant");
								checksNotEntered[k].append(
									" Challenge scores entered in the local tournament, but not in the check tournament:\n");
						    }
							checksNotEntered[k].append("   ");
							checksNotEntered[k].append(localTeam.getPassportString());
							checksNotEntered[k].append(" ");
							checksNotEntered[k].append(localTeam.getSchool());
							checksNotEntered[k].append("\n");
						}
						if (checkHasEnteredScore && !localHasEnteredScore) {
							teamMsg = new StringBuffer();
							if (!onlyScoreDifferences) {
								if (localsNotEntered[k].length() == 0) {
									localsNotEntered[k].append("The following teams have ");
									localsNotEntered[k].append(k == 0 ? "Team" : "Instant");
									localsNotEntered[k].append(
										" Challenge scores entered in the check tournament, but not in the local tournament:\n");
						    	}
								localsNotEntered[k].append("   ");
								localsNotEntered[k].append(localTeam.getPassportString());
								localsNotEntered[k].append(" ");
								localsNotEntered[k].append(localTeam.getSchool());
								localsNotEntered[k].append("\n");
							}
						}
					    msg.append(teamMsg);
					}
				}
				if (singleTeam) {
					break;
				}
			}
		}
		// The summaries follow the team lines: TC missing on the check side, TC missing locally,
		// then the same two for IC.
		msg.append(checksNotEntered[0]);
		msg.append(localsNotEntered[0]);
		msg.append(checksNotEntered[1]);
		msg.append(localsNotEntered[1]);
		if (!singleTeam) {
			for (Team t: teams) {
				if (!t.getAutoChecked()) {
					msg.append("Team ");
					msg.append(t.getSchool());
					msg.append(" (");
					msg.append(t.getPassportString());
					msg.append(")");
					msg.append(" is not in the check data file.\n");
				}
			}
		}
		checkTeams = null;
	}
      
	/**
	 * Same text as getBaseFileName(Problem, Division).
	 */
	private static final String getFileProbDivName(Problem p, Division d) {
		StringBuffer fname = new StringBuffer(p.getDisplayName());
        
		fname.append("_");
		fname.append(d.getName());
		return fname.toString();
	}
    
    public final String getFileProbDivName() {
        return getFileProbDivName(problem, division);
    }
    
    public static boolean writeAllFiles() {
    	return writeAllFiles(false, null);
    }
    
    public static boolean writeAllFiles(boolean force) {
    	return writeAllFiles(force, null);
    }

    /**
     * With force set, warnLocked runs first on each level and may show the locked dialog. Locked
     * levels return true from writeFile without writing, so they count as written. Every level is
     * attempted, and the result is false if any write failed.
     */
    public static boolean writeAllFiles(boolean force, TournamentWizard wiz) {
		ProbDiv[] allPds = getAllProbDivs();
		boolean status = true;
                
        if (allPds == null) {
        	return true;
        }
        for (int n = 0; n < allPds.length; n++) {
			if (force) {
				allPds[n].warnLocked();
			}
	
			if (!allPds[n].writeFile()) {
				status = false;
				doLog(wiz, true, "Unable to write " + allPds[n]);
			} else {
				doLog(wiz, false, "Wrote " + allPds[n]);
			}
        }
		return status;
	}
    
	/**
	 * Zero when no level is registered.
	 */
	public static int getTotalTeamCount() {
		int count = 0;
		ProbDiv[] allPds = getAllProbDivs();
                
        if (allPds == null) {
        	return 0;
        }
        for (ProbDiv pd: allPds) {
        	count += pd.getTeams().size();
        }
		return count;
	}
    
	private static void doLog(TournamentWizard wiz, boolean error, String msg) {
		// Messages go only to the wizard; without one nothing is recorded.
		if (wiz == null) {
			return;
		}
		if (error) {
			wiz.pdLogError(msg);
		} else {
			wiz.pdLogProgress(msg);
        }
	}
    
	public void update() {
		writeFile();
	}
	/**
	 * Builds a challenge-level tag holding the given team tags.
	 * 
	 * @param p
	 * @param li
	 * @param teams
	 * @param ic
	 * @return the challenge-level tag
	 */
	public static Tag createTag(Problem p, LevelInfo li, List<Tag> teams, Problem ic)
    	    throws Exception {
		// level is the level abbreviation here, while probdivToXML writes the level name; a null
		// ic gives the generic IC name. No mode is written, so reading the tag back uses the
		// default mode.
		List<Attribute> list = new ArrayList<Attribute>();
		
		list.add(new Attribute("level", li.getAbbr()));
		list.add(new Attribute("ic", (ic != null) ? ic.getName() : Problem.GENERIC_IC_NAME));
	    list.add(new Attribute("tc", p.getName()));   
        
		return new Tag("challenge-level", list, teams);
	}
    
	private Tag probdivToXML() throws Exception {
		// Writes TC appraisers, then IC appraisers, then teams, each sorted; sorting the cached
		// appraiser arrays also reorders them for other callers. locked is written only when true
		// and printed only when set, and readProbDiv reads both back.
		ArrayList<Tag> v = new ArrayList<Tag>();
        
		Appraiser[] appraisers = getAppraisers(true);
        
		QuickSort.sort(appraisers);
		for (int i = 0; i < appraisers.length; i++) {
			v.add((appraisers[i]).createTag());
		}
        appraisers = getAppraisers(false);
        QuickSort.sort(appraisers);
		for (int i = 0; i < appraisers.length; i++) {
            v.add((appraisers[i]).createTag());
		}
	    
		Team[] teams = new Team[this.teams.size()];
	   
		this.teams.toArray(teams);
		QuickSort.sort(teams);
		for (int i = 0; i < teams.length; i++) {
			v.add((teams[i]).teamToXML());
        }
		ArrayList<Attribute> a = new ArrayList<Attribute>();
                
		a.add(new Attribute("mode", Master.entry_modes[getScoreEntryMode() - 1]));
		a.add(new Attribute("level", division.getName()));
		a.add(new Attribute("tc", problem.getName()));
		a.add(new Attribute("ic", instantProblem.getName()));
                
		if (pdLocked) {
			a.add(new Attribute("locked", "true"));
		}
                
		if (!getPrinted().isNoDisplayTime()) {
			a.add(new Attribute("printed", getPrinted().emit()));
		}
		return new Tag("challenge-level", a, v);
	}
    
	/*
	 *  Note that there is NO LOCK RELEASE on failure - if you try to lock while already locked, then
	 *  that's a failure where nothing is done.
	 *  If you are successful at locking, then you MUST unlock.
	 */
	public synchronized boolean lockForWriting(boolean takeLock) {
		// The method is synchronized, so the check and the set happen together. Releasing always
		// succeeds, whether or not the flag was held.
		if (takeLock) {  // trying to take lock
			if (lockedForWriting) {  // already locked!
				return false;
			}
			lockedForWriting = true;
			return true;
		}
		// trying to release lock
		lockedForWriting = false;
		return true;
	}
    
	// internal method to write out a back-up to a directory
	private static boolean writeBackupToDirectory(String dir, String subDir) {
		// Writes every level, the master file, the levels file, advancement data and sync settings
		// into dir/subDir. Because of success &&, writeBackup is not called for the remaining
		// levels after the first failure. With no levels registered it returns true before the
		// other files are written.
		boolean success = true;
		File lclBackupDir = new File(dir, subDir);
                
		lclBackupDir.mkdir();
                
        ProbDiv[] pds = getAllProbDivs();
        
        if (pds == null) {
        	return true;
        }
        for (int i = 0; i < pds.length; i++) {
        	success = success && pds[i].writeBackup(lclBackupDir);
        }
        Master.writeMaster(lclBackupDir);
        Division.backupLevelsFile(lclBackupDir);
        try {
	    	Advancement.writeFile(lclBackupDir.toString());
	    } catch (Exception e) {
            Catcher.getInstance().showDialog ("Error writing Advancement backup to " + 
            		lclBackupDir.toString(), e);
		}
        SyncIO.backup(lclBackupDir);
		return success;
	}
    
	/**
	 *  @return whether the backup was completely successful or not.
	 */
	public static boolean writeBackup() {
		return writeBackup(false);
	}
	
	public static boolean writeBackup(boolean quiet) {
		// backupDirs is a semicolon-separated list, and each trimmed entry that exists gets a
		// time-named subdirectory and LATEST. A missing entry returns false at once in quiet mode,
		// skipping later entries and the rescheduling; otherwise it warns and goes on. After the
		// first failure the && skips further writes. The result is true only when some directory
		// existed and every attempted write succeeded.
		String backupDirs = Prefs.getFileProperty(PrefName.BACKUP_DIRECTORY);
		String nowName = Time.directoryName();
		boolean success = true;
		boolean goodDirectoryFound = false;
		
		if (backupDirs == null || "".equals(backupDirs)) {
			if (!quiet) {
				MessageUtils.showError("No backup directory:",
						"Backup directory must be set in Preferences\n" +
						"before a backup can be performed.\n\n" +
						"A BACKUP HAS NOT BEEN PERFORMED!\n\n" +
						"BACKUPS HAVE BEEN CANCELLED until you change\n" +
						"the settings in Preferences!");
			}
			return false;
		}
		for (String backupDir: backupDirs.split(";")) {
			backupDir = backupDir.trim();
			File backupDirFile = new File(backupDir);
			if (!backupDirFile.exists()) {
				if (quiet) {
					return false;
				} else {
					MessageUtils.showWarning("No backup directory:",
						"The backup directory\n\"" + backupDir +
						"\"\ndoes not exist.\n\n" +
						"Backup was NOT performed to \"" + backupDir + "\".");
				}
			} else {
				goodDirectoryFound = true;
				success = success && writeBackupToDirectory(backupDir, nowName);
				success = success && writeBackupToDirectory(backupDir, "LATEST");
			}
		}
		Tournament.setupBackupTask();
		return (success && goodDirectoryFound);
	}
    
	/**
	 * Writes this challenge level into the given backup directory.
	 * 
	 * @param backupDir
	 * @return whether the write succeeded
	 */
	private boolean writeBackup(File backupDir) {
		// Backups call writeFile(File, boolean) directly, which has no lock check, so locked
		// levels are backed up too.
		File fname = new File(backupDir, getProbDivName());
                
		return writeFile(fname, true);
	}
    
    public boolean writeFile() {
    	// A locked level reports success without writing.
    	if (pdLocked && !forcingLockWrite) {
    		return true;
    	}
		boolean success = true;
		File fname = new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, getProbDivName()));
    
		success = writeFile(fname, false);
		return success;
	}
	
	/**
	 *  This is the lowest level method to write out a probdiv.
	 * 
	 * @param fname  where to write it
	 * @param isBackup  true when writing a backup copy
	 * @return -- status
	 */
	public boolean writeFile(File fname, boolean isBackup) {
                
		// Clears the cached check digits, then tries up to 20 times, 200 ms apart (about 4
		// seconds), to take the write flag; if that fails it warns and still writes. The flag is
		// held only while probdivToXML builds the tag and is released before the file is written.
		// On any exception the flag is released, a missing-file error gets a connectivity message,
		// and false is returned.
		Tag main;

		crc = null;  // invalidate current check digit calculation
		XMLData data = null;
		boolean locked = false;
		
		try {
			for (int lockAttempts = 0; lockAttempts < 20; lockAttempts++) {
				if (lockForWriting(true)) {
					locked = true;
					break;
				}
				Thread.sleep(200);
			}
			if (!locked) {
				MessageUtils.showWarning("Can't get write lock",
				"Unable to get the write lock during " +
				(isBackup? "backup" : "save") + ".\n" +
				"Please report this to " + Version.getDeveloperEmail() + "\n" +
				"so that we can track it.");
			}
			main = probdivToXML();
			if (locked) {
				lockForWriting(false);
				locked = false;
			}
			data = new XMLData(null, main);
			data.setFileName(fname);
			data.setComment(new Header(1, Version.getXMLComment()));
			data.writeFile();
			return true;
		} catch (Exception e) {
			if (locked) {
				lockForWriting(false);
				locked = false;
			}
			if (e instanceof FileNotFoundException) {
				Utils.showWarningMessage("Unable to create file:\n  " +
				e.getMessage() + "\n Please check your network connectivity or\n" +
				"jump drive connection, if you are using one.");
			} else {
				Catcher.getInstance().showDialog(e);
			}
			return false;
		} finally {
			if (data != null) {
				data.close();
			}
		}
	}
    
    /**
     * When locked and initializing, adds the name to lockedChals once. When locked otherwise,
     * shows the dialog unless the user silenced it or this is a temporary instance. When unlocked,
     * records that an unlocked level exists.
     */
    public void warnLocked() {
        if (pdLocked) {
        	if (initializing) {
        		if (!lockWarned) {
        			if (lockedChals.length() != 0) {
        				lockedChals.append("\n");
        			}
        			lockedChals.append(getName());
        			lockWarned = true;
        		}
        	} else {
	    		if (!(dontShowLockedDialog || dontShowLockedDialogEphemeral)) {
	    			dontShowLockedDialog =
	    				OneTimeDisplay.showDialog (
		    				null,
		    				"Tournament is LOCKED!",
		    				"This challenge-level is locked.  No changes will be\n" + 
		    		        "saved to the file, including these changes.\n" +
		    		        "The changes will be available to you only until you\n" +
		    		        "close the program.\n\n" +
		    		        "If you want to save these changes, you must unlock the\n" +
		    		        "challenge-level or the whole tournament.\n\n" +
		    		        "You are treading on very thin ice, and will lose\n" +
		    		        "all your changes when you close the program. ",
		    		        null,
		    			    "Don't show this warning again during this program run.",
		    			    false
	    			);
	    		}
        	}
        } else {
        	unlockedLevelExists = true;
        }
    }
    
    /**
     * Clears both the printed and the exported marks; nothing is written here.
     */
    public final void setNotPrinted() {
		printed = Time.noDisplay();
		exportedToEms = Time.noDisplay();
		warnLocked();
	}
    
    /**
     * For IC, returns the IC problem's name instead of the level name.
     */
    public String getName(boolean isTC) {
    	return isTC ? getName() : instantProblem.getName();
    }
    
	public String getName() {
		return name;
	}
    
	/**
	 *   not the same as window name
	 * @return the short name (level/problem)
	 */
	public String getShortName() {
		return shortName;
	}
    
	public String getWindowName() {
		return windowName;
	}
    
	/**
	 * Level and TC display name, plus the IC display name unless the IC is generic: "II : X" or
	 * "II : X : Y". An open team list window gets the new title.
	 */
	public void regenerateWindowName() {
		StringBuffer buf = new StringBuffer(division.getName());
		buf.append(" : ");

		buf.append(problem.getDisplayName());
		if (!instantProblem.isGeneric()) {
			buf.append(" : ");
			buf.append(instantProblem.getDisplayName());
		}
		 windowName = buf.toString();
		 STeamList stl = STeamList.findProbDivWindowUnsafe(this);
		 if (stl != null) {
			stl.setTitle(windowName);
		}
	}
    
	public static void setTableModel(TournamentTableModel v) {
	}
    
    /**
     * Recounts both kinds and stores the counts; warnLocked runs when either count changed.
     */
    public void calcIncomplete() {
      int ltIncomplete = 0;
      int instIncomplete = 0;
        
      for (Team t: teams) {
    	  if (t.isLongTermIncomplete()) {
    		  ltIncomplete++;
    	  }
    	  if (t.isInstantIncomplete()) {
    		  instIncomplete++;
    	  }
      }
      if (ltIncomplete != longTermInc) {
          longTermInc = ltIncomplete;
          warnLocked();
      }
      if (instIncomplete != instantInc) {
          instantInc = instIncomplete;
          warnLocked();
      }
    }
	public boolean isAnyIncomplete() {
		for (Team t: teams) {
	    	if (t.isLongTermIncomplete()) {
	    		return true;
	    	}
	    	if (t.isInstantIncomplete()) {
	    		return true;
	    	}
		}
		return false;
    }

	/** True if any team of any challenge/level still has scores to enter */
	public static boolean isTournamentIncomplete() {
		ProbDiv[] pds = getAllProbDivs();

		if (pds != null) {
			for (ProbDiv pd : pds) {
				if (pd.isAnyIncomplete()) {
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * A null argument sorts after this one; otherwise the order is by problem, then by division.
     */
    public int compareTo(ProbDiv p2) {
        if (p2 == null) {
            return -1;
        }
		int rc = problem.compareTo(p2.problem);
                
		if (rc == 0) {
			rc = division.compareTo(p2.division);
		}
		return rc;
    }
	/**
	 * Sorts only the list; the name map is unaffected.
	 */
	public static void sortAllProbDivs() {
		Collections.sort(probdivs);
	}
    
	public static void sortAllProbDivs(ProbDiv[] pds) {
		Arrays.sort(pds);
	}
	
	public static int getProbDivCount() {
		return probdivs.size();
	}
	/**
	 * Returns null rather than an empty array when nothing is registered; the array is a snapshot.
	 */
	public static ProbDiv[] getAllProbDivs() {
		int size = probdivs.size();
        if (size == 0) {
        	return null;
        }
        ProbDiv[] arr = new ProbDiv[size];
		probdivs.toArray(arr);
		return arr;
	}
    
	public static Iterator<ProbDiv> iterator() {
		return probdivs.iterator();
	}

	/**
	 * Problem code and level name are both compared ignoring case, in a linear scan.
	 */
	public static ProbDiv findProbDiv(String p, String d) {
		for (int n = 0; n < probdivs.size(); n++) {
			ProbDiv pd = probdivs.get(n);
			if (pd.problem.getCode().equalsIgnoreCase(p) &&
				pd.division.getName().equalsIgnoreCase(d)) {
				return pd;
			}
		}
		return null;
	}

	public static ProbDiv findProbDiv(Problem p, Division d) {
		for (int n = 0; n < probdivs.size(); n++) {
			ProbDiv pd = probdivs.get(n);
			if (pd.problem.equals(p) && pd.division.equals(d)) {
				return pd;
			}
		}
		return null;
	}

	public static ProbDiv findProbDiv(String name) {
		return pdnames.get(name);
	}
    
    /**
     *  @return a count of teams in the PD that are really competing
     */
    public int reallyCompeting() {
    	int cnt = 0;
    	
    	for (Team t: teams) {
    		if (t.getStatus() != Team.Status.NON_COMP) {
    			cnt++;
    		}
    	}
    	return cnt;
    	
    }
	/**
	 * Fills a with 0 to n-1 and exchange-sorts it by each team's main score 0, highest first; a
	 * must be as long as the team list. Equal scores may end up in any order.
	 */
	public void sortScores(int[] a) {
		for (int i = 0; i < a.length; i++) {
			a[i] = i;
		}
		for (int i = 0; i < a.length - 1; i++) {
			for (int j = i + 1; j < a.length; j++) {
				Team team1 = getTeam(a[i]);      
				Team team2 = getTeam(a[j]);

				if (team1.getMainScore(0).compareTo(team2.getMainScore(0)) < 0) {
					int tmp = a[i];

					a[i] = a[j];
					a[j] = tmp;
				}
			}
		}
	}

	/**
	 * Orders indices by nickname, or by school when the nickname is empty, using case-sensitive
	 * String.compareTo.
	 */
	private void alphabetizeTeams(int[] arr) {
		for (int i = 0; i < (arr.length  - 1); i++) {
		  	for (int j = i+1; j < arr.length; j++) {
		  		String t1_name = teams.get(arr[i]).getNickName();
			        
		  		if ((t1_name == null) || t1_name.equals("")) {
		  			t1_name = teams.get(arr[i]).getSchool();
		  		}
			        
		  		String t2_name = teams.get(arr[j]).getNickName();
			        
		  		if ((t2_name == null) || t2_name.equals("")) {
		  			t2_name = teams.get(arr[j]).getSchool();
		  		}
			        
		  		if (t1_name.compareTo(t2_name) > 0) {
					int temp = arr[i];

					arr[i] = arr[j];
					arr[j] = temp;
		  		}
		  	}
		}
	}
 
	public void rank() {
		// The index array is allocated here, so the caller gets no order back.
		int[] a = new int[teams.size()];
                
		rank(a);
	}
    
    /**
     *    rank   --  arr contains an array of integers which
     *               points somewhere in the teams list
     *               it will be sorted by high score to low
     *               and the ranks and tie values filled in
     *               accordingly
     *               
     * @param arr - an empty array - the return value of this array will
     *              list the team points by score
     * Note: this method of ranking does not account for tiebreakers, which
     * must be accounted for after invocation of this method
     */
    public void rank(int[] arr) {
        rank(arr, false);
    }
        
    /**
    *    rank   --  arr contains an array of integers which
    *               points somewhere in the teams list
    *               it will be sorted by high score to low
    *               and the ranks and tie values filled in
    *               accordingly
    *               
    * @param arr - an empty array - the return value of this array will
    *         -    list the team points by score
    * Note: this method of ranking does not take into account tiebreakers, which
    * must be accounted for after invocation of this method
    */
    public void rank(int[] arr, boolean isHa) {
        // score() runs first, and its incomplete result is ignored. Teams are ranked down the
        // sorted indices, one place per tie group, so places run 1, 1, 2 rather than 1, 1, 3. With
        // advancement by place, teams whose place is at most shouldGo go on. Otherwise the first
        // shouldGo teams go, and teams tied with a going team go as well, so more than shouldGo
        // may go. No team goes on at a globals tournament.
        int alreadyGoing = 0;
        int shouldGo = 0;

        score();
        sortScores(arr);
        
        int cnt = reallyCompeting();
            
        shouldGo = Advancement.getTeamsToGoOn(this, cnt);
        int place = 1;            

        boolean placePromotion = Advancement.getAdvanceByPlace();
        int j;
        
        // the next team to rank is the first one that didn't tie
        for (int i = 0; i < arr.length; i = j - 1, i++) {
        	// After the inner loop stops at j, the update i = j - 1 followed by i++ makes the next
        	// i equal to j: a group covering indexes 0 and 1 stops with j = 2, so ranking resumes
        	// at index 2.
        	Team team = teams.get(arr[i]);

        	team.setRank(place);
        	team.setTie(false);
        	if (placePromotion) {
        		team.setToGoOn((place <= shouldGo) & !Master.isGlobals());
        	} else {
        		if (shouldGo > alreadyGoing) {
        			team.setToGoOn(!Master.isGlobals());
        			alreadyGoing++;
        		} else {
        			team.setToGoOn(false);
        		}
        	}

            // Grows the tie group until doubleCompare against the group's first team returns more
            // than 1; the bound is the competing count.
            for (j = i + 1; j < cnt; j++) {
            	Team team2 = teams.get(arr[j]);

            	if (team.getMainScore(0).doubleCompare(team2.getMainScore(0)) > 1) {
            		break;
            	}
            	team2.setRank(place);
            	team.setTie(true);
            	team2.setTie(true);
            	
            	if (team.isToGoOn()) {
            		//  we already told this one he's going to go on
            		team2.setToGoOn(!Master.isGlobals());
            		alreadyGoing++;
            	}
            }
            place++;
        }
    }
    
	public boolean score() {
		boolean incomplete;

		// Scores the IC problem first. Both calls recompute the incomplete counts, so an
		// incomplete level returns true before either problem is scored.
		if (incomplete = score(instantProblem)) {
			return incomplete;
		}
		return score(problem);
	}
    
	/**
	 *   score   --  for each team:
	 *               look at each score factor
	 *               and generate the appropriate score number
	 *
	 * @param prob - the team or instant challenge problem to score
	 * @return true if some team is still incomplete
	 */
	private boolean score(Problem prob) {
        
		teams.size();
        
		// Nothing is scored while any team is incomplete in either kind. Items are rolled up from
		// the last index to the first, for OK teams only.
		calcIncomplete();
		if (instantInc + longTermInc > 0) {
			return true;
		}
		for (int n = prob.getScoreItemCount() - 1; n >= 0; n--) {
			ScoreDescription sd = prob.getScoreItem(n);
            
			// roll-up method 3 scales against the highest team's score
			if (sd.getRollUpMethod() == 3) {
				double max = 0;
                
				for (Team team : teams) {
					if (team.getStatus() == Team.Status.OK) {
						if (prob == problem) {
		    				max = Math.max(max, team.getMainScore(sd.getComprises()[0]).getValue());
		    			} else {
		                    max = Math.max(max,team.getInstantScore(sd.getComprises()[0]).getValue());
		    	        }
		    		}
		    	}
				// The scale factor is the item's scale value over the best OK team's first
				// component: a scale value of 100 and a best score of 80 give 1.25. With no
				// positive score the factor is 1.0, and after the roll-up it is set back to 0.0.
				if (max > 0) {
					sd.setScaleFactor(sd.getScaleValue() / max);
				} else {
					sd.setScaleFactor(1.0);
				}
			}
			for (Team t: teams) {
				if (t.getStatus() == Team.Status.OK) {
		    		if (prob == problem) {
		    			t.rollUpMainScore(n);
		    		} else {
		    			t.rollUpInstantScore(n);
		    		}
		    	}
		    }
			 // let's be safe...
			if (sd.getRollUpMethod() == 3) {
				sd.setScaleFactor(0.0);
			}
		}
		// Teams that are not OK get their status's dummy score as main score 0.
		for (Team t: teams) {
			if (t.getStatus() != Team.Status.OK) {
				t.setMainScore(t.getStatus().getDummyScore(), 0);
			}
		}
	  
		return false;
	}
    
	/**
	 *    validate - collects the validation messages of all teams
	 */
	public StringBuffer validate() {
		StringBuffer messages = new StringBuffer();

		for (Team t: teams) {            
		   messages.append(t.validate());
		}
		return messages;
	}
    
	/**
	 *    sortForPublication  -- produce a ranked and sorted list
	 *                          all teams with ranks 1-numForPlaceOrder are
	 *                          ordered sequentially by rank (although in ties
	 *                          their order can be arbitrary
	 *
	 *                          all teams ranked lower than numForPlaceOrder,
	 *                          are placed in school order (alphabetical)
	 *
	 * @param orderedTeam - the list of teams
         */
	public void sortForPublication(int[] orderedTeam, int numForPlaceOrder) {
		// rank fills orderedTeam first. The prefix with rank up to numForPlaceOrder stays in rank
		// order, and the rest is exchange-sorted by school with a case-sensitive compare.
		// orderedTeam must be as long as the team list.
		int cnt = getNumTeams();
            
		rank(orderedTeam);
        
		int i;
        
		for (i = 0; (i < cnt) && (getTeam(orderedTeam[i]).getRank() <= numForPlaceOrder); i++) {
			/* do nothing */
		}
        
		for (; i < (cnt - 1); i++) {
			for (int j = i + 1; j < cnt; j++) {
				if (getTeam(orderedTeam[i]).getSchool().compareTo(getTeam(orderedTeam[j]).getSchool()) > 0) {
					int t = orderedTeam[i];
            
					orderedTeam[i] = orderedTeam[j];
					orderedTeam[j] = t;
				}
			}
		}
	}
    
	/**
	 *    sortByTime  -- orders the team indexes by instant or
	 *                   long-term challenge time
	 *
	 * @param orderedTeam           - the list of teams
	 * @param icMode                - sort by instant challenge time
	 */
	public void sortByTime(int[] orderedTeam, boolean icMode) {
		sortByTime(getAllTeams(), orderedTeam, icMode);
	}
    
	public static void sortByTime(Team[] teams, int[] orderedTeam, boolean icMode) {
		// Exits when the arrays differ in length. Exchange sort by time, earliest first; teami
		// follows the swapped-in team, so each pass keeps comparing against the current earliest.
		int cnt = teams.length;
        
		if (orderedTeam.length != teams.length) {
			Catcher.getInstance().showDialogAndExit(
					new Exception("ProbDiv.sortByTime: arrays not same length!"));
		}
		int i;
        
		for (i = 0; i < cnt; i++) {
			orderedTeam[i] = i;
		}
        
		for (i = 0; i < cnt - 1; i++) {
	    	Team teami = teams[orderedTeam[i]];
            
	    	for (int j = i + 1; j < cnt; j++) {
	    		Team teamj = teams[ orderedTeam[j] ];
	    		Time teamiTime;
	    		Time teamjTime;
                
	    		if (icMode) {
	    			teamiTime = teami.getInstantTime();
	    			teamjTime = teamj.getInstantTime();
	    		} else {
	    			teamiTime = teami.getLongTermTime();
	    			teamjTime = teamj.getLongTermTime();
	    		}
	    		if (teamiTime.greaterThan(teamjTime)) {
	    			int t = orderedTeam[i];
            
	    			orderedTeam[i] = orderedTeam[j];
	    			orderedTeam[j] = t;
	    			teami = teamj;
	    		}
	    	}
		}
	}
        
	public boolean teamsWithIssue() {
		return teamWithIssue;
	}

	public void scanForIssue() {
    	// Sets the flag true at the first team with an issue, and false when no team has one.
    	for (Team t: teams) {
    		if (t.isIssue()) {
    			teamWithIssue = true;
    			return;
    		}
    	} 
    	teamWithIssue = false;
    }

	public void setIssue() {
    	teamWithIssue = true;
    }
    
    public boolean equals(Object o) {
    	// Equal when problem and division are equal; the IC problem and the teams are not
    	// compared.
    	if (!(o instanceof ProbDiv)) {
    		return false;
    	}
    	ProbDiv pd = (ProbDiv) o;
        
		if (!problem.equals(pd.problem)) {
			return false;
		}
		return division.equals(pd.division);
    }
    
	public int getScoreEntryMode() {
		// Falls back to Master's default while unset.
		if (scoreEntryMode != -1) {
			return scoreEntryMode;
    	}
    	return Master.getDefaultScoreEntryMode();
    }
    
    public void clearAllScores() {
    	Team[] t = getAllTeams();
    	for (int n = 0; n < t.length; n++) {
    		t[n].setInitialScoreState();
    	}
    }
    
    public void fillInAllScores(boolean isTc) {
    	Team[] t = getAllTeams();
    	for (int n = 0; n < t.length; n++) {
    		t[n].fillInAllScores(isTc, 0);
    	}
    }

    public void setScoreEntryMode(int v) {
        // Only 1 and 2 are accepted; anything else exits. Leaving mode 2 is refused with a warning
        // unless the IC problem is generic. Every accepted call, even one with the current value,
        // resets all team scores.
        switch (v) {
        case 1:
        case 2:
    		  break;
        default:
        	Catcher.getInstance().showDialogAndExit(
                    new Exception("Invalid ENTRY_MODE value: " + v));
        }

        if ((scoreEntryMode == 2) && (v != 2) && !instantProblem.isGeneric()) {
            MessageUtils.showWarning("You can't do that...",
                "Cannot change from \"Detail\" mode because\n" +
                "instant challenge is not set to\n" +
                "\"Generic Instant Challenge\"");
            return;
        }

        scoreEntryMode = v;
        clearAllScores();
    }

   
    public boolean getIndividualScores() {
    	if (getScoreEntryMode() == 2) {
    		return true;
        }
        return false;
    }

    private double getScaledCcScore(Team t) {
        // Index states: -1 means not looked up, -2 means looked up and absent, and in that case -3
        // is returned. Since getHighCc starts at -2, an absent item makes it return null.
        if (scaledCcIndex == -1) {
          ScoreDescription[] sdesc = getScoreDescription(true);
  
          for (int n = 0; n < sdesc.length; n++) {
              if ("Scaled Central Challenge".equals(sdesc[n].getName())) {
                  scaledCcIndex = n;
  	        	  break;
              }
          }
        }
        if (scaledCcIndex < 0) {
          scaledCcIndex = -2;
          return -3;
        }
        return t.getMainScoreValue(scaledCcIndex);
    }
        
    private double getScaledTcScore(Team t) {
        // Same caching as getScaledCcScore, for the TC item named "Scaled Team Choice Elements".
        if (scaledTcIndex == -1) {
          ScoreDescription[] sdesc = getScoreDescription(true);

          for (int n = 0; n < sdesc.length; n++) {
          	if ("Scaled Team Choice Elements".equals(sdesc[n].getName())) {
          		scaledTcIndex = n;
              	break;
          	}
          }
        }
        if (scaledTcIndex < 0) {
          scaledTcIndex = -2;
          return -3;
        }
        return t.getMainScoreValue(scaledTcIndex);
    }
        
    public ArrayList<Team> getHighCc() {
        // Same selection as findAndMarkHighestIcTeam, without flagging teams.
        ArrayList<Team> highest = new ArrayList<Team>();
        double highestRawCc = -2;
        
        for (Team t : teams) {
            double v = getScaledCcScore(t);
            
            if (v > highestRawCc) {
            	highestRawCc = v;
            	highest.clear();
            	highest.add(t);
            } else if (v == highestRawCc) {
            	highest.add(0, t);
            }
        }
		if (highest.size() == 0) {
			return null;
		}
		return highest;
	}

	public ArrayList<Team> getHighTc() {
        ArrayList<Team> highest = new ArrayList<Team>();
        double highestRawTc = -2;
        
        for (Team t : teams) {
            double v = getScaledTcScore(t);
            
            if (v > highestRawTc) {
            	highestRawTc = v;
            	highest.clear();
            	highest.add(t);
            } else if (v == highestRawTc) {
            	highest.add(0, t);
            }
        }
		if (highest.size() == 0) {
			return null;
		}
		return highest;
	}
    
    public ArrayList<Team> getHighIc() {
    	ArrayList<Team> highest = new ArrayList<Team>();
        double highestRawIc = -2;
                
        for (Team t : teams) {
        	double v = getScaledIcScore(t);
        
        	if (v > highestRawIc) {
        		highestRawIc = v;
        		highest.clear();
        		highest.add(t);
        	} else if (v == highestRawIc) {
        		highest.add(0, t);
        	}
        }
		if (highest.size() == 0) {
			return null;
		}
		return highest;
	}

    public int getLeafCount() {
        // Computed for the current mode whenever the cached value is 0; resetLeafCount recomputes
        // unconditionally.
        if (numLeafNodes == 0) {
	        numLeafNodes = problem.getLeafCount(getScoreEntryMode());
        }
        return numLeafNodes;
    }

    public void resetLeafCount() {
        numLeafNodes = problem.getLeafCount(getScoreEntryMode());
    }

	public boolean hasMultipleAffiliates() {
		// Computed once for a non-empty level and then cached. The first team's affiliate is the
		// reference; 0 counts as unset, so the next team sets it. Any team with a different
		// affiliate makes the answer true: affiliates 3, 3, 4 give true at the third team.
		if (checkedMultipleAffiliates) {
			return multipleAffiliates;
    	}
		if (teams.size() > 0) {
			checkedMultipleAffiliates = true;
	    	int affiliateNum = 0;
	    	for (Team t: teams) {
	    		int aff = t.getPassport().getAffiliate();
	    		if (affiliateNum == 0) {
	    			affiliateNum = aff;
		    	}
	    		if (aff != affiliateNum) {
	    			multipleAffiliates = true;
		    		return multipleAffiliates;
	    		}
	    	}
		}
    	return multipleAffiliates;
    }
    
    public int getLabelIndex(double v) {
    	// Truncates v to an int label, then finds the first TC score item with that label. Hits
    	// are cached, while misses return -1 each time; 3.7 looks up label 3.
    	if (labels == null) {
    		labels = new HashMap<Integer, Integer>();
    	}
    	int label = (int) v;
        Integer lbl = new Integer(label);
        
	    if (labels.containsKey(lbl)) {
	    	return labels.get(lbl).intValue();
	    }
 
	    ScoreDescription[] sds = problem.getAllScoreItems();
	    int i;
	     
	    int foundLabel = -999;
	        
	    for (i = 0; i < sds.length; i++) {
	    	if ((foundLabel = sds[i].getLabel()) == label) {
	    		break;
	        }
	    }
	        
	    if (foundLabel != label) {
	    	return -1;
	    }
	    Integer index = new Integer(i);
	       
	    labels.put(lbl, index);
	    return i;
	}
   
	public static void setColors() {}
    
    public void resetDialogs() {
    	// Disposes and forgets both score dialogs so getScoreDialog builds fresh ones.
    	if (tcDialog != null) {
    		tcDialog.dispose();
    		tcDialog = null;
    	}
		if (icDialog != null) {
    		icDialog.dispose();
    		icDialog = null;
    	}
    }
    
	public static void resetAllDialogs() {
		for (ProbDiv pd: getAllProbDivs()) {
			pd.resetDialogs();
		}
	}
    
	public ScoreDialog getScoreDialog(boolean isTC) {
		// Created on the first request for each kind and kept until resetDialogs.
		ScoreDialog dialog = (isTC ? tcDialog : icDialog);
        
    	if (dialog == null) {
    		dialog = new ScoreDialog(this, isTC);
    		if (isTC) {
	    		tcDialog = dialog;
	    	} else {
	    		icDialog = dialog;
	    	}
	    }
	    return dialog;
	}
	
	public String toString() {
		return createName();
	}
	public int hashCode() {
		// Hashes the same name text as toString, which is built from the level and problem names
		// that equals compares.
		return createName().hashCode();
	}
    
	/**
	 *   Sort list of probdiv objects by Problem, then division
	 */
	public static List<ProbDiv> getAllByProbDiv() {
        // Orders by problem name, then level name, using case-sensitive String.compareTo; the list
        // is new, so the registry order is unchanged.
        List<ProbDiv> pdList =  new ArrayList<ProbDiv>(Arrays.asList
                                 (getAllProbDivs()));
        Collections.sort(pdList,
                new Comparator<ProbDiv>() {
                    public int compare(ProbDiv pd1, ProbDiv pd2) {
                        String comp1 = pd1.getProblem().getName();
                        String comp2 = pd2.getProblem().getName();

                        if (comp1.equals(comp2)) {
                            comp1 = pd1.getDivision().getName();
                            comp2 = pd2.getDivision().getName();
                        }

                        return comp1.compareTo(comp2);
                    }
                }
        );
        
        return pdList;
	}
        
	public String displayApprStatus() {
		// For example "II / Alpha  (Has TC Appr)  (No IC Appr)".
		return createName() + "  (" + (hasAppraiser(true) ? "Has" : "No") + " TC Appr) " +
			   " (" + (hasAppraiser(false) ? "Has" : "No") + " IC Appr)";
	}
}
