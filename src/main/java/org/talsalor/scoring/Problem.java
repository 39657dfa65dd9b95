/*
 * Holds one scored challenge definition per instance, plus a static registry of every registered
 * challenge split into team and instant types. parse builds an instance from a <challenge> tag.
 * When insert is set, each setter registers the name, display name and team code in the lookup
 * maps and updates the type counters as it runs. doInsert then appends the instance to the list
 * and checks that the counters and map sizes agree. Score items live in a Vector and are copied
 * lazily into an array cache, which the item getters and writeScoreDescription read.
 */
package org.talsalor.scoring;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Catcher;
import org.dalvibex.util.ValueParser;
import org.talsalor.Version;

public class Problem extends UpdatableComponent
{
    // stuff unique to each instance
    private String                 name = null;
    private String                 displayName = null;

    /**
     * Ordered source list of score items. An item's index here becomes its position in sdesc and
     * the id it is written with.
     */
    private Vector<ScoreDescription> scoreItems = null;

    /**
     * Counts added items flagged as reported; only setAllScoreItems resets it to zero.
     */
    private int                    numReported = 0;

    /**
     * Counts added items flagged as HA reported; reset together with numReported.
     */
    private int                    numHaReported = 0;

    /**
     * Array copy of scoreItems, built on first read by setDesc and set back to null by
     * setAllScoreItems before it re-adds items.
     */
    private ScoreDescription[]     sdesc = null;

    /**
     * One-character code kept only for team challenges and used as the key in codeMap; it stays
     * null for instant challenges because setCode returns early for them.
     */
    private String                 code = null;

    /**
     * True while this instance is registered in the static list and maps. While it is true,
     * setName, setDisplayName, setType and setCode move this instance's map keys and counters
     * along with the new value.
     */
    private boolean                insert       = false;

    // The highest item slot containing a reported AL score.
    private int                    highestReportedSlot = 0;

    // The highest item slot containing a reported HA score.
    private int                    haHighestReportedSlot = 0;

    /**
     * Written to the tag only when true.
     */
    private boolean                generic = false;
    
    /**
     * Names from the semicolon-separated import attribute, or an empty array when that attribute
     * is absent.
     */
    private String [] alternateNames = null;
    
    private boolean ussMode = true; // whether in USS mode
    
    // Global information about problems
    public static final int        INVALID = 0;

    public static final int        TEAM_CHALLENGE = 1;

    public static final int        INSTANT_CHALLENGE = 2;

    public static String GENERIC_IC_NAME = "Generic Instant Challenge";
    
    /**
     * Indexed by the type constants, so types[type] gives the label for a type.
     */
    public static final String[]   types = { "INVALID", "Team Challenge",
            "Instant Challenge" };

    /**
     * Type codes read from and written to the type attribute, indexed by the type constants. Index
     * 0 is null and parseType starts at 1, so parsing never yields INVALID.
     */
    public static String[]         codes = { null, "tc", "ic" };

    /**
     * countType ignores INVALID, so the first setType made during parse only adds to a counter and
     * subtracts nothing.
     */
    private int                    type    = INVALID;

    /**
     * Registered challenges in insertion order. Its size must equal tcProbCount plus icProbCount
     * and the size of nameMap and dispNameMap, as doInsert checks.
     */
    private static ArrayList <Problem> challenges = new ArrayList<Problem> ();

    private static Map<String,Problem> nameMap = new HashMap<String,Problem> ();

    private static Map<String,Problem> dispNameMap = new HashMap<String,Problem> ();

    /**
     * Holds team challenges only, so its size must equal tcProbCount.
     */
    private static Map<String,Problem> codeMap = new HashMap<String,Problem> ();

    // This will be constructed on the fly for the current problem array
    private static Problem []          probArray = null;

    private static int                 tcProbCount = 0;

    private static int                 icProbCount = 0;

    /**
     * This constant is returned by various methods to indicate that the
     * requested item was not found.
     */
    public static final int             INDEX_NOT_FOUND = -1;

