package org.talsalor.scoring.sync;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.ProbDiv;

/**
 * Access to and storage of the sync preferences
 */
public class SyncIO {

	//*****************************************************************************
	//**** Data members - static
	//*****************************************************************************
	private static SyncIO instance=null;
	/**
	 * The same file name is used in the tournament directory and in backups.
	 */
	private static final String SYNC_FILE="SyncInfo.disync";

	//*****************************************************************************
	//**** Data members
	//*****************************************************************************
	// The current list
	private SyncList list=new SyncList();

	// THe file used by the contained list
	private File syncFile=null;

	// Current last search
	private SyncPref lastPref=null;			// Pref for which lastValidator contains the validated list
	/**
	 * This cache is valid only while the list is unchanged. Every change made through this class
	 * must call flushCache().
	 */
	private SyncValidator lastValidator=null;		// Validator source object based on all entries of lastPref

	//*****************************************************************************
	//**** Constructors
	//*****************************************************************************
	/**
	 * Create the Sync IO system
	 * @param tournamentDirectory the place where the sync file is found/placed
	 */
	private SyncIO(File tournamentDirectory){
		syncFile=new File(tournamentDirectory, SYNC_FILE);
		loadAndCatch();
	}

	/**
	 * Gets the singleton SyncIO object NOTE - requires reinit() be called at startup before use
	 * @return the SyncIO instance
	 */
	public static synchronized SyncIO getInstance() {
		// Until reinit() is called, the instance loads SyncInfo from the working directory.
		if(instance==null) {
			instance=new SyncIO(new File("."));
		}
		return instance;
	}

	/**
	 * Called whnever a new tournament dir is selected
	 * @param tournamentDirectory the new directory root for SyncInfo
	 */
	public void reinit(File tournamentDirectory) {
		// Replaces the list contents and drops the cached validator. Checkpoints in ckptMap are
		// kept.
		syncFile=new File(tournamentDirectory, SYNC_FILE);
		loadAndCatch();
	}

	/**
	 * Checks if the sync file already exists
	 * @return true if the sync file exists
	 */
	public boolean fileExists(){
		return syncFile.exists();
	}

	//*****************************************************************************
	//**** Checkpoint/rollback
	//*****************************************************************************
	private Map<Integer, Set<SyncInfo>> ckptMap=new HashMap<Integer, Set<SyncInfo>>();

	/**
	 * Checkpoints the current state of the underlying SyncList, tagged with the caller's hashCode as the designator
	 * @param obj the caller context, the hashCode() of which serves as a designator
	 */
	public void checkpoint(Object obj) {
		// Keyed by hashCode(). Two callers with equal hash codes share one slot, and a second
		// checkpoint from the same caller replaces the first.
		ckptMap.put(obj.hashCode(), list.saveState());
	}

	/**
	 * Restores the current list back to the previous state
	 * @param obj the caller's context, the hashCode() of which serves as the designator
	 * @throws RuntimeException if there is no matching checkpointed state
	 */
	public void rollback(Object obj) {
		// The state stays in the map after rollback, so the same checkpoint can be restored again
		// until clearCheckpoints().
		Set<SyncInfo> state=ckptMap.get(obj.hashCode()); 
		if(state==null)
			throw new RuntimeException("Unable to rollback to state for "+obj);
		list.restoreState(state);
		// The list contents changed, so a cached validator would be stale.
		flushCache();
	}

	/**
	 * Empties the list of all checkpoint states
	 */
	public void clearCheckpoints() {
		ckptMap.clear();
	}

	//*****************************************************************************
	//**** Basic read operations
	//*****************************************************************************

	/**
	 * Load the underlying file and catch any errors
	 */
	private void loadAndCatch(){
		// Clearing first means a missing file leaves an empty list, not the data from the previous
		// directory.
		list.clear();
		flushCache();
		if(!syncFile.exists()) return;		//Not an error. Not all will have this
		try {
			list.load(syncFile);
		} catch(Exception ie){
			Catcher.getInstance().showDialog("Error parsing "+syncFile, ie);
			list.clear();			// No partial info
		}
	}

	/**
	 * Store the SyncIO in the configured file
	 */
	public void store() {
		store(syncFile);
	}

	/**
	 * Called by app core when backing up the tournament. Writes SyncIO info to dir
	 * @param dir where to record the backup file
	 */
	public static void backup(File dir) {
		// Writes the singleton's current list, not this file's contents, under the same file name
		// in dir.
		File f=new File(dir, SYNC_FILE);
		getInstance().store(f);
	}

