package org.talsalor.scoring.sync;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLException;
import org.dalvibex.swing.Catcher;
import org.talsalor.scoring.ProbDiv;

/**
 * A compund object representing an aggregated update/sync instruction set
 *
 * NOTE: A "default" SyncInfo has its selector property set to null
 */
public class SyncInfo {
	/**
	 * A record is identified by pref plus either directory or probDivKey. When both are null, it
	 * is the default record for that pref.
	 */
	private SyncPref pref;
	private File directory;
	private String probDivKey;
	private Map<SyncPref, Allow> allowMap;
	private Set<SyncPattern> applySet;
	/**
	 * Written to XML only for the default record.
	 */
	private Popup syncPopup=Popup.SUMMARY;		// default value

	// For tag creation and decomposition
	public static final String DEFAULT_TAG="SyncInfo";
	public static final String DIRECTORY_TAG="directory";
	public static final String POPUP_TAG="popup";
	public static final String PROBDIV_TAG="probdiv";
	public static final String PROBDIV_ALL="ALL";

	public SyncInfo(SyncPref pref) {
		this.pref=pref;
		directory=null;
		allowMap=new HashMap<SyncPref, Allow>();
		applySet=new HashSet<SyncPattern>();

		// Every constructor passes through here, so a pref whose data type is not DIRECTORY is
		// rejected, even for ProbDiv records.
		if(pref.getDataType()!=SyncPref.DataType.DIRECTORY)
			throw new RuntimeException("SyncInfo() called with invalid pref: "+pref);
	}

	public SyncInfo(SyncPref pref, File directory){
		this(pref);
		setDirectory(directory);
	}

	public SyncInfo(SyncPref pref, ProbDiv[] pds){
		this(pref);
		setProbDiv(pds);
	}

	public SyncInfo(SyncPref pref, File directory, String pdKey){
		this(pref);
		// A directory takes precedence and pdKey is used only without one. With both null, the
		// result is a default record.
		if(directory!=null)
			setDirectory(directory);
		else
			setProbDivKey(pdKey);
	}

	public SyncInfo(SyncInfo info){
		// The directory passes through setDirectory() again. Pattern objects below are shared with
		// the source, not duplicated.
		this(info.pref, info.directory, info.probDivKey);
		allowMap.clear();
		for(Map.Entry<SyncPref, Allow> set:info.allowMap.entrySet()){
			allowMap.put(set.getKey(), set.getValue());
		}
		applySet.clear();
		for(SyncPattern pat:info.applySet){
			applySet.add(pat);
		}
		this.syncPopup=info.syncPopup;
	}

	public Tag createTag() throws XMLException {
		List<Tag> list=new ArrayList<Tag>();
		// Exactly one selector tag is written: probdiv if present, popup for the default record,
		// otherwise directory. parse() checks directory first, then probdiv, then popup.
		if(probDivKey!=null)
			list.add(new Tag(PROBDIV_TAG, probDivKey));
		else if(directory==null)
			list.add(new Tag(POPUP_TAG, syncPopup.name()));
		else
			list.add(new Tag(DIRECTORY_TAG, directory.toString()));
		for(Map.Entry<SyncPref, Allow> set:allowMap.entrySet()){
			list.add(set.getValue().createTag(set.getKey()));
		}
		for(SyncPattern pat:applySet){
			list.add(pat.createTag());
		}
		// The outer tag comes from the pref, and parse() recovers the pref through
		// SyncPref.findTag().
		return new Tag(pref.getTag(), list);
	}
	
	public static SyncInfo parse(Tag tag) throws XMLException {
		SyncInfo info;
		Tag t;
		SyncPref pref = SyncPref.findTag(tag.getTag());
		if (pref == null)
			throw new XMLException("Unknown SyncInfo tag: " + tag.getTag());
		t = tag.getSubTag(DIRECTORY_TAG);
		if (t != null) {
			info = new SyncInfo(pref, new File(t.getDataString()));
		} else {
			t = tag.getSubTag(PROBDIV_TAG);
			if (t != null) {
				info = new SyncInfo(pref, null, t.getDataString());
			} else {
				info = new SyncInfo(pref);
				t = tag.getSubTag(POPUP_TAG);
				if (t != null) {
					try {
						// Read by constant name. An unknown or missing value is rethrown as
						// XMLException.
						Popup pval = Enum.valueOf(Popup.class, t.getDataString());
						info.setPopup(pval);
					} catch (IllegalArgumentException iae) {
						throw new XMLException(iae);
					} catch (NullPointerException npe) {
						throw new XMLException(npe);
					}
				}
			}
		}
		Tag[] tags = tag.getSubTags("allow");
		if (tags != null) {
			for (Tag tt : tags) {
				String s = tt.getMandatoryAttribute("name");
				// An unknown name here throws IllegalArgumentException directly, not XMLException.
				SyncPref name = Enum.valueOf(SyncPref.class, s);
				Allow allow = Enum.valueOf(Allow.class, tt.getDataString());
				info.allowMap.put(name, allow);
			}
		}
		tags = tag.getSubTags("pattern");
		if (tags != null) {
			for (Tag tt : tags) {
				info.applySet.add(SyncPattern.parseTag(tt));
			}
		}
		return info;
	}

	/**
	 * Gets (system-level) popup info from record
	 * @return the popup
	 */
	public Popup getPopup() {
		return syncPopup;
	}

