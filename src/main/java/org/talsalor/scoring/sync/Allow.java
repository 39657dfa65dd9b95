package org.talsalor.scoring.sync;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;

/**
 * Indication of user's default preference for each type of synchronization.
 */
public enum Allow {
	ALLOW('A'), REJECT('R'), PROMPT('P');

	private char cData;

	/** Name of the tag for this constant */
	public static final String TAG = "allow";
	/** Name of the attribute holding the preference name */
	public static final String NAME_ATTR = "name";

	Allow(char cData) {
		this.cData = cData;
	}

	public String getAbbreviation() {
		return String.valueOf(cData);
	}

	/**
	 * Any exception from building the tag is rethrown unchecked. The tag text is the constant's
	 * name(), not its one-letter abbreviation.
	 */
	public Tag createTag(SyncPref name) {
		try {
			Attribute attr = new Attribute(NAME_ATTR, name.name());
			return new Tag(TAG, attr, this.name());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
