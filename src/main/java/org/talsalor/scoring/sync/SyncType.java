package org.talsalor.scoring.sync;

/**
 * Defines the type of a SyncInfo object.
 */
public enum SyncType {
	/**
	 * Every SyncPref except DUMMY_PROPERTY is of type MERGE.
	 */
	MERGE,
	CROSS_CHECK,
	UNKNOWN
}
