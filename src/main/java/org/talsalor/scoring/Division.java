/*
 * Keeps a process-wide registry of competition levels, read from and written back to a Levels.xml
 * file. Every constructed Division appends itself to the static list divs, and setName keeps the
 * static map hash keyed by abbreviation, so lookups by number, long name or abbreviation all read
 * that shared state. getAllDivisions loads levels lazily when the list is empty and caches them in
 * divsArray. Loading tries the configured directory, then LEVEL_NAME through parseJarfile, then
 * built-in defaults. reinit clears all three statics, so the next getAllDivisions reloads.
 */
package org.talsalor.scoring;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.talsalor.Version;

//
// Represent one "Division" which actually refers to a problem solving level
// such as Middle, Secondary, University, or Rising Stars.  These are all
// configurable using the Levels.xml configuration file, which allows Divisions
// to be renamed.
//
public class Division extends Taggable {
    /**
     * Sequence number used for ordering and by findDivision(int); -1 until a constructor or parse
     * assigns it.
     */
    private int  num = -1;
    private String name = null;
    private String longName = null;
    /**
     * Default competition level code, replaced by every public constructor and by parse.
     */
    private String competitionLevel = "A";
    /**
     * All registered divisions in creation order; the private constructor appends to it, so
     * creating a Division also registers it.
     */
    private static List<Division> divs = new ArrayList<Division>();
    /**
     * Cached array view of divs built by getAllDivisions; it is rebuilt only when null, so code
     * that adds divisions must reset it, as addLevel and reinit do.
     */
    private static Division divsArray[] = null;
    /**
     * Abbreviation-to-division index kept in step by setName; a second division with the same
     * abbreviation replaces the first one here.
     */
    private static Map<String,Division> hash = new HashMap<String,Division>();
    /**
     * Whether teams move on from this level; defaults to true and is written to XML only when
     * false.
     */
    private boolean advance = true;
    
    public static final String LEVEL_NAME = "Levels.xml";

    
    /**
     * When set, readLevels reads from this directory instead of the data directory and never
     * writes the levels file back.
     */
    private static String divDirectory = null;  // set to prefs dir to edit before it's installed

    /**
     * Every construction path runs this, so each new Division lands at the end of divs even if
     * later parsing fails; parseMainTag trims such entries on error.
     */
    private Division() {
        super();
        divs.add(this);
    }
    /**
     * Drops the registry without touching any file; because divs is then empty, the next
     * getAllDivisions call runs readLevels again.
     */
    public static void reinit() {
        divs = new ArrayList<Division>();
        hash = new HashMap<String,Division>();
        divsArray = null;
    }
    /**
     * The abbreviation goes through setName so it is indexed in hash; num is not checked against
     * existing divisions.
     */
    public Division(int num, String name, String abbr, boolean adv, String compLev) {
        this();
        this.num = num;
        this.longName = name;
        setName(abbr);
        advance = adv;
        this.competitionLevel = compLev;
    }
    
    public static void setDivDir(String dir) {
    	divDirectory = dir;
    }
    /**
     * Reset the information for levels from the ProblemSelector
     */
    public static void resetLevelInfo(List<LevelInfo> levels) {
    	// Renumbers from 1 in list order, so the first LevelInfo becomes number 1 whatever number
    	// it had before.
    	reinit();
    	int num = 1;
    	for (LevelInfo li : levels) {
    		new Division(num++, li.getLongName(), li.getAbbr(), li.teamsAdvance(), li.getCompetitionLevel());
    	}
    }
    /**
     * Append a level to current one.
     * @param div
     */
    public static void addLevel(Division div) {
    	// Numbers the new level one past the current count: with 5 levels the new one gets 6. The
    	// passed division's advance flag is not copied; the new level always advances.
    	int num = divs.size();
    	new Division(++num, div.getLongName(), div.getName(), true, div.getCompetitionLevel());
    	// reset divsArray
    	divsArray = null;
    	// Rebuilds the cached array at once so it includes the new level.
    	getAllDivisions();
    }
    /**
     * Builds a registered Division from one <level> tag. The no, name, abbr and level attributes
     * are required; a non-numeric no throws NumberFormatException, and a missing advance keeps the
     * default true. The Division is registered before these checks, so callers must roll back on
     * failure, as parseMainTag does.
     */
    public static Division parse(Tag tag) throws Exception {
        Division d = new Division();
        String str;
        
        str = tag.getAttribute("no");
        if (str == null) {
            throw new Exception("number attribute missing from <level> line");
        }
        d.num = Integer.parseInt(str);
        d.longName = tag.getMandatoryAttribute("name");
        d.setName(tag.getMandatoryAttribute("abbr"));
        String adv = tag.getAttribute("advance");
        if (adv != null)
        	d.advance = Boolean.parseBoolean(adv);
        d.competitionLevel = tag.getMandatoryAttribute("level");
        return d;
    }
    