    /**
     * Creates a new uninitialized <code>Problem</code> instance.
     */
    private Problem()
    {
        // Fields stay at their defaults until parse fills them; scoreItems is created there, so a
        // bare instance like the one in main has no score list.
        setComponentType(CHALLENGE);
    }

    /**
     * This method calls parse(tag,true).
     * 
     * @param tag the tag describing the problem
     * @return the newly created problem
     * @exception Exception on any parsing error.
     */
    public static final Problem parse(Tag tag) throws Exception
    {
        // Passing true registers the new problem in the static registry.
        return parse(tag,true);
    }

    /**
     * The tag's text becomes the name and shortName becomes the display name. When insert is
     * false, the instance stays unregistered and no duplicate checks are made.
     */
    public static Problem parse(Tag tag, boolean insert) throws Exception
    {
        Problem p = new Problem();

        if (!tag.getTag().equals("challenge"))
        {
            throw new Exception("Expecting <challenge> tag; got <"
                    + tag.getTag() + ">");
        }
        // Set first so the following setters register each key as they assign it.
        p.insert = insert;
        // The previous name is still null, so testName skips the duplicate check. A repeated name
        // then replaces the existing map entry, and the size check in doInsert throws an Error.
        p.setName(tag.getData().toString());
        p.setDisplayName(tag.getMandatoryAttribute("shortName"));
        // Type is set before the code so that setCode knows whether to ignore it. For example,
        // "tc" maps to 1 and "ic" maps to 2.
        p.setType(parseType(tag.getMandatoryAttribute("type")));
        p.setComponentCode(tag.getMandatoryAttribute("shortName"));
        // Only team challenges require a code attribute; a missing mandatory attribute throws.
        if (p.getType() == TEAM_CHALLENGE)
        {
            p.setCode(tag.getMandatoryAttribute("code"));
        }

        String attr = tag.getAttribute("generic");
        // Only a value that parses as true sets the flag; an absent attribute leaves generic
        // false.
        if (attr != null && ValueParser.parseBoolean(attr))
        {
            p.setGeneric(true);
        }
        
        // For example, "A;B" gives the two names "A" and "B".
        String alts = tag.getAttribute("import");
        if (alts != null)
            p.alternateNames = alts.split(";");
        else
            p.alternateNames = new String [0];

        p.scoreItems = new Vector<ScoreDescription>();

        if (insert)
        {
            // By this point the setters have already put p into the maps and counters, which the
            // checks in doInsert rely on.
            doInsert(p);
        }
        return (p);
    }
    
    /**
     * Makes an unregistered copy with the same identity fields, checksum, update date and a fresh
     * copy of each score item. Call insert() to register it. The generic flag, alternate names and
     * USS mode keep their defaults.
     */
    public Problem(Problem p) throws Exception
    {
        // With insert false, the setters below neither touch the maps nor check for duplicates.
        insert = false;
        setName(p.name);
        setDisplayName(p.displayName);
        // Set before setCode so that a copied instant challenge ignores the code.
        setType(p.type);
        setCode(p.code);
        setComponentType(CHALLENGE);
        getLocalComponent().setChecksum(p.getLocalComponent().getChecksum());
        getLocalComponent().setUpdateDate(p.getLocalComponent().getUpdateDate());
        scoreItems = new Vector<ScoreDescription>();
        int max = p.scoreItems.size();
        for (int i = 0 ; i < max ; i++)
        {
            scoreItems.addElement(new ScoreDescription(p.scoreItems.elementAt(i)));
        }
    }

