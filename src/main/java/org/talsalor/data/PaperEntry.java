package org.talsalor.data;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.KeyStroke;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Header;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.miniXML.XMLException;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.KeyUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.ColorParser;
import org.dalvibex.util.Stringable;
import org.dalvibex.util.ValueParser;
import org.talsalor.Version;

/**
 * This class represents various paperwork/deck status options. They can carry
 * keyboard shortcuts.
 */
public class PaperEntry extends Taggable implements Comparable, Stringable {

	/**
	 * Connecting PaperEntry objects to strings
	 */
	static HashMap map = new HashMap();

	static int acceleratorModifier = Utils.getMenuMask();
	static KeyStroke testKey = KeyStroke.getKeyStroke(KeyEvent.VK_A,
			acceleratorModifier);

	/**
	 * Static fields initialise in textual order, so map and acceleratorModifier already exist
	 * here. maxCode is set to -1 only after this line, so the code 0 of UNKNOWN does not raise it.
	 */
	public static final PaperEntry UNKNOWN = new PaperEntry("UNKNOWN", 0,
			Color.white, Color.black, false, 'w');
	public static int maxCode = -1;

	/**
	 * Takes the next free code and is registered by name, so later parse calls return it. It is
	 * not added to the entries list, so writeList skips it.
	 */
	public static PaperEntry createUnknownEntry(String name) {
		PaperEntry e = new PaperEntry(name, Color.black, Color.white, false,
				'\0');
		return e;
	}

	private PaperEntry() {
	}

	private PaperEntry(String name, int code, Color back, Color fore,
			boolean bold, char keyChar) {
		this.code = code;
		this.background = back;
		this.foreground = fore;
		this.bold = bold;
		setKeyChar(keyChar);
		setName(name);
		maxCode = Math.max(maxCode, code);
	}

	/**
	 * New codes follow the highest so far: after codes 0 to 4 are loaded, this gives 5.
	 */
	public PaperEntry(String name, Color back, Color fore, boolean bold,
			char keyChar) {
		this(name, maxCode + 1, back, fore, bold, keyChar);
	}

	/**
	 * List of possible statuses
	 */
	private static List entries = new ArrayList();
	/**
	 * The name of the status. It may or may not be lower case.
	 */
	public String name;
	/**
	 * The code associated with this status
	 */
	public int code;
	/**
	 * The desired background color
	 */
	public Color background;
	/**
	 * The desired foreground color
	 */
	public Color foreground;
	/**
	 * Is the text to be displayed bold?
	 */
	public boolean bold;
	/**
	 * The single MetaKey KeyStroke associated with this PaperEntry object. This
	 * can be null.
	 */
	public KeyStroke key;
	/**
	 * The key character associated with this PaperEntry
	 */
	public char keyChar;

	// Constants for XML output
	private static final String TAG_STR = "entry";

	private static final String NAME_ATTR = "name";
	private static final String CODE_ATTR = "code";
	private static final String BACKGROUND_ATTR = "bg";
	private static final String FOREGROUND_ATTR = "fg";
	private static final String BOLD_ATTR = "format";
	private static final String KEY_ATTR = "key";

	static {
		// Runs after the entries initialiser. If it came earlier, that initialiser would replace
		// the list this call fills.
		readList();
	}

	/**
	 * Each unknown name gets a fresh entry with its own code. parse maps all unknown names to
	 * UNKNOWN instead.
	 */
	public static PaperEntry parseOrCreate(String name) {
		PaperEntry stat = (PaperEntry) map.get(name);
		return stat == null ? createUnknownEntry(name) : stat;
	}

