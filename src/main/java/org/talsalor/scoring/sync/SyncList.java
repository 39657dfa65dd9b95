package org.talsalor.scoring.sync;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dalvibex.miniXML.Header;
import org.dalvibex.miniXML.ParseException;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.miniXML.XMLException;
import org.talsalor.Version;
import org.talsalor.scoring.ProbDiv;

/**
 * Holds SyncInfo entries with no fixed order. Lookups return the first match the HashSet yields,
 * so when two entries match, which one wins is not defined.
 */
public class SyncList {
	private Set<SyncInfo> set;
	
	private static final String MAIN_TAG = "SyncList";
	
	public SyncList() {
		set = new HashSet<SyncInfo>();
		set.clear();
	}
	
	/**
	 * Deep copy: each entry is copied, so edits to this list do not reach the other one.
	 */
	public SyncList(SyncList other) {
		set = new HashSet<SyncInfo>();
		set.clear();
		Iterator<SyncInfo> iter = other.set.iterator();
		while(iter.hasNext()) {
			add(new SyncInfo(iter.next()));
		}
	}
	
	/**
	 * Returns a read-only snapshot of copied entries. Later edits to this list leave the snapshot
	 * unchanged.
	 */
	public Set<SyncInfo> saveState() {
		Set<SyncInfo> other = new HashSet<SyncInfo>();
		Iterator<SyncInfo> iter = this.set.iterator();
		while(iter.hasNext()) {
			other.add(new SyncInfo(iter.next()));
		}
		return Collections.unmodifiableSet(other);
	}
	
	/**
	 * Copies the snapshot again, so this list can be edited later without altering the saved
	 * state.
	 */
	public void restoreState(Set<SyncInfo> source) {
		this.set.clear();
		Iterator<SyncInfo> iter = source.iterator();
		while(iter.hasNext()) {
			this.set.add(new SyncInfo(iter.next()));
		}
	}
	
	public void add(SyncInfo info) {
		set.add(info);
	}

	public void remove(SyncInfo info) {
		set.remove(info);
	}

	/**
	 * @param  pref  Sync type -- merge or whatever
	 * @param  dir   Directory of interest
	 * @return SyncInfo for that directory, or null if not found
	 */
	public SyncInfo get(SyncPref pref, File dir) {
		Iterator<SyncInfo> iter = set.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			if (info.matches(pref, dir)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * @param  pref  Sync type -- merge or whatever
	 * @param  pds   array of ProbDivs (at least 1)
	 * @return SyncInfo for that pds, or null if not found
	 */
	public SyncInfo get(SyncPref pref, ProbDiv[] pds) {
		// No "ALL" fallback here, unlike get(pref, String).
		String pdKey = SyncInfo.getProbDivKey(pds);
		Iterator<SyncInfo> iter = set.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			if (info.matches(pref, pdKey)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * @param  pref  Sync type -- merge or whatever
	 * @param  pd    ProbDiv for this team
	 * @return SyncInfo for the appropriate team, or null if not found
	 */
	public SyncInfo get(SyncPref pref, ProbDiv pd) {
		String pdKey = SyncInfo.getProbDivKey(pd);
		return get(pref, pdKey);
	}
	
	/**
	 * @param  pref    Sync type -- merge or whatever
	 * @param  pdKey   Key for the team of interest
	 * @return SyncInfo for the appropriate team, or null if not found
	 */
	public SyncInfo get(SyncPref pref, String pdKey) {
		// An exact key match always wins over an "ALL" entry. The second pass runs only when the
		// first finds nothing.
		Iterator<SyncInfo> iter = set.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			if (info.matches(pref, pdKey)) {
				return info;
			}
		}
		iter = set.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			if (info.matches(pref, "ALL")) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * @return list of all SyncInfo of the specified type
	 */
	public Set<SyncInfo> getSyncInfo(SyncPref pref) {
		Set<SyncInfo> infoSet = new HashSet<SyncInfo>();
		Iterator<SyncInfo> iter = set.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			if (info.getSyncPref() == pref) {
				infoSet.add(info);
			}
		}
		return infoSet;
	}
	
	/**
	 * @param  pref Sync type -- merge or whatever
	 * @return list of directories with the specified sync type
	 */
	public Set<File> getDirectories(SyncPref pref) {
		Set<File> dirSet = new HashSet<File>();
		
		Set<SyncInfo> infoSet = getSyncInfo(pref);
		Iterator<SyncInfo> iter = infoSet.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			dirSet.add(info.getDirectory());
		}
		return dirSet;
	}
	
	
	
	/**
	 * Store contents into file
	 * @param  f  File to store stuff into
	 * @throws IOException
	 * @throws XMLException
	 */
	public void store(File f) throws XMLException, IOException {
		XMLData xmlData = null;
		try {
			Tag main = createTag();
			xmlData = new XMLData(null, main);
			xmlData.setFileName(f);
			xmlData.setComment(new Header(1, Version.getXMLComment()));
			xmlData.writeFile();
		} finally {
			// xmlData stays null if createTag or the XMLData constructor throws. Otherwise it is
			// closed even when the write fails.
			if (xmlData != null) {
				xmlData.close();
			}
		}
	}

	/**
	 * Clear out all entries from set
	 */
	public void clear() {
		set.clear();
	}
	
	/**
	 * Loads entries from specified file into the set
	 * @param  f    File to load information from
	 * @throws XMLException
	 * @throws ParseException
	 * @throws IOException
	 */
	public void load(File f) throws XMLException, ParseException, IOException {
		// The list is cleared before parsing, so a failed load leaves it empty or holding only the
		// entries read so far.
		set.clear();
		XMLData xmlData = null;
		try {
			xmlData = new XMLData(f);
			xmlData.parseFile();
			load(xmlData.getMainTag());
		} finally {
			if (xmlData != null) {
				xmlData.close();
			}
		}
	}
	
	
	/**
	 * Loads SyncInfo from tags within the tag
	 * @param tag
	 * @throws XMLException
	 */
	private void load(Tag tag) throws XMLException {
		if (tag != null) {
			if (tag.getTag().equals(MAIN_TAG) == false) {
				throw new XMLException("Main tag should be " + MAIN_TAG + "; found " + tag.getTag());
			}
		}
		// Only prefs of DataType DIRECTORY are read as sub-tags. Every other pref type in the file
		// is ignored here.
		Iterator<SyncPref> iter = EnumSet.allOf(SyncPref.class).iterator();
		while(iter.hasNext()) {
			SyncPref type = iter.next();
			if (type == null) {
				break;
			}
			if (type.getDataType() == SyncPref.DataType.DIRECTORY) {
				Tag[] pairs = tag.getSubTags(type.getTag());
				if ((pairs != null) && (pairs.length > 0)) {
					for (int i = 0; i < pairs.length; i++) {
						add(SyncInfo.parse(pairs[i]));

					}
				}
			}
		}

	}
	
	
	public Tag createTag() throws XMLException {
		List<Tag> list = new ArrayList<Tag>();
		// Child tags follow the set's iteration order, so the order of the written entries is not
		// fixed.
		Iterator<SyncInfo> iter = set.iterator();
		while(iter.hasNext()) {
			SyncInfo info = iter.next();
			list.add(info.createTag());
		}
		return new Tag(MAIN_TAG, list);
	}
	
	
	@Override
	public String toString() {
		try {
			return createTag().toString();
		} catch (XMLException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * @return true if obj is SyncList with the same contents as this
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		// Equality is by serialized XML text, not by set membership.
		if (obj instanceof SyncList) {
			return this.toString().equals(((SyncList) obj).toString());
		} else {
			return false;
		}
	}
}