	/**
	 * Sets the popup to use for default SyncInfo records
	 * @param popup the popup type to set
	 */
	public void setPopup(Popup popup) {
		// Only directory records are refused. A ProbDiv record accepts a popup, but createTag()
		// does not write it.
		if(directory!=null)
			throw new RuntimeException("Not allowed to set Popup for non-default SyncInfo");
		syncPopup=popup;
	}

	/**
	 * Gets catalogued apply info from record
	 * @return an unmodifiable Set, possibly empty
	 */
	public Set<SyncPattern> getApply() {
		return Collections.unmodifiableSet(applySet);
	}

	/**
	 * Adds patterns to the CPattern set
	 * @param pats the set of patterns to add
	 */
	public void addApply(SyncPattern...pats) {
		// Patterns are allowed only on directory or ProbDiv records.
		if(directory==null && probDivKey==null)
			throw new RuntimeException("addApply() illegal for default SyncInfo");
		for(SyncPattern pat:pats)
			applySet.add(pat);
	}

	/**
	 * Adds patterns to the CPattern set
	 * @param pats the set of patterns to add
	 */
	public void addApply(Collection<SyncPattern> pats) {
		if(directory==null && probDivKey==null)
			throw new RuntimeException("addApply() illegal for default SyncInfo");
		for(SyncPattern pat:pats)
			applySet.add(pat);
	}

	/**
	 * Clear all apply information
	 */
	public void clearApply() { applySet.clear(); }

	/**
	 * Gets the SyncPref which distinguishes this object
	 * @return
	 */
	public SyncPref getSyncPref(){
		return pref;
	}

	/**
	 * Gets the directory used to distinguish this object. Will be null for default record.
	 * @return
	 */
	public File getDirectory(){
		return directory;
	}

	/**
	 * Sets the directory for this record
	 * @param directory the directory which distinguishes this object
	 */
	public void setDirectory(File directory){
		// Stored in unique form so that matches() and the directory set compare like with like.
		this.directory=SyncUtils.getUniqueFile(directory);
	}

	/**
	 * Gets the key value of the ProbDiv which distinguishes this object
	 * @return
	 */
	public String getProbDivKey(){
		return probDivKey;
	}

	/**
	 * Creates the probDivKey for a single ProbDiv
	 * @param pd the pd to use
	 * @return the pd name
	 */
	public static String getProbDivKey(ProbDiv pd) {
		return pd.getName();
	}

	/**
	 * Creates the probDivKey based on an input array
	 * @param pds the pds to use
	 * @return the single pd name, or PROBDIV_ALL
	 */
	public static String getProbDivKey(ProbDiv[] pds) {
		// One ProbDiv gives its name. Zero or several give "ALL".
		if(pds.length==1) return getProbDivKey(pds[0]);
		return PROBDIV_ALL;
	}

	/**
	 * Set by caller to indicate who we assoc with this.
	 * @param pdKey which key value to set
	 */
	public void setProbDivKey(String pdKey){
		this.probDivKey=pdKey;
	}

	/**
	 * Set by caller to indicate who we assoc with this.
	 * @param pds which to assoc. If len==1, single key is set, else restricted to PROBDIV_ALL
	 */
	public void setProbDiv(ProbDiv[] pds){
		this.probDivKey=getProbDivKey(pds);
	}

	/**
	 * Gets the allow property from the pref record
	 * @param name which property to get
	 * @return the requested value or null if not matched
	 */
	public Allow getAllow(SyncPref name){
		return allowMap.get(name);
	}

	/**
	 * Sets the allow property in the pref record
	 * @param name the property to modify
	 * @param allow the value to set it to
	 */
	public void setAllow(SyncPref name, Allow allow){
		allowMap.put(name, allow);
	}

	/**
	 * Remove the setting from the record
	 * @param name the property to clear
	 */
	public void removeAllow(SyncPref name){
		allowMap.remove(name);
	}

	/**
	 * Clears the allow type record
	 */
	public void clearAllow(){
		allowMap.clear();
	}

	/**
	 * Check if this obj should be used for this directory
	 * @param pref a SyncPref which must match this one
	 * @param directory a directory which must match this one
	 */
	public boolean matches(SyncPref pref, File directory){
		if(this.pref!=pref) return false;
		// Any record without a directory, including a ProbDiv record, matches a null directory.
		if(this.directory==null) return directory==null;
		return this.directory.equals(SyncUtils.getUniqueFile(directory));
	}

	/**
	 * Check if this obj should be used in this use case
	 * @param pref a SyncPref which must match this one
	 * @param pdKey a ProbDiv key info piece
	 */
	public boolean matches(SyncPref pref, String pdKey){
		if(this.pref!=pref) return false;
		// Any record without a ProbDiv key, including a directory record, matches a null key.
		if(probDivKey==null) return pdKey==null;
		return probDivKey.equals(pdKey);
	}

	@Override
	public String toString() {
		try { return createTag().toString(); }
		catch(XMLException xe){
			Catcher.getInstance().showDialog(xe);
			return "xxx-unable-to-create-XML-tag-xxx";
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof SyncInfo)
			return toString().equals(obj.toString());
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only pref, which equal records always share, so all records of one pref land in the
		// same hash bucket.
		return pref.hashCode();
	}
}
