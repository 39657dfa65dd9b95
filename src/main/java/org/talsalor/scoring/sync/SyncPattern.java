package org.talsalor.scoring.sync;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.dalvibex.miniXML.Tag;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;

/**
 * A SyncPattern consists of (international/traditional) x (challenge) x (level).<br>
 * The combination of all three elements can contain "*",
 * which means "all choices"<br>
 * For example IcTc.TC x Shadows x * means "TC Shadows for all levels<br>
 */
public class SyncPattern {
	private IcTc icTc;
	private String challenge;
	private String level;
	
	public static final String MAIN_TAG = "pattern";
	
	
	/**
	 * Constructor
	 * 
	 * @param icTc traditional or international
	 * @param challenge challenge code
	 * @param level level code
	 * Note: we allow null or empty for challenge or level to mean "*"
	 */
	public SyncPattern(IcTc icTc, String challenge, String level) {
		// Null or empty challenge and level are stored as "*", so the getters and toString never
		// see null for them.
		this.icTc = icTc;
		this.challenge = challenge;
		this.level = level;
		
		fixChallenge();
		fixLevel();
	}
	
	/**
	 * Create "*.*.*" SyncPattern
	 */
	public SyncPattern() {
		this.icTc = IcTc.BOTH;
		this.challenge = "*";
		this.level = "*";
	}
	
	/**
	 * No normalizing is needed, because the source was already normalized when it was built.
	 */
	public SyncPattern(SyncPattern other) {
		this.icTc      = other.icTc;
		this.challenge = other.challenge;
		this.level     = other.level;
	}
	
	/**
	 * Returns IC/TC pattern code
	 * @return pattern code
	 */
	public IcTc getIcTc() {
		return icTc;
	}
	
	/**
	 * Returns challenge pattern code
	 * @return pattern code
	 */
	public String getChallenge() {
		return challenge;
	}
	
	/**
	 * Sets challenge pattern code
	 * @param challenge challenge pattern code
	 */
	public void setChallenge(String challenge) {
		this.challenge = challenge;
		fixChallenge();
	}
	
	/**
	 * Returns level pattern code
	 * @return pattern code
	 */
	public String getLevel() {
		return level;
	}
	
	/**
	 * Sets level pattern code
	 * @param level level pattern code
	 */
	public void setLevel(String level) {
		this.level = level;
		fixLevel();
	}
	
	/**
	 * Check challenge for null or empty,and change
	 * to "*" if so
	 */
	private void fixChallenge() {
		if ((challenge == null) || (challenge.length() == 0)) {
			challenge = "*";
		}
	}
	
	/**
	 * Check level for null or empty,and change
	 * to "*" if so
	 */
	private void fixLevel() {
		if ((level == null) || (level.length() == 0)) {
			level = "*";
		}
	}
	
	@Override
	public String toString() {
		// Forms the key used by equals, hashCode and parseTag, e.g. TC, "SL", "*" gives "TC.SL.*".
		StringBuffer buf = new StringBuffer();
		buf.append(icTc.name());
		buf.append('.');
		buf.append(challenge);
		buf.append('.');
		buf.append(level);
		
		return buf.toString();
	}
	
	public boolean isGlobalChallenge() {
		return challenge.equals("*");
	}
	
	public boolean isGlobalLevel() {
		return level.equals("*");
	}
	
	public boolean isGlobalIcTc() {
		return icTc == IcTc.BOTH;
	}
	
	/**
	 * E.g. BOTH.*.* gives "All", and TC.SL.* gives "TC SL All".
	 */
	public String describe() {
		if (isGlobalIcTc() && isGlobalChallenge() && isGlobalLevel()) {
			return "All";
		}
		
		StringBuffer buf = new StringBuffer();
		if (isGlobalIcTc() == false) {
			buf.append(icTc.toString());
			buf.append(' ');
		}
		if (isGlobalChallenge()) {
			buf.append("All ");
		} else {
			buf.append(challenge);
			buf.append(' ');
		}
		if (isGlobalLevel()) {
			buf.append("All");
		} else {
			buf.append(level);
		}
		
		return buf.toString();
	}


	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SyncPattern) {
			return toString().equals(obj.toString());
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	
	
	
	
	
	/**
	 * Return true if the two patterns overlap
	 */
	public boolean overlaps(SyncPattern p1) {
		if (p1 == null) {
			return false;
		}
		if (equals(p1)) {
			return true;
		}
		
		// All three parts must overlap. A part overlaps when the two values are equal or either
		// one is the wildcard. E.g. TC.SL.* overlaps BOTH.SL.E, but not IC.SL.E.
		return     overlaps(p1.icTc, icTc)
		       &&  overlaps(p1.challenge, challenge)
		       &&  overlaps(p1.level, level)
		;
	}
	
	private final boolean overlaps(IcTc t1, IcTc t2) {
		if (t1 == t2) {
			return true;
		}
		if (     (t1 == IcTc.BOTH) 
          || (t2 == IcTc.BOTH)) {
			return true;
		}
		
		return false;
	}
	
	private final boolean overlaps(String s1, String s2) {
		if (s1.equals(s2)) {
			return true;
		}
		if (   (s1.equals("*")) 
			|| (s2.equals("*"))) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Validates a set of SyncPatterns
	 * 
	 * @param pats collection of SyncPatterns
	 * @param msg warning message format for conflicts, or null for no warning
	 * @return true if there are no conflicting patterns
	 */
	public static boolean validate(Collection<SyncPattern> pats, String msg) {
		// Each pattern is checked only against earlier ones, so each conflicting pair is reported
		// once. Equal patterns count as a conflict.
		List<SyncPattern> b = new ArrayList<SyncPattern>();
		List<String> errMsgs = new ArrayList<String>();

		Iterator<SyncPattern> iter = pats.iterator();
		while(iter.hasNext()) {
			SyncPattern p = iter.next();
			Iterator<SyncPattern> iter2 = b.iterator();
			while(iter2.hasNext()) {
				SyncPattern p2 = iter2.next();
				if (p.overlaps(p2)) {
					errMsgs.add(p.describe() + " conflicts with " + p2.describe());
				}
			}
			b.add(p);
		}
		
		if (errMsgs.size() == 0) {
			return true;
		}
		
		if (msg != null) {
			// msg is a MessageFormat pattern. {0} receives every conflict, one per line.
			Utils.showWarningMessage(MessageFormat.format(msg, StringUtils.join(errMsgs, "\n")));
		}
		return false;
	}



// Store/Load methods

	
	public Tag createTag() {
		try {
			return new Tag(MAIN_TAG, this.toString());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * @param  tag  Tag containing a SyncPattern
	 * @return SyncPattern corresponding to the specified tag
	 */
	public static SyncPattern parseTag(Tag tag) {
		String s = tag.getDataString();
		// The dot is escaped because split takes a regex. Trailing empty parts are dropped, so
		// text like "TC.SL." yields 2 parts and is rejected.
		String[] parts = s.split("\\.");
		IcTc  icTc  = IcTc.BOTH;
		String challenge = "*";
		String level = "*";
		
		if (parts.length == 3) {
			// Enum.valueOf throws IllegalArgumentException for a name that is not an IcTc
			// constant.
			icTc  = Enum.valueOf(IcTc.class, parts[0]);
			challenge = parts[1];
			level = parts[2];
			return new SyncPattern(icTc, challenge, level);
		} else {
			throw new RuntimeException("Invalid SyncPattern (" + parts.length + " parts): " + s);
		}
	}
}