    /**
     * Appends an instance whose keys and counters are already registered, then checks the registry
     * invariants. An Error here means the list, maps and counters have gone out of step.
     */
    private static final void doInsert(Problem p)
    {
        challenges.add(p);
        if (tcProbCount + icProbCount != challenges.size())
        {
            throw new Error("Assertion failed:  TC ("
                    + tcProbCount + ") + IC ("
                    + icProbCount + ") != challenge count (" + challenges.size()
                    + ")");
        }
        if (challenges.size() != nameMap.size())
        {
            throw new Error("Assertion failed:  challenge count ("
                    + challenges.size() + ") != name map size ("
                    + nameMap.size() + ")");
        }
        if (challenges.size() != dispNameMap.size())
        {
            throw new Error("Assertion failed:  challenge count ("
                    + challenges.size() + ") != dispName map size ("
                    + dispNameMap.size() + ")");
        }
        if (tcProbCount != codeMap.size())
        {
            throw new Error("Assertion failed:  tcProbCount ("
                    + tcProbCount + ") != code map size ("
                    + codeMap.size() + ")");
        }

        // The cached team array depends on the list, so it is cleared here.
        probArray = null;
    }

    /**
     * Registers an unregistered instance, for example a copy or a removed problem. All three key
     * checks run before any map changes, so a failed check leaves the registry untouched.
     */
    public void insert() throws Exception
    {
        if (insert)
        {
            return;
        }

        if (nameMap.get(name) != null)
        {
            throw new Exception("Challenge name already exists");
        }
        if (dispNameMap.get(displayName) != null)
        {
            throw new Exception("Display name already exists");
        }
        if (isTeamChallenge())
        {
            if (codeMap.get(code) != null)
            {
                throw new Exception("Challenge code already exists");
            }
            codeMap.put(code, this);
        }

        nameMap.put(name, this);
        dispNameMap.put(displayName, this);
        // The counter must be raised before doInsert, whose check compares the counters with the
        // list size.
        countType(1);

        doInsert(this);

        insert = true;
    }

    /**
     * Compares the attribute with each entry of codes from index 1 onward and returns the matching
     * index; any other string throws.
     */
    private static int parseType(String s) throws Exception
    {
        for (int i = 1; i < codes.length; i++)
        {
            if (s.equals(codes[i]))
            {
                return (i);
            }
        }
        throw new Exception( "Unexpected challenge type: "
                + s );
    }

    /**
     * Writes the attributes that parse reads, apart from the import names, with the name as the
     * tag text. If building the tag fails, it shows a dialog and returns null.
     */
    public Tag createTag()
    {
        try
        {
            List<Attribute> list = new ArrayList<Attribute>();

            list.add(new Attribute("shortName", displayName));
            // Instant challenges have a null code, so they get no code attribute.
            if (code != null)
            {
                list.add(new Attribute("code", code));
            }
            if (generic)
            {
                list.add(new Attribute("generic",String.valueOf(generic)));
            }
            list.add(new Attribute("type", codes[type]));
            return (new Tag("challenge", list, name));
        }
        catch (Exception e)
        {
            Catcher.getInstance().showDialog(e);
        }
        return (null);
    }

