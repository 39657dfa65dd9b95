package org.talsalor.scoring.sync;

/**
 * Signals some sort of problem with a Sync function
 */
public class SyncException extends Exception {
	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public SyncException(String msg){ super(msg); }
}