    /**
     * Writes the attributes parse reads; advance appears only when false, matching parse's default
     * of true, so a round trip keeps the flag. Any exception becomes an Error.
     */
    public Tag createTag() {
        try {
            List<Attribute> attr = new ArrayList<Attribute>();
            attr.add(new Attribute("no", String.valueOf(num)));
            attr.add(new Attribute("name", longName));
            attr.add(new Attribute("abbr", name));
            attr.add(new Attribute("level", competitionLevel));
            if (!advance)
            	attr.add(new Attribute("advance", Boolean.toString(false)));
            return new Tag("level", attr, null);
        }
        catch (Exception e) {
            throw new Error(e.toString());
        }
    }
    /**
     * Wraps each registered division's tag in a <Levels> tag; getAllDivisions may load levels
     * first if none are registered.
     */
    private static Tag toXML() {
        try {
            List<Tag> tags = new ArrayList<Tag>();
            Division[] div = getAllDivisions();
            for (int i = 0; i < div.length; i++) {
                tags.add(div[i].createTag());
            }
            return new Tag("Levels", (ArrayList<Attribute>)null, tags);
        }
        catch (Exception e) {
            throw new Error(e.toString());
        }
    }
    /**
     * Write out the current levels into the passed directory so save works properly
     * @param dir
     */
    public static void backupLevelsFile(File dir) {
    	// Writes LEVEL_NAME inside dir; errors are reported by writeNamedLevelsFile, not thrown.
    	File f = new File(dir, LEVEL_NAME);
    	writeNamedLevelsFile(f.toString());
    }
    public static void writeLevelsFile() {
    	writeNamedLevelsFile(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, LEVEL_NAME));
    }
    /**
     * Failures are shown to the user in dialogs and not rethrown, so callers cannot tell whether
     * the write succeeded.
     */
    private static void writeNamedLevelsFile(String fname) {
        try {
            Tag main = toXML();
            XMLData data = new XMLData(null, main);
            data.setFileName(fname);
            data.writeFile();
        }
        catch (Exception e) {
            Catcher.getInstance().showDialog(e);
            Utils.showWarningMessage("Unable to write levels file.\nPlease report to " +
            		Version.getDeveloperEmail());
        }
    }
    /**
     * Unlike writeNamedLevelsFile, this passes write errors to the caller; the finally block still
     * closes the file and ignores any error from close.
     */
    public static void writeFile(File f) throws Exception {
        XMLData data = null;

        try {
            data = new XMLData(f);
            data.setMainTag(toXML());
            data.writeFile();
        }
        finally {
            try {
                if (data != null)
                    data.close();
            }
            catch (Exception e) {
            }
        }
    }
    public String getSortSequence() {
    	// Zero-pads to two digits so string order matches numeric order: 3 gives "03", 12 gives
    	// "12".
    	if (num < 10)
    		return "0" + num;
    	else
    		return "" + num;
    }
    public int getSortInteger() {
    	return num;
    }
    // Display level name with abbreviation in parentheses
    public String getLevelDisplay() {
    	return longName + " (" + name + ")";
    }
    
    public void setNum(int v) {
    	num = v;
    }
    // Keep abbreviation and hashtable in sync
    private void setName(String newName) {
    	// Null or unchanged names are ignored. The old key is removed before the new one is added,
    	// so hash never keeps a stale abbreviation for this division.
    	if (newName != null && !newName.equals(name)) {
    		hash.remove(name);
    		hash.put(newName, this);
    		name = newName;
    	}
    }
    public String toString() {
    	return name;
    }
    // A division may change its abbreviation (e.g., "Middle == M" to "Middle => ML")
    public void setAbbreviation(String abbr) {
    	setName(abbr);
    }

    /**
     * Looks up by abbreviation through hash, so it follows setName changes; null when not found.
     */
    static public Division findDivision(String findCode) {
    	return hash.get(findCode);
    }
    /**
     * Linear scan by exact long name; the first match in creation order wins, null if none.
     */
    public static Division findByName(String findName) {
    	for (int i = 0; i < divs.size(); i++) {
    		Division d = divs.get(i);
    		if (d.longName != null && d.longName.equals(findName))
    			return d;
    	}
    	return null;
    }
    public String getLongName() {
    	return this.longName;
    }
    public String getCompetitionLevel() {
    	return competitionLevel;
    }
    public void setCompetitionLevel(String v) {
    	competitionLevel = v;
    }
    public void setLongName(String v) {
    	longName = v;
    }
    /**
     * Get the short name of the level.
     */
    public String getName() {
        return name;
    }
    /**
     * Get what follows the hyphen in the level name, if any
     * @return
     */
    public String getSplit() {
    	// Splits at the first hyphen: "ML-A" gives "A", "A-B-C" gives "B-C", and no hyphen gives
    	// an empty string.
    	if (name.contains("-")) {
    		return name.substring(name.indexOf("-") + 1);
    	}
    	else
    		return "";
    }
    public boolean teamsAdvance() {
    	return advance;
    }
    /**
     * Is the XML level name one of the default rising stars levels (e.g., "Rising Stars", "RisingStar", etc.)?
     * @param longName
     * @return
     */
    public static boolean isRisingStars(String longName) {
    	// Tests whether the name, after Utils.fixName, begins with "rising".
    	return Utils.fixName(longName).matches("^rising.*$");
    }
    public boolean equals(Object o) {
        if (!(o instanceof Division)) {
            return false;
        }
        // Equality is by abbreviation alone; number, long name and competition level are ignored.
        return this.name.equals(((Division)o).name);
    }

    /**
     * First division with that number in creation order, or null.
     */
    public static Division findDivision(int num) {
        int max = divs.size();
        for (int i = 0; i < max; i++) {
            Division d = divs.get(i);
            if (d.num == num) {
                return d;
            }
        }
        return null;
    }

    public String displayLevelInfo() {
    	return this.longName + " (" + this.name + ")";
    }
    /**
     * Returns the shared cached array, so callers see later changes only after divsArray is reset.
     * An empty registry triggers readLevels; if that still yields nothing, an error message is
     * shown and, with no cache, an empty array is returned.
     */
    public static Division[] getAllDivisions() {
        int max = divs.size();
        if (max == 0) {
            // If called right after reinit(), then this will reset everything
            readLevels();
            max = divs.size();
            if (max == 0) {
            	Utils.errorMessage("No levels were defined.\n\nThis is an internal program error.\nPlease report this message to\n" + 
            			Version.getDeveloperEmail() + ".");
            }
        }
        if (divsArray == null) {
            divsArray = new Division[max];
            for (int i = 0; i < max; i++) {
                divsArray[i] = divs.get(i);
            }
        }
        return divsArray;
    }
    
    // Just read the levels from the event specific directory, not worrying about what
    // was previously defined.
    public static Division[] readAllDivisions() {
    	// Without an event directory this behaves exactly like getAllDivisions.
    	if (divDirectory == null)
    		return getAllDivisions();
    	// Get existing divisions
    	int startSize = divs.size();
    	// Snapshot of the index so the entries readLevels adds to hash can be undone.
    	Map<String,Division> oldHash = new HashMap<String,Division>(hash);
    	// And read in divisions (if they exist)
    	readLevels();
    	int endSize = divs.size();
    	// Example: 5 registered before and 9 after gives 4 new divisions, which are returned while
    	// divs goes back to 5.
    	int mySize = endSize - startSize;
    	if (mySize == 0)
    		return new Division[0];
    	Division[] myDivsArray = new Division[mySize];
    	// take the newly read divisions off the end (after the pre-existing ones)
    	for (int i = 0; i < mySize; i++) {
    		// Removing at startSize each time takes the next new division, since later ones shift
    		// down by one.
    		myDivsArray[i] = divs.remove(startSize);
    	}
    	// Restores the index so the global registry is as it was; the returned divisions can no
    	// longer be found by abbreviation.
    	hash = oldHash;
    	return myDivsArray;
    }

    public String oldToString() {
        StringBuffer        b = new StringBuffer(100);

        b.append("Division[");
        b.append("num=");
        b.append(Integer.toString(this.num));
        b.append(",name=");
        b.append(this.name);
        b.append(",comp level="); b.append(this.competitionLevel);
        return b.toString();
    }

    public int
    compareTo(Object o) {
        if (o == this)
            return 0;
        
        if (o == null || !(o instanceof Division)) {
            return 1;
        }

        Division    d = (Division)o;

        // Orders by abbreviation, consistent with equals; a null or non-Division argument makes
        // this sort after it.
        return this.name.compareTo(d.name);
    }
    /**
     * Appends divisions read from Levels.xml in divDirectory or the data directory; if that fails,
     * from LEVEL_NAME through parseJarfile; if that also fails, the defaults.
     */
    public static void readLevels() {

        XMLData           levelsFile = null;
        Tag               tag = null;
        boolean foundSpecific = false;

        try {
        	String fname = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, Division.LEVEL_NAME);
        	if (divDirectory != null)
        		fname = divDirectory + File.separator + Division.LEVEL_NAME;
            levelsFile = new XMLData(fname);
            levelsFile.parseFile();
            tag = levelsFile.getMainTag();
            // Records that a file was found in the directory, which suppresses the write below.
            foundSpecific = true;
        }
        catch (Exception e) {
        	try {
        		levelsFile = new XMLData(LEVEL_NAME);
                levelsFile.parseJarfile(Tournament.DATAFILES_BEFORE_JARFILES);
                tag = levelsFile.getMainTag();
        	}
        	catch (Exception ee) {
        		// Defaults are already registered here, so parseMainTag is skipped.
        		tag = null;
        		setDefaultDivisions();
        	}
        }
        if (tag != null) {
            parseMainTag(tag);
        }
        // Only write the levels file to the data directory when no
        // event-specific directory is set.
        if (!foundSpecific && divDirectory == null) {
            // Saves what was loaded, from the packaged copy or the defaults, into the data
            // directory.
            writeLevelsFile();
        }
    }

    private static void
    parseMainTag(Tag tag) {
        // Records the registry size and index so a malformed file can be undone.
        int startSize = divs.size();
        Map<String,Division> oldHash = new HashMap<String,Division>(hash);
        try {
            if (!tag.getTag().equals("Levels")) {
                throw new Exception(
                    "Main tag in levels description file must be <Levels>");
            }
            for (Iterator<?> iter = tag.getTagData(); iter.hasNext(); ) {
                Tag t = (Tag)iter.next();
                if (!t.getTag().equals("level")) {
                    throw new Exception(
                            "Unexpected tag in levels file!");
                }
                parse(t);
            }
        }
        catch (Exception e) {
            // Drops every division this file registered before the error, since each was added to
            // divs as it was constructed.
            divs.subList(startSize, divs.size()).clear();
            hash = oldHash;
        }
        // Falls back to defaults only when nothing at all is registered, counting divisions from
        // before this call.
        if (divs.size() == 0) {
            setDefaultDivisions();
        }
    }
    
    /**
     * Get the default level strings (can be replaced by Levels.xml in data directory)
     * @return
     */
    public static List<String> getDefaultLevelStrings() {
        // Each entry is long name|abbreviation|advance|competition level, split on the pipe by
        // setDefaultDivisions.
        List<String> list = new ArrayList<String>();
        list.add("Rising Stars|RS|false|R");
        list.add("Elementary|EL|true|E");
        list.add("Middle|ML|true|M");
        list.add("Secondary|SL|true|S");
        list.add("University|UL|false|U");
        return list;
    }
    
    /**
     * Numbers the defaults 1 to 5 in list order.
     */
    public static void setDefaultDivisions() {
    	// Should only get called if divs is empty
    	if (divs.size() != 0)
    		throw new Error("setDefaultDivisions() called with " + divs.size() + " existing divisions!");
    	int count = 0;
        for (String d : getDefaultLevelStrings()) {
        	// The pipe is escaped because split takes a regular expression.
        	String[] strs = d.split("\\|");
        	boolean advance = Boolean.parseBoolean(strs[2]);
        	new Division(++count, strs[0], strs[1], advance, strs[3]);
        }
    }
    /**
     * Abbreviations in registry order, parallel to getAllDivisions.
     */
    public static String[] getAllDivisionNames() {
        Division[] div = getAllDivisions();
        String[] p = new String[div.length];
        for (int i = 0; i < div.length; i++) {
            p[i] = div[i].name;
        }
        return p;
    }
}
