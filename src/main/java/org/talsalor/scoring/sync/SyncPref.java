/*
 * Defines the sync preference kinds, each with a DataType, an XML tag name and a SyncType. The tag
 * is the constant's name unless a custom one is given. A static map indexes only the custom tags,
 * for findTag. getPossibleValues and isValidValue derive the allowed text values from the
 * DataType.
 */
package org.talsalor.scoring.sync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public enum SyncPref {
	/**
	 * Defines directories that parts or all data will be merged from
	 */
	MERGE_DIRECTORY(DataType.DIRECTORY, "MergeDirectory", SyncType.MERGE),
	
	/**
	 * Defines directories which contain files imported from the DIHQ server
	 */
	IMPORT_FROM_DIHQ(DataType.DIRECTORY, "ImportFromDIHQ", SyncType.MERGE),
	
	ERROR_POPUP(DataType.POPUP, SyncType.MERGE),
	
	APPRAISER_CHANGES(DataType.ALLOW, SyncType.MERGE),
	
	TEAM_INFO_CHANGES(DataType.ALLOW, SyncType.MERGE),
	
	TEAM_STATE_CHANGES(DataType.ALLOW, SyncType.MERGE),
	
	TEAM_SCORE_CHANGES(DataType.ALLOW, SyncType.MERGE),
	
	/**
	 * The only constant whose SyncType is null.
	 */
	DUMMY_PROPERTY(DataType.DUMMY, null);
	

	private DataType dataType;
	private String   tag;
	private SyncType syncType;
	
	
	
	SyncPref(DataType dataType, SyncType syncType) {
		this.dataType = dataType;
		this.syncType = syncType;
		// With the name as tag, the static block leaves this constant out of tagMap.
		tag = name();
	}
	
	SyncPref(DataType dataType, String tag, SyncType syncType) {
		this.dataType = dataType;
		this.tag = tag;
		this.syncType = syncType;
	}
	

	private static Map<String, SyncPref> tagMap = new HashMap<String, SyncPref>();
	static {
		Iterator<SyncPref> iter = EnumSet.allOf(SyncPref.class).iterator();
		while(iter.hasNext()) {
			SyncPref type = iter.next();
			// Only custom tags are indexed, so findTag("MergeDirectory") finds MERGE_DIRECTORY,
			// while findTag("ERROR_POPUP") returns null.
			if (type.name().equals(type.tag) == false) {
				tagMap.put(type.tag, type);
			}
		}
	}
	
	public static SyncPref findTag(String tag) {
		return tagMap.get(tag);
	}
	
	public String getTag() {
		return tag;
	}
	
	public final boolean allowsChildren() {
		return true;
	}
	
	public final DataType getDataType() {
		return dataType;
	}
	
	/**
	 * DIRECTORY and DUMMY fall to default and get an empty set.
	 */
	public Set<String> getPossibleValues() {
		Set<String> set = new HashSet<String>();
		switch (dataType) {
		case POPUP:
			for (Popup p : Popup.values()) {
				set.add(p.name());
			}
			break;
			
		case ALLOW:
			for (Allow a : Allow.values()) {
				set.add(a.name());
			}
			break;
			
		default:
			break;
		}
		return set;
	}
	
	/**
	 * Compares ignoring case, so "allow" passes for an ALLOW type; with an empty value set, as for
	 * DIRECTORY, the result is always false.
	 */
	public boolean isValidValue(String value) {
		Iterator<String> iter = getPossibleValues().iterator();
		while(iter.hasNext()) {
			String pv = iter.next();
			if (pv.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
	
	public static enum DataType {
		DIRECTORY,    // Data is File
		POPUP,        // Data is Popup
		ALLOW,        // Data is Allow
		DUMMY
	}
}