	/**
	 * Store the SyncIO in the specified file
	 * @param f where to put the store result
	 */
	private void store(File f){
		// Failures are only shown in a dialog, so callers of store() cannot tell whether the write
		// succeeded.
		try {
			list.store(f);
		} catch(Exception ioe){
			Catcher.getInstance().showDialog("Error writing "+f, ioe);
		}
	}

	/**
	 * Gets an appropriate SyncInfo based on the val
	 * @param pref the preference key to match
	 * @param dir the value to match
	 * @return a SyncInfo of use in presenting to the user
	 */
	protected SyncInfo getSyncInfo(SyncPref pref, File dir){
		SyncInfo info=list.get(pref, dir);
		return info;
	}

	/**
	 * Gets an appropriate SyncInfo based on the val
	 * @param pref the preference key to match
	 * @param pd the value to match
	 * @return a SyncInfo of use in presenting to the user, or null if not matched
	 */
	protected SyncInfo getSyncInfo(SyncPref pref, ProbDiv pd){
		SyncInfo info=list.get(pref, pd);
		return info;
	}

	/**
	 * Gets an appropriate SyncInfo based on the val
	 * @param pref the preference key to match
	 * @param pds the value to match
	 * @return a SyncInfo of use in presenting to the user
	 */
	protected SyncInfo getSyncInfo(SyncPref pref, ProbDiv[] pds){
		SyncInfo info=list.get(pref, pds);
		return info;
	}

	/**
	 * Gets an appropriate SyncInfo based on the val
	 * @param pref the preference key to match
	 * @param pdKey the value to match
	 * @return a SyncInfo of use in presenting to the user
	 */
	protected SyncInfo getSyncInfo(SyncPref pref, String pdKey){
		SyncInfo info=list.get(pref, pdKey);
		return info;
	}

	/**
	 * Finds a valid directory based on TC/I, challenge, and level
	 * @param icTc
	 * @param challengeCode
	 * @param levelCode
	 * @return a file object if exactly one is configured to apply
	 */
	public File getDirectory(SyncPref pref, IcTc icTc, String challengeCode, String levelCode){
		return createValidator(pref).find(icTc, challengeCode, levelCode);
	}

	/**
	 * Finds a valid directory based on TC/I, challenge, and level
	 * @param icTc
	 * @param challengeCode
	 * @param levelCode
	 * @return a file object if exactly one is configured to apply
	 */
	public ArrayList<File> getMultDirs(SyncPref pref, IcTc icTc, String challengeCode, String levelCode){
		return createValidator(pref).findMultiple(icTc, challengeCode, levelCode);
	}

	/**
	 * Finds the directories which apply to this TCL
	 * @param TCL the TCL which must be matched
	 * @return a file object if exactly one is configured to apply
	 */
	public File getDirectory(SyncPref pref, SyncTCL tcl){
		return createValidator(pref).find(tcl);
	}

	/**
	 * Finds the directories which apply to this TCL
	 * @param TCL the TCL which must be matched
	 * @return a file object if exactly one is configured to apply
	 */
	public ArrayList<File> getMultDirs(SyncPref pref, SyncTCL tcl){
		return createValidator(pref).findMultiple(tcl);
	}

	/**
	 * Gets the allow property for this directory (or default to dft if not configured)
	 * @param pref the SyncPref for which to find the directory "parent"
	 * @param directory the directory for which to fetch
	 * @param name which property to get
	 * @return an Allow object
	 */
	public Allow getAllowProperty(SyncPref pref, File directory, SyncPref name){
		SyncInfo info=getSyncInfo(pref, directory);
		return getAllowProperty(pref, info, name);
	}

	/**
	 * Gets the allow property for this directory (or default to dft if not configured)
	 * @param pref the SyncPref for which to find the directory "parent"
	 * @param pd the ProbDiv for which to fetch info
	 * @param name which property to get
	 * @return an Allow object
	 */
	public Allow getAllowProperty(SyncPref pref, ProbDiv pd, SyncPref name){
		SyncInfo info=getSyncInfo(pref, pd);
		return getAllowProperty(pref, info, name);
	}

