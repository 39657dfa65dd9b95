package org.talsalor.scoring.teamlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;

import org.dalvibex.util.Pair;
import org.talsalor.data.AbstractField;
import org.talsalor.data.CBoolean;
import org.talsalor.data.CDayCode;
import org.talsalor.data.CPassport;
import org.talsalor.data.CTimeCode;
import org.talsalor.scoring.Master;

/**
 * This class represents a "library" of commonly used fields, along
 * with their import attributes and meanings.
 *
 * <P>Each field carries a set of attributes that describe what kinds
 * of activities it's allowed in, such as searching, filtering, being
 * required in imports, and so on.
 */
public class CommonField extends AbstractField implements SwingConstants {

    /**
     * Every field listed in allCommonFields needs at least one attribute, or class initialization
     * throws.
     */
    protected Set<String> attributes = new HashSet<String>();

    // Developer's note:  These are not in alphabetical order.  Consult
    // allCommonFields below to see the order of display.


    /** Description of this Common Field */
    public String getDescription() {
        return desc;
    }
    /** Name of this Common Field when it occurs in a spreadsheet import file */
    public String getImportName() {
        return importName;
    }

    /**
     * Creating a common field.  Sets the column title, column
     * alignment, and column data type/class, as well as the field's
     * description and import name.
     * @param title Column title.
     * @param alignment Alignment flag, as in {@link javax.swing.SwingConstants}
     * @param dataType Column data class, as returned by {@link
     * #getDataType}
     * @param desc Description of the field.
     * @param importName A string that identifies the field in spreadsheet imports.
     * @param attrs Initial attributes, or null for none.
     */
    protected CommonField(String title, int alignment, Class dataType, String desc,
                          String importName, Set attrs)
    {
        super(title, alignment, dataType);
        // set this field's category information
        if (attrs != null)
            attributes.addAll(attrs);
        this.desc = desc;
        this.importName = importName;
        // This runs while the static constants below are being created. nameMap must therefore be
        // initialized before them, so keep its declaration above them. A later field with the same
        // normalized title overwrites the earlier entry.
        addNameMap(this, title);
    }

    /**
     * Creates a field with no initial attributes; attributes can be
     * added by using {@link #setAttribute(String...)}.
     */
    protected CommonField(String title, int alignment, Class dataType, String desc, String importName) {
        this(title, alignment, dataType, desc, importName, null);
    }

    /**
     * Returns whatever the superclass clone produces, cast to CommonField.
     */
    public Object clone() {
        return (CommonField) super.clone();
    }

    private String desc = null;
    private String importName = null;

    /**
     * A 'map' of alternative names for use in imported spreadsheets. You should
     * only need to use this functionality when importing spreadsheets of
     * various versions.
     */
    private static Map<String, CommonField> nameMap = new HashMap<String, CommonField>();


    // Team Info

    public static final CommonField T_CHALLENGE = new CommonField("Team Chall", CENTER, String.class,
                                                                  "Name of team challenge", "");

    public static final CommonField I_CHALLENGE = new CommonField("Inst Chall", CENTER, String.class,
                                                                  "Name of team challenge", "");

    /** Calendar day when instant challenge begins */
    public static final CommonField IC_DAY = new CommonField("IC Day", CENTER, CDayCode.class,
                                                             "Day instant challenge scheduled", "");

    /**
     * Time of instant challenge.
     * @see CTimeCode
     */
    public static final CommonField IC_TIME = new CommonField("IC Time", RIGHT, CTimeCode.class,
                                                              "Time when instant challenge is scheduled", "");

    /** Level code for team challenge. */
    public static final CommonField LEVEL = new CommonField("Level", CENTER, String.class, "Level Code", "");

    /** Team manager name. */
    public static final CommonField MANAGER = new CommonField("Manager", LEFT, String.class, "Team Manager name", "Manager");

    /** Team (school) nickname. */
    public static final CommonField NICKNAME = new CommonField("Team Name", LEFT, String.class, "Team's Name (or nickname)", "Nickname");

    /** Team's membership number. */
    public static final CommonField TEAM_NUM = new CommonField("Team Num", RIGHT, CPassport.class, "Team's membership number", "passport");

    /** Name of school team belongs to */
    public static final CommonField SCHOOL = new CommonField("Memb Name", LEFT, String.class, "Name of team (school) competing", "school");

    /** Calendar day when team challenge begins */
    public static final CommonField TC_DAY = new CommonField("TC Day", CENTER, CDayCode.class,
                                                             "Day team challenge scheduled", "");