	public static PaperEntry parse(String name) {
		PaperEntry stat = (PaperEntry) map.get(name);
		return stat == null ? UNKNOWN : stat;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * The map is keyed by name. Renaming drops the old key, and a second entry with the same name
	 * replaces the first in the map.
	 */
	public void setName(String s) {
		if (name != null) {
			map.remove(name);
		}
		name = s;
		map.put(name, this);
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color c) {
		foreground = c;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color c) {
		background = c;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bool) {
		bold = bool;
	}

	public KeyStroke getKeyStroke() {
		return key;
	}

	public char getKeyChar() {
		return keyChar;
	}

	public void setKeyChar(char c) {
		keyChar = c;
		// The null character means no shortcut; any other character becomes a menu-modifier key
		// stroke.
		if (c == '\0') {
			key = null;
		} else {
			key = KeyUtils.getKeyStroke(new Character(c), acceleratorModifier);
		}
	}

	/**
	 * Identity is the code alone; name, colours and key are ignored, and hashCode matches this.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof PaperEntry))
			return false;
		PaperEntry s = (PaperEntry) o;
		return s.code == this.code;
	}

	public int hashCode() {
		return code;
	}

	public String toString() {
		return name;
	}

	/**
	 * Sorts by ascending code; any other object type compares as greater.
	 */
	public int compareTo(Object o) {
		if (!(o instanceof PaperEntry))
			return -1;
		int code = ((PaperEntry) o).code;
		return this.code - code;
	}

	public static List getAllEntries() {
		return entries;
	}

	public static Iterator iterator() {
		return entries.iterator();
	}

	/**
	 * Six "::"-separated fields in the order parseString reads them. A name containing "::"
	 * changes the field count and fails to parse.
	 */
	public String createString() {
		return name + "::" + code + "::" + ColorParser.format(background)
				+ "::" + ColorParser.format(foreground) + "::"
				+ ValueParser.format(bold) + "::" + keyChar;
	}

	public static PaperEntry parseString(String s) throws Exception {
		String[] parts = s.split("::");
		if (parts.length != 6)
			throw new Exception("Invalid status field count: " + parts.length);
		// Keeps the given code rather than the next free one, but still raises maxCode and
		// registers the name. Only the first character of the last field is used.
		PaperEntry status = new PaperEntry(parts[0], ValueParser
				.parseInteger(parts[1]), ColorParser.parse(parts[2]),
				ColorParser.parse(parts[3]), ValueParser.parseBoolean(parts[4]),
				parts[5].charAt(0));
		return status;
	}

	/**
	 * Creates a Tag object representing this PaperEntry object, or one that can
	 * be parsed back in to this same status object.
	 * 
	 * @return a Tag object containing all the relevant data for this object,
	 *         parseable by the same class.
	 */
	public Tag createTag() {
		try {
			List list = new ArrayList();
			list.add(new Attribute(NAME_ATTR, name));
			list.add(new Attribute(CODE_ATTR, String.valueOf(code)));
			list.add(new Attribute(BACKGROUND_ATTR, ColorParser
					.format(background)));
			list.add(new Attribute(FOREGROUND_ATTR, ColorParser
					.format(foreground)));
			list.add(new Attribute(BOLD_ATTR, ValueParser.format(bold)));
			/**
			 * keychar instead of key
			 */
			list.add(new Attribute(KEY_ATTR, String.valueOf(keyChar)));
			return new Tag(TAG_STR, list, null);
		} catch (Exception e) {
			// Wrapped unchecked so createTag needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses a Tag object into an PaperEntry object.
	 * 
	 * @param tag
	 *            the Tag to be parsed
	 * @return a PaperEntry object that represents the given Tag
	 * @throws PaperEntryException
	 *             if there is something wrong with the data
	 */
	public static PaperEntry parseTag(Tag tag) throws PaperEntryException,
			XMLException {

		PaperEntry pe;

		if (!tag.getTag().equals(TAG_STR))
			throw new PaperEntryException("Expected tag name " + TAG_STR
					+ ", got " + tag.getTag());

		// The no-argument constructor skips registration and maxCode, so setName and the maxCode
		// update below do that work by hand.
		pe = new PaperEntry();

		pe.setName(((String) tag.getMandatoryAttribute(NAME_ATTR)));
		pe.code = ValueParser
				.parseInteger((String) tag.getMandatoryAttribute(CODE_ATTR));
		pe
				.setBackground(ColorParser.parse((String) tag
						.getMandatoryAttribute(BACKGROUND_ATTR)));
		pe
				.setForeground(ColorParser.parse((String) tag
						.getMandatoryAttribute(FOREGROUND_ATTR)));
		pe.bold = ValueParser.parseBoolean((String) tag
				.getMandatoryAttribute(BOLD_ATTR));
		/**
		 * keychar instead of key
		 */
		pe.setKeyChar(((String) tag.getMandatoryAttribute(KEY_ATTR)).charAt(0));
		maxCode = Math.max(maxCode, pe.code);

		return pe;
	}

	/**
	 * Reads from a file called "PaperWork.xml", containing the list of statuses
	 * in XML format. Puts it into the entries member.
	 * 
	 */
	public static void readList() {
		XMLData xml;
		Tag tag;
		Iterator iter;

		xml = new XMLData("PaperWork.xml");
		try {
			xml.parseJarfile(true);
			tag = xml.getMainTag();
			iter = tag.getTagData();
			if (!tag.getTag().equals("list")) {
				throw new PaperEntryException("Expected main tag 'list' got '"
						+ tag.getTag() + "'");
			}

			// Reset happens only after the main tag is checked, so an earlier failure keeps the
			// previous list, map and maxCode. Clearing the map also drops UNKNOWN and any names
			// added by createUnknownEntry.
			entries = new ArrayList();
			maxCode = -1;
			map.clear();

			// If one entry fails, the ones before it stay loaded and the rest are skipped.
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof Tag) { // just ignore non-tags
					entries.add(parseTag((Tag) obj));
				}
			}
		} catch (Exception e) {
			// Errors are shown, not thrown, so class loading still finishes when the file is bad.
			Catcher.getInstance().showDialog(e);
		}
	}

	/**
	 * Writes entries to a file called "PaperWork.xml" in XML format.
	 * 
	 */
	public static void writeList() {
		try {
			XMLData xml = new XMLData("PaperWork.xml");
			List list = new ArrayList();
			for (Iterator iter = entries.iterator(); iter.hasNext();) {
				list.add(((PaperEntry) iter.next()).createTag());
			}
			xml.setComment(Header.createComment(Version.getXMLComment()));
			xml.setMainTag(new Tag("list", list, null));
			xml.writeFile();
		} catch (Exception e) {
			Catcher.getInstance().showDialog(e);
		}
	}

}