	/**
	 * Common place to do directory and PD searches since the nature of the info as
	 * holding either a dir or pd is opaque to the collator list
	 * @param pref
	 * @param info
	 * @param name
	 * @return
	 */
	private Allow getAllowProperty(SyncPref pref, SyncInfo info, SyncPref name){
		// Lookup order: the entry's own value, then the default entry (null directory) of the same
		// pref, then PROMPT. For example, if the default sets APPRAISER_CHANGES=ALLOW and the D
		// entry sets PROMPT, D gives PROMPT, an entry that leaves it unset gives ALLOW, and a name
		// set nowhere gives PROMPT.
		Allow allow=null;
		if(info!=null) allow=info.getAllow(name);
		if(allow!=null) return allow;
		// The cast picks the File overload. The default entry is the one with no directory.
		info=getSyncInfo(pref, (File)null);						// Get the default (null value entry)
		if(info!=null) allow=info.getAllow(name);
		if(allow==null) allow=Allow.PROMPT;
		return allow;
	}

	/**
	 * Gets the popup prompt for a specific directory
	 * @param directory what directory to use
	 * @return a Popup specifying the prompt style
	 */
	public Popup getPopupProperty(SyncPref pref, File directory, SyncPref name){
		// directory and name are ignored, because popup style is held only on the default entry.
		return getPopupProperty(pref);
	}

	/**
	 * Gets the popup prompt for the system
	 * @return a Popup specifying the prompt style
	 */
	public Popup getPopupProperty(SyncPref pref){
		// SUMMARY is returned when no default entry exists yet.
		SyncInfo info=list.get(pref, (File)null);		// Only system has popup info
		if(info==null)
			return Popup.SUMMARY;
		return info.getPopup();
	}

	/**
	 * Find all the TCLs which apply to this directory
	 * @param pref
	 * @param directory the directory being visited
	 * @return
	 */
	public Set<SyncTCL> getTCL(SyncPref pref, File directory){
		return Collections.emptySet();
	}

	/**
	 * Get the patterns for a could-be-null directory
	 * @param pref the SyncPref to look up
	 * @param directory the directory to use, or null to match a default
	 * @return a Set which may be empty but cannot be null
	 */
	protected Set<SyncPattern> getPatterns(SyncPref pref, File directory){
		SyncInfo info=getSyncInfo(pref, directory);
		if(info!=null) return info.getApply();
		return Collections.emptySet();
	}

	/**
	 * Get directories containing info which can be synced
	 * @param pref the SyncPref to look up
	 * @return
	 */
	public Set<File> getDirectories(SyncPref pref) {
		// Ordered by the unique form of each path, so two File objects that name the same
		// directory collapse into one entry.
		Set<File> dirSet=new TreeSet<File>(new Comparator<File>(){
			public int compare(File f1, File f2) {
				f1=SyncUtils.getUniqueFile(f1);
				f2=SyncUtils.getUniqueFile(f2);
				return f1.toString().compareTo(f2.toString());
			}});
		for(SyncInfo info:list.getSyncInfo(pref)){
			File f=info.getDirectory();
			// Skips the default entry and ProbDiv entries, which have no directory.
			if(f!=null) dirSet.add(f);
		}
		return dirSet;
	}

	//******************************************************************************
	//**** Basic write operations
	//******************************************************************************
	/**
	 * Rebuild things which are cached after a modification
	 */
	private void flushCache(){
		lastPref=null;
		lastValidator=null;
	}

	/**
	 * Sets or replaces the specified preference state
	 * @param info the info holder to be added or replaced in existing database
	 */
	protected void setSyncInfo(SyncInfo info){
		SyncInfo oldInfo=null;
		// The key used for replacement is the directory if set, else the ProbDiv key. This keeps
		// at most one record per pref and key, and a new default replaces the old default.
		if(info.getDirectory()!=null){
			oldInfo=getSyncInfo(info.getSyncPref(), info.getDirectory());
		} else {
			oldInfo=getSyncInfo(info.getSyncPref(), info.getProbDivKey());
		}
		if(oldInfo!=null) list.remove(oldInfo);
		list.add(info);
		flushCache();
	}

	/**
	 * Sets or replaces the specified preference state
	 * @param pref the SyncPref which must be updated
	 * @param popup the popup value to store
	 */
	public void setPopupProperty(SyncPref pref, Popup popup){
		SyncInfo info=list.get(pref, (File)null);
		if(info==null) {
			list.add(new SyncInfo(pref));
			// Throws if the list did not keep the new default record.
			info=list.get(pref, (File)null);		// In case the add failed
			if(info==null) throw new RuntimeException("Unable to assign default SyncInfo for "+pref);
		}
		info.setPopup(popup);
	}