    /**
     * Time of team challenge
     * @see CTimeCode
     */
    public static final CommonField TC_TIME = new CommonField("TC Time", RIGHT, CTimeCode.class,
                                                              "Time when team challenge is scheduled", "");

    public static final CommonField TOWN = new CommonField("Town", LEFT, String.class, "Location of school", "town");

    /** Team Status field. */
    public static final CommonField STATUS = new CommonField( "Status", CENTER, String.class, "", "status");

    /**
     * The array order is the display order. The list views, the required-field list and the
     * attribute check all follow this array, so a constant left out of it escapes the check.
     */
    private static CommonField[] allCommonFields = {
        T_CHALLENGE,
        LEVEL,
        I_CHALLENGE,
        TEAM_NUM,
        STATUS,
        SCHOOL,
        NICKNAME,
        TOWN,
        MANAGER,
        IC_DAY,
        IC_TIME,
        TC_DAY,
        TC_TIME
    };

    static {
        // Aliases pass through fixName, so "Team Challenge", "team_challenge" and "TC" all map to
        // T_CHALLENGE. A repeated key replaces the earlier mapping.
        addNameMap(T_CHALLENGE, "challenge");
        addNameMap(T_CHALLENGE, "teamchallenge");
        addNameMap(T_CHALLENGE, "tc");
        addNameMap(MANAGER, "mgr");
        addNameMap(MANAGER, "managername");
        addNameMap(SCHOOL, "team");
        addNameMap(SCHOOL, "name");
        addNameMap(SCHOOL, "membershipname");
        addNameMap(SCHOOL, "membername");
        addNameMap(SCHOOL, "member");
        addNameMap(NICKNAME, "nick");
        addNameMap(NICKNAME, "nickname");
        addNameMap(TEAM_NUM, "id");
        addNameMap(TEAM_NUM, "num");
        addNameMap(TEAM_NUM, "passport");
        addNameMap(STATUS, "stat");
        addNameMap(STATUS, "competitive");
    }

    private static final void addNameMap(CommonField f, String s) {
        // Titles and aliases share one map, keyed by the normalized name.
        nameMap.put(fixName(s), f);
    }

    /** Maps a name  back to a CommonField */
    public static final CommonField findName(String s) {
        // Returns null for an unknown name. A null argument throws NullPointerException in
        // fixName. For example, "Team-Num" becomes "teamnum", which finds TEAM_NUM.
        return nameMap.get(fixName(s));
    }

    private static final String fixName(String s) {
        // lower case, without spaces, underscores or dashes
        return s.toLowerCase().replaceAll("[ _-]", "");
    }

    /**
     * Attribute tags stored in each field's attributes set.
     */
    public static final String DAY_FIELD = "Day";
    public static final String CHALL_LEV = "ChallengeLevel";
    public static final String IC_FIELD = "InstantChallenge";
    public static final String TC_FIELD = "TeamChallenge";
    public static final String REQUIRED = "Required";
    public static final String SEARCHABLE = "Searchable";
    public static final String FILTERABLE = "Filterable";

    static {
        // the challenge and level fields are filterable, and some of
        // them are required
        T_CHALLENGE.setAttribute(CHALL_LEV, FILTERABLE, TC_FIELD, REQUIRED);
        I_CHALLENGE.setAttribute(CHALL_LEV, FILTERABLE, IC_FIELD);
        LEVEL.setAttribute(CHALL_LEV, FILTERABLE, REQUIRED);
        // searchable fields
        IC_TIME.setAttribute(IC_FIELD, SEARCHABLE);
        MANAGER.setAttribute(SEARCHABLE);
        NICKNAME.setAttribute(SEARCHABLE);
        SCHOOL.setAttribute(SEARCHABLE, REQUIRED);
        TEAM_NUM.setAttribute(SEARCHABLE, REQUIRED);
        TOWN.setAttribute(SEARCHABLE);
        // day fields are filterable
        IC_DAY.setAttribute(DAY_FIELD, FILTERABLE, IC_FIELD);
        TC_DAY.setAttribute(DAY_FIELD, FILTERABLE, TC_FIELD);
        TC_TIME.setAttribute(SEARCHABLE, TC_FIELD);
        STATUS.setAttribute(FILTERABLE);

        // any field that doesn't have any attributes is a bug
        for (int i=0; i<allCommonFields.length; i++) {
            if (allCommonFields[i].attributes.size() == 0) {
                // An exception thrown here surfaces as ExceptionInInitializerError, and the class
                // cannot be used afterwards.
                throw new RuntimeException("CommonField " + allCommonFields[i] +
                                           " has no attributes set");
            }
        }
    }