    /**
     * Empties the list, maps, counters and cache. The insert flags of existing instances are left
     * as they are.
     */
    public static void reinit()
    {
        challenges.clear();
        nameMap.clear();
        dispNameMap.clear();
        codeMap.clear();
        icProbCount = 0;
        tcProbCount = 0;
        probArray = null;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Duplicates are checked only when checkDupes is true and a previous name exists that differs
     * from v, so setting the same name again passes.
     */
    public void testName(String v, boolean checkDupes) throws Exception
    {
        if (v == null)
        {
            throw new Exception(
                    "Cannot set challenge name to null value");
        }
        if (v.length() == 0)
        {
            throw new Exception( "Challenge name must be entered");
        }
        if (checkDupes && name != null && (name.equals(v) == false)
                && nameMap.get(v) != null)
        {
            throw new Exception( "Challenge \"" + v
                    + "\" already exists." );
        }
    }

    @Override
    public void setName(String v) throws Exception
    {
        // The insert flag serves as checkDupes, so only registered instances are checked against
        // other names.
        testName(v, insert);

        // uniqueness constraint
        if (insert && name != null)
        {
            // Removing the old key before storing the new one makes a rename move the map entry
            // instead of leaving a stale key.
            nameMap.remove(name);
        }
        name = v;
        if (insert)
        {
            nameMap.put(name, this);
        }
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Same rules as testName, applied to display names and dispNameMap.
     */
    public void testDisplayName(String v, boolean checkDupes) throws Exception
    {
        if (v == null)
        {
            throw new Exception(
                    "Cannot set display name to null value");
        }
        if (v.length() == 0)
        {
            throw new Exception(
                    "Display name must be entered");
        }
        if (checkDupes && displayName != null
                && (displayName.equals(v) == false)
                && dispNameMap.get(v) != null)
        {
            throw new Exception("Display Name \""
                    + v + "\" already exists." );
        }
    }

    public void setDisplayName(String v) throws Exception
    {
        // Registered instances are checked for duplicate display names, and their map entry moves
        // with the value.
        testDisplayName(v, insert);

        // uniqueness constraint
        if (insert && displayName != null)
        {
            dispNameMap.remove(displayName);
        }
        displayName = v;
        if (insert)
        {
            dispNameMap.put(displayName, this);
        }
    }

    // Raises the highest reported slot if v is higher; odd values are
    // rounded up to the next even slot.
    public void setHighestReportedSlot(int v, boolean isHa)
    {
    	// The comparison happens before rounding. With 4 stored, v=5 passes and becomes 6, while
    	// v=4 changes nothing. With 6 stored, v=5 is ignored. Stored values stay even because they
    	// start at 0.
    	if (v > (isHa ? haHighestReportedSlot : highestReportedSlot))
        {
    		// Integer division drops the remainder, so for v=5 this gives 4 < 5 and v is raised to
    		// 6.
    		if (v / 2 * 2 < v)
    		{
    			v++;
    		}
    		
            if (isHa)
            {
            	haHighestReportedSlot = v;
            }
            else
            {
            	highestReportedSlot = v;
            }
        }
    }
    
    public int getHighestReportedSlot(boolean isHa)
    {
        return isHa ? haHighestReportedSlot : highestReportedSlot;
    }

    public int getType()
    {
        return (type);
    }
    
    public boolean isUssMode()
    {
        return ussMode;
    }

    public void setUssMode(boolean ussMode)
    {
        this.ussMode = ussMode;
    }

    public boolean isGeneric()
    {
        return generic;
    }
    
    public void setGeneric(boolean v)
    {
        generic = v;
    }

    /**
     * Accepts only TEAM_CHALLENGE and INSTANT_CHALLENGE; INVALID and any other value throw.
     */
    public void testType(int type, boolean checkDupes) throws Exception
    {
        switch (type)
        {
        case TEAM_CHALLENGE:
        case INSTANT_CHALLENGE:
            return;
        default:
            throw new Exception( "Unexpected challenge type: " + type );
        }
    }

    public final void testType(int type) throws Exception
    {
        testType(type, true);
    }

    // part of the static stats maintenance
    private final void countType(int count) throws Exception
    {
        // INVALID or any other type matches no case and leaves both counters unchanged.
        switch (type)
        {
        case TEAM_CHALLENGE:
            tcProbCount += count;
            break;
        case INSTANT_CHALLENGE:
            icProbCount += count;
            break;
        }
    }

    public void setType(int type) throws Exception
    {
        testType(type);
        if (insert)
        {
            // Moves a registered instance from its old type's counter to the new one, so the
            // counters keep summing to the list size.
            countType(-1);
        }
        this.type = type;
        // Keeps the component subtype equal to the challenge type.
        setComponentSubType(type);
        if (insert)
        {
            countType(1);
        }
    }

    public String getCode()
    {
        return (code);
    }

    /**
     * Instant challenges pass with any value. For team challenges, v must be non-null, because
     * length() is called on it, and exactly one character long.
     */
    public void testCode(String v, boolean checkDupes) throws Exception
    {
        if (isInstantChallenge())
        {
            return;
        }

        if (v.length() != 1)
        {
            throw new Exception(
                    "Challenge code must be one character long");
        }
        if (checkDupes && code != null && (code.equals(v) == false)
                && codeMap.get(v) != null)
        {
            throw new Exception( "Challenge code \"" + v + "\" already exists.");
        }
    }

    /**
     * Returns null when no team challenge has this code.
     */
    public static Problem findCode(String code)
    {
        return (Problem)codeMap.get(code);
    }

    public void setCode(String v) throws Exception
    {
        if (isInstantChallenge())
        {
            return;
        }

        // The duplicate check runs only for registered instances, as with names.
        testCode(v, insert);

        // uniqueness constraint
        if (insert && code != null)
        {
            // Moving the key keeps codeMap at one entry per registered team challenge.
            codeMap.remove(code);
        }
        code = v;
        if (insert)
        {
            codeMap.put(code, this);
        }
    }

    public final boolean isTeamChallenge()
    {
        return (type == TEAM_CHALLENGE);
    }

    public final boolean isInstantChallenge()
    {
        return (type == INSTANT_CHALLENGE);
    }

    /**
     * true selects team challenges and false selects instant challenges.
     */
    public final boolean isChallengeType(boolean tc)
    {
        return (tc ? isTeamChallenge() : isInstantChallenge());
    }

    /**
     * Reads the cached array, building it on first use.
     */
    public int getScoreItemCount()
    {
        if (sdesc == null)
        {
            setDesc();
        }
        return (sdesc.length);
    }

    /**
     * Builds the cached array of all team challenge problems.
     * Instant Challenges are never included. See getIcProblems().
     */
    private static final void setProbArray()
    {
        // The array is sized from tcProbCount, so the counter must match the number of team
        // challenges in the list. Too few ends in an index exception, and too many ends in the
        // Error below.
        probArray = new Problem[tcProbCount];
        int count = 0;
        for (int i = 0; i < challenges.size(); i++)
        {
            Problem p = (Problem)challenges.get(i);
            if (p.isTeamChallenge())
            {
                probArray[count++] = p;
            }
        }
        if (count != tcProbCount)
        {
            throw new Error("Assertion failed:  calc'd "
                    + tcProbCount + " team challenges; found " + count);
        }
    }

    @Override
    public String toString()
    {
        return (displayName);
    }

    /**
     * N.B. This method returns a pointer to the static array containing ALL
     * team challenge problems. DO NOT MODIFY THIS OBJECT!
     * This method also never includes Instant Challenges. See
     * getIcProblems().
     */
    public static Problem[] getAllProblems()
    {
        // Rebuilt only after a registry change has cleared the cache.
        if (probArray == null)
        {
            setProbArray();
        }
        return (probArray);
    }
    
    /**
     * Returns a read-only set of copies' references in the TreeSet's natural order, so Problem
     * must be comparable or add throws. With tc false, it picks every challenge that is not a team
     * challenge.
     */
    public static Set<Problem> getEveryChallenge(boolean tc)
    {
        Set<Problem> probs = new TreeSet<Problem>();
        
        for (Problem p : challenges)
        {
            if (p.isTeamChallenge() == tc)
            {
                probs.add(p);
            }
        }
        
        return (Collections.unmodifiableSet(probs));
    }
    
    /**
     * Returns a copy, so callers such as removeAllProblems can remove problems while iterating
     * over it.
     */
    public static List<Problem> getEveryChallenge()
    {
        return new ArrayList<Problem> (challenges);
    }

    private final void setDesc()
    {
        // Copies scoreItems in order, so index i in the array is element i of the Vector.
        sdesc = new ScoreDescription[scoreItems.size()];
        for (int i = 0; i < sdesc.length; i++)
        {
            sdesc[i] = (ScoreDescription)scoreItems.elementAt(i);
        }
    }

    /**
     * N.B. This method returns a pointer to the private array
     * containing ALL score item descriptions in the 
     * layout hierarchy. DO NOT MODIFY THIS OBJECT!
     */
    public ScoreDescription[] getAllScoreItems()
    {
        if (sdesc == null)
        {
            setDesc();
        }
        return (sdesc);
    }

    public final void setAllScoreItems(ScoreDescription[] sArray)
    {
        // Remove all items and reset the reported counts before re-adding.
        scoreItems.removeAllElements();
        numReported = 0;
        numHaReported = 0;
        // Cleared so the next read rebuilds the array from the new list.
        sdesc = null;
        for (int i = 0; i < sArray.length; i++)
        {
            addScoreItem(sArray[i]);
        }
    }

    public ScoreDescription getScoreItem(int n)
    {
        if (sdesc == null)
        {
            setDesc();
        }
        // n must lie between 0 and the item count minus 1, or the array access throws.
        return (sdesc[n]);
    }

    /**
     * Counts the items for which isLeaf returns true in the given mode.
     */
    public int getLeafCount(int mode)
    {
        if (sdesc == null)
        {
            setDesc();
        }
        int numLeafNodes = 0;
        for (int i = 0; i < sdesc.length; i++)
        {
            if (sdesc[i].isLeaf(mode))
            {
                numLeafNodes++;
            }
        }
        return (numLeafNodes);
    }

    /**
     * Also raises the reported counters according to the item's flags. The cached array is not
     * rebuilt here.
     */
    public void addScoreItem(ScoreDescription v)
    {
        scoreItems.addElement(v);
        if (v.isReported())
        {
            numReported++;
        }
        if (v.isHaReported())
        {
            numHaReported++;
        }
    }

    // asks how many are reported in an AL problem or an HA problem?
    public int getReportedCount(boolean isHa)
    {
        return isHa ? numHaReported : numReported;
    }

    /**
     * Lists the name, the display name and each score item on its own line with its index.
     */
    public String oldToString()
    {
        StringBuffer b = new StringBuffer(100);

        b.append("Problem [name=");
        b.append(name);
        b.append(",display=");
        b.append(displayName);
        b.append(":\n");
        for (int i = 0; i < scoreItems.size(); i++)
        {
            b.append("  Item " + i);
            b.append("=");
            b.append(scoreItems.elementAt(i).toString());
            b.append("\n");
        }
        b.append("]");

        return (b.toString());
    }

    /**
     * Returns null when no registered challenge has this name.
     */
    public static Problem findProblem(String name)
    {
        return (Problem)nameMap.get(name);
    }

    /**
     * Undoes insert(): removes the keys, the list entry and the counter contribution, then clears
     * the flag and the team cache.
     */
    public static void removeProblem(Problem p) throws Exception
    {
        if (!p.insert)
        {
            // Unregistered instances are not in the registry, so there is nothing to remove.
            return;
        }

        nameMap.remove(p.name);
        dispNameMap.remove(p.displayName);
        if (p.isTeamChallenge())
        {
            codeMap.remove(p.code);
        }
        // List.remove uses equals, which compares names, so it removes the first entry with this
        // name.
        challenges.remove(p);
        p.countType(-1);
        p.insert = false;
        probArray = null;
    }

    public static void removeAllProblems() throws Exception
    {
        // Iterates over a copy because removeProblem changes the live list.
        for (Problem p : getEveryChallenge())
        {
            removeProblem(p);
        }
    }

    /**
     * Two problems are equal when their names match; every other field is ignored.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Problem)
        {
            Problem p = (Problem)o;
            return (p.name.equals(name));
        }
        return (false);
    }

    public static Problem findProblemByDisplayName(String name)
    {
        // Returns null when no registered challenge has this display name.
        return (Problem)dispNameMap.get(name);
    }

    // Writes the score description items to "<displayName>.xml"
    // and records the checksum of the written file.
    public void writeScoreDescription()
    {
        List<Tag> v = new ArrayList<Tag>();

        if (sdesc == null)
        {
            setDesc();
        }
        
        // Recomputed before the tags are built, so each written item carries current mobile
        // attributes.
        recalculateMobileAttr();
        
        for (int i = 0; i < sdesc.length; i++)
        {
            // Ids are renumbered from array positions on every write, so item 0 is written with id
            // "0".
            sdesc[i].setId(String.valueOf(i));
            v.add(sdesc[i].createTag());
        }
        try
        {
    		ArrayList<Attribute> attrs = new ArrayList<Attribute>();
    		attrs.add(new Attribute("version", getLocalComponent().getVersion()));
    		attrs.add(new Attribute("updateDate", getLocalComponent().getUpdateDate()));
    		attrs.add(new Attribute("USS", "true")); // always USS style
    		Tag main = new Tag("ScoreDescription", attrs, v);
            // A relative path, so the file is resolved against the process working directory.
            String fname = displayName + ".xml";
            XMLData data = new XMLData(null, main);
            data.setFileName(fname);
            data.writeFile();
            // The checksum is taken from the file just written.
            getLocalComponent().setChecksum(new File(fname), true);
        }
        catch (Exception e)
        {
            // Failures are shown in a dialog rather than thrown to the caller.
            Catcher.getInstance().showDialog(e);
        }
    }
    
    // Rebuilds the mobile attributes of every score item from the layout.
    private void recalculateMobileAttr() {
        // Sparse parallel list of mobileAttr to build up
        List<Set<String>> mobileAttrs = new ArrayList<Set<String>> ();
        // One label set per item, at the same index as sdesc. LinkedHashSet keeps labels in
        // insertion order and drops repeats.
        for (int i = 0; i < sdesc.length; i++) {
        	mobileAttrs.add(i, new LinkedHashSet<String> ());
        }
        
        // Stays true until the first mode-2 leaf or the first head item.
        boolean beforeFirstLeafOrHead = true;

        for (int i = 0; i < sdesc.length; i++) {
            ScoreDescription node = sdesc[i];
            Set mobileAttr = mobileAttrs.get(i);

            if (node.isLeaf(2)) {
                beforeFirstLeafOrHead = false;
            }
            // A head is a top-level item with displayMin 2 and no comprised children that is not a
            // deduction.
            if (node.getDisplayMin() == 2 &&
                    node.getIndentation() == 0 &&
                    node.isDeduction() == false &&
                    node.getComprises() == null) {
                beforeFirstLeafOrHead = false;
            }
            // Items before the first leaf or head, and all deductions, get no labels of their own.
            // Later parents can still give them "child of" labels.
            if (beforeFirstLeafOrHead || node.isDeduction() == true) {
                continue;
            }

            // A non-deduction leaf is marked "obj" when combineAppraisers is 1 and "subj" for any
            // other value.
            if (node.getLeafMin() == 2 &&
                    node.isDeduction() == false) {
                if (node.getCombineAppraisers() == 1) {
                    mobileAttr.add("obj");
                } else {
                    mobileAttr.add("subj");
                }
            }
            if (node.getInterScoreConstraint() != null) {
                mobileAttr.add("InterScoreConstraint");
                // add constrained parents to children's mobileAttr
                if (node.getComprises() != null) {
                    // Labels every comprised child and its descendants with their direct parent's
                    // index.
                    for (int compriseId : node.getComprises()) {
                        recalculateMobileAttrChildren(mobileAttrs, compriseId, i);
                    }
                }
                // add constraints and constrained intermediate nodes to children's mobileAttr
                for (InterScoreConstraint isc : node.getInterScoreConstraint()) {
                    // Only positive other indexes are followed, so item 0 is never labelled
                    // through a constraint.
                    if (isc.getOtherIndex() > 0) {
                        recalculateMobileAttrChildren(mobileAttrs, isc.getOtherIndex(), i);
                    }
                }
            }
            if (node.getDisplayMin() != 1) {
                if (node.getDisplayMin() == 2 &&
                        node.getIndentation() == 0 &&
                        node.isDeduction() == false &&
                        node.getComprises() == null) {
                    mobileAttr.add("head");
                }
                // A hard or soft constraint counts here only when the item also comprises
                // children, and those children are then labelled.
                if ((node.getHardConstraint() != null
                        || node.getSoftConstraint() != null)
                        && node.getComprises() != null) {
                    mobileAttr.add("Constraint node with combines");
                    // add children's combines to mobileAttr
                    for (int compriseId : node.getComprises()) {
                        recalculateMobileAttrChildren(mobileAttrs, compriseId, i);
                    }
                }
            }
        }
        // Joins each set into one string, for example {"subj", "InterScoreConstraint"} gives
        // "subj; InterScoreConstraint". An empty set stores null.
        for (int i = 0; i < sdesc.length; i++) {
            if (!mobileAttrs.get(i).isEmpty()) {
                sdesc[i].setMobileAttr(String.join("; ", mobileAttrs.get(i)));
            } else {
	            sdesc[i].setMobileAttr(null);
            }
        }
    }
    
    /**
     * Each level is labelled with its own direct parent. If item 3 comprises 4 and item 4
     * comprises 5, item 4 gets "child of 3" and item 5 gets "child of 4". Comprises links must not
     * form a cycle, or the recursion never ends.
     */
    private void recalculateMobileAttrChildren(List<Set<String>> mobileAttrs, int compriseId, int parentId) {
        // Add parent info for this combine
        mobileAttrs.get(compriseId).add("child of " + parentId);

        // recurse through grandchildren
        if (sdesc[compriseId].getComprises() != null) {
            for (int childCompriseId : sdesc[compriseId].getComprises()) {
                recalculateMobileAttrChildren(mobileAttrs, childCompriseId, compriseId);
            }
        }
    }
    
    public static final Problem [] getIcProblems()
    {
        // Builds a new array on each call from icProbCount, so the counter must match the number
        // of instant challenges in the list.
        Problem [] pa = new Problem[icProbCount];
        int count = 0;
        for (int i = 0; i < challenges.size(); i++)
        {
            Problem p = (Problem)challenges.get(i);
            if (p.isInstantChallenge())
            {
                pa[count++] = p;
            }
        }
        if (count != icProbCount)
        {
            throw new Error("Assertion failed:  calc'd "
                    + icProbCount + " instant challenges; found " + count);
        }
        return (pa);
    }
    
    public static String[] getAllProblemNames(boolean tc)
    {
        if (probArray == null)
        {
            setProbArray();
        }
        
        List<String> list = new ArrayList<String>();
        // Returns display names of the chosen type in registry insertion order.
        for (int i = 0; i < challenges.size(); i++)
        {
        	if (challenges.get(i).isChallengeType(tc)) {
                list.add(challenges.get(i).getDisplayName());
        	}
        }
        return list.toArray(new String[list.size()]);
    }

    public String [] getAlternateImportNames()
    {
        // Returns null for instances made by the copy constructor, which does not set this field.
        return alternateNames;
    }
    
    /**
     * Prints the results of a series of local component version calls, then the path of a bundled
     * resource.
     */
    public static void main(String[] args) {
    	Problem p = new Problem();

    	System.out.println( 
    			"Initial version: " + p.getLocalComponent().getVersion());
    	System.out.println( 
    			"First version: " + p.getLocalComponent().setVersion());
    	System.out.println( 
    			"Second version: " + p.getLocalComponent().setVersion());
    	System.out.println( 
    			"Version should be 2000-D51: " + p.getLocalComponent().setVersion("2000-D51"));
    	System.out.println( 
    			"Version should be same as first version: " + p.getLocalComponent().setVersion());

    	// Verify that a version from a previous tournament season will be
    	// replaced by tournament season version 51
    	p.getLocalComponent().setVersion(Version.getTournamentSeason() + "-R51");
    	System.out.println( 
    			"Version should be tournament season version 51: " + p.getLocalComponent().getVersion());
    	System.out.println( 
    			"Version should be tournament season version 52: " + p.getLocalComponent().setVersion());

    	// search for file in jar
    	String fname = "/xml/instant.xml";
    	// getResource returns null when the resource is absent, and getPath then throws a
    	// NullPointerException.
    	System.out.println(p.getClass().getResource(fname).getPath());
    }
}