	/**
	 * Remove the matching record
	 * @param info the record to be removed
	 */
	protected void removeSyncInfo(SyncInfo info){
		// The cache is flushed even when info is null.
		if(info!=null) list.remove(info);
		flushCache();
	}

	/**
	 * Empty the list of all records
	 */
	public void clear() {
		list.clear();
		flushCache();
	}

	//******************************************************************************
	//**** Internal methods
	//******************************************************************************

	/**
	 * Get a SyncValidator which semantically checks that matches provided by the
	 * database match up with the known set of challenges and levels
	 * @param pref the SyncPref which must be based on
	 * @return
	 */
	protected SyncValidator createValidator(SyncPref pref){
		// Only the last pref is cached, so switching between prefs rebuilds the validator each
		// time.
		if(lastPref!=pref){
			Set<SyncInfo> infoSet=list.getSyncInfo(pref);
			lastValidator=new SyncValidator(infoSet);
			lastPref=pref;
		}
		return lastValidator;
	}

	/**
	 * Get the set of all SyncInfo matching the passed pref
	 * @param pref which pref to search
	 * @return all records pertinent to that pref
	 */
	protected Set<SyncInfo> getAllSyncInfo(SyncPref pref){
		// Read-only view. Changes must go through setSyncInfo() or removeSyncInfo() so the cache
		// is flushed.
		return Collections.unmodifiableSet(list.getSyncInfo(pref));
	}




	//******************************************************************************
	//******************************************************************************
	//**** Merge wrapper code
	//******************************************************************************
	//******************************************************************************

	/**
	 * Merge-style getDirectory method
	 * @param icTc see super
	 * @param chal see super
	 * @param lev see super
	 * @return see super
	 */
	public static File getMergeDirectory(IcTc icTc, String chal, String lev) {
		// The static wrappers all go through getInstance(), so they use the directory last given
		// to reinit().
		return getInstance().getDirectory(SyncPref.MERGE_DIRECTORY, icTc, chal, lev);
	}

	/**
	 * Merge-style getDirectory method
	 * @param chal see super
	 * @param lev see super
	 * @return see super
	 */
	public static ArrayList<File> getMergeDirectories(IcTc icTc, String chal, String lev) {
		return getInstance().getMultDirs(SyncPref.MERGE_DIRECTORY, icTc, chal, lev);
	}

	/**
	 * Merge-style getDirectory method
	 * @param tcl see super
	 * @return see super
	 */
	public static File getMergeDirectory(SyncTCL tcl) {
		return getInstance().getDirectory(SyncPref.MERGE_DIRECTORY, tcl);
	}

	/**
	 * Merge-style getDirectory method
	 * @param tcl see super
	 * @return see super
	 */
	public static ArrayList<File> getMergeDirectories(SyncTCL tcl) {
		return getInstance().getMultDirs(SyncPref.MERGE_DIRECTORY, tcl);
	}

	/**
	 * Merge-style getAllowProperty() method
	 * @param directory see super
	 * @param name see super
	 * @return see super
	 */
	public static Allow getMergeAllowProperty(File directory, SyncPref name) {
		return getInstance().getAllowProperty(SyncPref.MERGE_DIRECTORY, directory, name);
	}

	/**
	 * Import-style getAllowProperty() method
	 * @param pd see super
	 * @param name see super
	 * @return see super
	 */
	public static Allow getImportAllowProperty(ProbDiv pd, SyncPref name) {
		// Import records are keyed by ProbDiv, while merge records are keyed by directory.
		return getInstance().getAllowProperty(SyncPref.IMPORT_FROM_DIHQ, pd, name);
	}

	/**
	 * Merge-style getPopupProperty() method
	 * @param directory see super
	 * @param name see super
	 * @return the popup prompt type
	 */
	public static Popup getMergePopupProperty(File directory, SyncPref name) {
		return getMergePopupProperty();
	}

	/**
	 * Merge-style getPopupProperty() method
	 * @return the popup prompt type
	 */
	public static Popup getMergePopupProperty() {
		return getInstance().getPopupProperty(SyncPref.MERGE_DIRECTORY);
	}