    /** Adds the given attributes to this field */
    protected void setAttribute(String... attrs) {
        // The attributes form a set, so repeating an attribute has no effect.
        for (String attr : attrs) {
            attributes.add(attr);
        }
    }

    /**
     * Returns all fields that have the given attribute
     */
    private static Set subsetFields(String attribute, int operation) {
        // Returns a new HashSet, so display order is lost. The set is empty when no field has the
        // attribute.
        Set set = new HashSet(Arrays.asList(allCommonFields));
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            CommonField cf = (CommonField)(iter.next());
            if (!cf.attributes.contains(attribute))
                iter.remove();
        }
        return set;
    }

    /**
     * Returns a List of {@link CommonField}s, backed by the array of
     * all common fields.
     *
     * @see #getModifiableCommonFields()
     */
    private static List getAllCommonFields() {
        // Arrays.asList is backed by the array. set() writes through to it, and add or remove
        // throws UnsupportedOperationException.
        return Arrays.asList(allCommonFields);
    }

    /**
     * Returns an unmodifiable List of all {@link CommonField}s.
     */
    public static List<CommonField> getAllImportFields() {
        return Collections.unmodifiableList(Arrays.asList(allCommonFields));
    }

    /**
     * Returns an unmodifiable List of the {@link CommonField}s that
     * are required.
     */
    public static List<CommonField> getRequiredImportFields() {
        // Built fresh on each call, in array order: T_CHALLENGE, LEVEL, TEAM_NUM, SCHOOL.
        List<CommonField> list = new ArrayList<CommonField>();
        for (CommonField f : allCommonFields) {
            if (f.isRequired()) {
                list.add(f);
            }
        }
        return Collections.unmodifiableList(list);
    }

    public static Iterator iterator() {
        // The iterator's remove() throws UnsupportedOperationException because the list is
        // array-backed.
        return getAllCommonFields().iterator();
    }

    /**
     * Returns a cloned List of all {@link CommonField}s.
     *
     * @see #getAllCommonFields
     */
    private List getModifiableCommonFields() {
        return cloneList(getAllCommonFields());
    }

    /**
     * Adjusts the day fields in the given list, which is modified and
     * returned.  With a single day, the day fields are removed;
     * otherwise a day field is added for every time field present
     * without its day field.
     */
    public static List filterDayFields(List list) {
        cloneList(list);
        // True means exactly one day, and in that case day fields are removed rather than added.
        boolean wantDayFields = (Master.getNumDays() == 1);
        // Each pair holds a day field and its matching time field.
        Pair[] dayFields = {
            new Pair<>(TC_DAY, TC_TIME),
            new Pair<>(IC_DAY, IC_TIME)
        };
        for (int i=0; i< dayFields.length; i++) {
            int index = list.indexOf(dayFields[i].first);
            if (wantDayFields) {
                // Only the first occurrence of each day field is removed.
                if (index >= 0) {
                    // single day: remove the day field
                    list.remove(index);
                }
            } else {
                if (index < 0) {
                    // no day field yet: add one if the matching
                    // time field is present
                    index = list.indexOf(dayFields[i].second);
                    if (index >= 0) {
                        CommonField cf = (CommonField)dayFields[i].first;
                        // The day field is appended at the end, not beside its time field. The
                        // list passed in must support add and remove.
                        list.add(cf.clone());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Adds the given attributes to this common field.
     */
    protected void setAttributes(Set attrs) {
        // A null set throws NullPointerException from addAll.
        attributes.addAll(attrs);
    }

    /**
     * Returns true if this field might occur in an IC spreadsheet
     * import.
     * @see #isTCField()
     * @see #isRequired()
     */
    public boolean isICField() {
        return attributes.contains(IC_FIELD);
    }
    /**
     * Returns true if this field might occur in a TC spreadsheet
     * import.
     * @see #isICField()
     * @see #isRequired()
     */
    public boolean isTCField() {
        return attributes.contains(TC_FIELD);
    }

    /** Whether this field can be a challenge or a level code */
    public boolean isChallengeOrLevelField() {
        return attributes.contains(CHALL_LEV);
    }

    /** Whether it is sensible to search for a team based on this
     *  field's value. */
    public boolean isSearchable() {
        return attributes.contains(SEARCHABLE);
    }

    /** Whether it is sensible to filter a team list based on this
     *  field's value in a team list, or sort on it */
    public boolean isFilterable() {
        return attributes.contains(FILTERABLE);
    }

    public boolean isDayField() {
        return attributes.contains(DAY_FIELD);
    }

    public boolean isRequired() {
        return attributes.contains(REQUIRED);
    }
    /**
     * True if this CommonField is an InfoField, i.e. it is exactly of
     * class {@link CommonField}.
     */
    public boolean isInfoField() {
        // only object of type CommonField passes this test in this subclass,
        // but others (subclass objects) might be included in the future
        // and should override this method if they can't be included in InfoFields
        return getClass().equals(CommonField.class);
    }

    /** Whether we can record in this field for a team on the
     * check-in screen. */
    public boolean isCheckInField() {
        return true;
    }

    /**
     * Whether this field is used in scoring.  The default
     * implementation returns true; subclasses may override it.
     */
    public boolean isScoringField() {
        return true;
    }

    /**
     * Parses the given String and returns it as object of the proper
     * type.  For example, if {@link #getDataType} is {@link
     * CDayCode}, then the provided String value will be parsed via
     * <code>CDayCode.parse</code> and that object will be returned.
     * If the data type is not one of the handled classes, the String
     * itself is returned.  A <code>null</code> String is handled as
     * an empty String.
     * @see CDayCode#parse
     * @see CTimeCode#parse
     */
    public Comparable parse(String s) {
        // null is always a legitimate parameter
        if (s == null)
            s = "";

        // Types other than the four handled here come back as the String itself, "" when the input
        // was null.
        if (getDataType().equals(CDayCode.class))
            return CDayCode.parse(s);
        else if (getDataType().equals(CTimeCode.class))
            return CTimeCode.parse(s);
        else if (getDataType().equals(CPassport.class))
            return new CPassport(s);
        else if (getDataType().equals(CBoolean.class))
            return CBoolean.parse(s);
        else {
            return s;
        }
    }

    /**
     * Checks that the given String is present if required and can be
     * parsed as per {@link #parse}, and returns the String.
     * @throws ImportFieldException if a required value is missing or
     * the value can't be parsed.
     */
    public Comparable parseForImport(String s) throws ImportFieldException {
        // A null or empty value on a required field throws with a null value, which toString
        // reports as missing.
        if (isRequired() && (s == null || s.length() == 0))
            throw new ImportFieldException(null);

        // The parsed object is used only to validate. The raw string is returned, so a null on a
        // non-required field passes and null is returned.
        Comparable value = parse(s);
        if (value == null)
            throw new ImportFieldException(s);
        else {
            return s;
        }
    }

    /**
     *  Thrown when info fields are imported. Currently only raised by
     *  {@link #parseForImport(String)}
     */
    class ImportFieldException extends Exception {
        /**
         * The class is inner rather than static so that toString can reach the enclosing field's
         * getTitle.
         */
        String value;
        public ImportFieldException(String value) {
            this.value = value;
        }
        public String toString() {
            if (value == null)
                return getTitle() + " missing required value";
            else
                return getTitle() + " invalid value: " + value;
        }
    }

    // ------------------------------------------------------------------
    // useful querying methods for import spreadsheets, etc.
    // ------------------------------------------------------------------

    /** Return a comma-delimited string of field names, with no
     * spaces, suitable for specifying a per-field sort as follows:
     * <code>-f1,f2</code> would sort on field1, decreasing, then on
     * field2, increasing. */
    protected static String arrayToCommaString(String[] array) {
        // Null or empty input gives "". Elements are joined with commas and no trailing comma. A
        // leading "-" adds a '-' before titleToName's result, and the whole element, dash
        // included, is passed to titleToName.
        if (array == null || array.length == 0) {
            return "";
        } else {
            StringBuffer buf = new StringBuffer();
            for (int i=0; i< array.length; i++) {
                if (array[i].startsWith("-")) {
                    buf.append('-');
                }
                buf.append(titleToName(array[i]));
                if (i<array.length-1) {
                    buf.append(',');
                }
            }
            return buf.toString();
        }
    }


    /**
     * A handy little function to remove fields that contain an
     * attribute X in a list of fields.
     */
    protected static List removeFieldsByAttribute(List list, String attribute) {
        // Changes the given list in place and returns it. The list's iterator must support remove.
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            CommonField field = (CommonField)(iter.next());
            if (field.attributes.contains(attribute)) {
                iter.remove();
            }
        }
        return list;
    }



}
