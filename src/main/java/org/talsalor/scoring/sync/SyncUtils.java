package org.talsalor.scoring.sync;

import java.io.File;

public class SyncUtils {
	/**
	 * Converts the specified File to its unique, "interned" version.<br>
	 * Typically, this is either the canonical or absolute file, whichever
	 * succeeds first
	 * 
	 * @param f File to convert
	 * @return Unique form of File
	 */
	public static File getUniqueFile(File f) {
		// Failures are swallowed on purpose. The order of fallbacks is canonical, then absolute,
		// then f unchanged, so null is never returned for a non-null f.
		try {
			return f.getCanonicalFile();
		} catch (Exception ex) {
		}
		
		try {
			return f.getAbsoluteFile();
		} catch (Exception ex) {
		}
		
		return f;
	}
	

	/**
	 * Returns a "default" SyncInfo for Merge
	 */
	public static SyncInfo createMergeDefaults() {
		// Every ALLOW-type pref starts at PROMPT.
		SyncInfo info = new SyncInfo(SyncPref.MERGE_DIRECTORY);
		info.setAllow(SyncPref.APPRAISER_CHANGES, Allow.PROMPT);
		info.setAllow(SyncPref.TEAM_INFO_CHANGES, Allow.PROMPT);
		info.setAllow(SyncPref.TEAM_STATE_CHANGES, Allow.PROMPT);
		info.setAllow(SyncPref.TEAM_SCORE_CHANGES, Allow.PROMPT);
		return info;
	}
}