	/**
	 * Merge-style getTCL() method
	 * @param directory see super
	 * @return see super
	 */
	public Set<SyncTCL> getMergeTCL(File directory) {
		// Uses the singleton, not this object.
		return getInstance().getTCL(SyncPref.MERGE_DIRECTORY, directory);
	}

	// Maps a drive letter to a platform-specific mount point
	public static String osDrive(String letter) {
		// osDrive("D") gives "D:\" for platform 0, "/Volumes/Drive_D" for platform 2, and
		// "/mnt/Drive_D" for any other value.
		if(Utils.getPlatform()==0)
			return letter+":\\";
		if(Utils.getPlatform()==2)
			return "/Volumes/Drive_"+letter;
		return "/mnt/Drive_"+letter;
	}

    /***************************************************************************
     ******* main() is for testing only
     **************************************************************************/
	public static void main(String[] args) {
		// Copies the loaded list before clear() so the rebuilt test data can be compared with what
		// was on disk.
		SyncList saveList=null;
		SyncIO.getInstance();
		if(instance.fileExists()) {
			saveList=new SyncList(instance.list);		// Save copy of existing file
		}

		// Wipes the loaded list. store() below then overwrites the sync file in the working
		// directory.
		instance.clear();
		SyncInfo info=new SyncInfo(SyncPref.MERGE_DIRECTORY, (File)null);
		info.setAllow(SyncPref.APPRAISER_CHANGES, Allow.ALLOW);
		info.setAllow(SyncPref.TEAM_INFO_CHANGES, Allow.PROMPT);
		info.setAllow(SyncPref.TEAM_STATE_CHANGES, Allow.PROMPT);
		info.setAllow(SyncPref.TEAM_SCORE_CHANGES, Allow.ALLOW);
		instance.setSyncInfo(info);
		// Finds the default entry added just above and sets its popup.
		instance.setPopupProperty(SyncPref.MERGE_DIRECTORY, Popup.CHAL_LEV);

		info=new SyncInfo(SyncPref.MERGE_DIRECTORY, new File(osDrive("D")));
		info.setAllow(SyncPref.APPRAISER_CHANGES, Allow.PROMPT);
		info.setAllow(SyncPref.TEAM_STATE_CHANGES, Allow.PROMPT);
		info.addApply(new SyncPattern(IcTc.TC, "A", "*"));
		info.addApply(new SyncPattern(IcTc.TC, "B", "*"));
		info.addApply(new SyncPattern(IcTc.TC, "D", "*"));
		instance.setSyncInfo(info);

		info=new SyncInfo(SyncPref.MERGE_DIRECTORY, new File(osDrive("E")));
		info.addApply(new SyncPattern(IcTc.TC, "D", "EL"));
		info.addApply(new SyncPattern(IcTc.TC, "C", "*"));
		info.addApply(new SyncPattern(IcTc.TC, "E", "*"));
		instance.setSyncInfo(info);

		info=new SyncInfo(SyncPref.MERGE_DIRECTORY, new File(osDrive("F")));
		info.addApply(new SyncPattern(IcTc.IC, "*", "*"));
		instance.setSyncInfo(info);

		try {
			instance.store();
		} catch(Exception ioe){
			ioe.printStackTrace();
		}
		System.out.println("Wrote new "+instance.syncFile);
		if(saveList!=null){
			System.out.println("Comparing with old...");
			if(saveList.equals(instance.list)){
				System.out.println("Match!");
			} else {
				System.out.println("Mismatch:");
				System.out.println("Old:");
				System.out.println(saveList.toString());
				System.out.println("---");
				System.out.println("New:");
				System.out.println(instance.list.toString());
				System.out.println("---");
			}
		}

		System.out.println("Testing pattern matching...");
		String[] chals= { "A", "B", "C", "D", "E" };
		String[] levs= { "EL", "ML", "SL" };

		instance.createValidator(SyncPref.MERGE_DIRECTORY);
		for(IcTc icTc:IcTc.values()){
			// BOTH is not queried directly.
			if(icTc==IcTc.BOTH) continue;
			for(String chal:chals){
				for(String lev:levs){
					SyncTCL tcl=new SyncTCL(icTc, chal, lev);
					System.out.println(tcl.toString() + ":  " + getMergeDirectory(icTc, chal, lev));
				}
				System.out.println();
			}
			System.out.println("---");
		}
		System.out.println("Popup value: "+getMergePopupProperty());
		System.exit(0);
	}
}
