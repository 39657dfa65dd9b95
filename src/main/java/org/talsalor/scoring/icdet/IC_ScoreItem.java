package org.talsalor.scoring.icdet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLException;
import org.dalvibex.swing.Catcher;

/**
 *
 * An item on the Incident Commander Detective Teamwork rubric.
 * Also see enum {@link IC_ScoreType} for list of valid score types.
 *
 *
 */
public class IC_ScoreItem extends Taggable {

    // Stored values
    public String name;             // Item name (Item number, Title, etc.)
    /**
     * Decides which of upperValue, exactValues and constant are used and saved; the unused ones
     * keep their constructor defaults.
     */
    public IC_ScoreType type;       // Scoring type
    public int upperValue;          // Maximum score
    /**
     * Kept sorted ascending; duplicates are kept.
     */
    public List<Integer> exactValues;  // List of allowed scores
    public float constant;          // Multiplication/Division constant for count
    /**
     * Always derived from exactValues, and EMPTY_VALUE when the list is empty, so the two must be
     * set together.
     */
    public String exactString;      // Sorted & comma-separated exactValues

    /**
     * Written to XML for an empty exact list. Parsing it back fails on the first value and gives
     * an empty list again, so the round trip holds.
     */
    public static final String EMPTY_VALUE = "--empty--";

    public static final String TAG_NAME       = "ICScore";
    public static final String NAME_ATTR      = "name";
    public static final String TYPE_ATTR      = "type";
    public static final String UPPER_ATTR     = "upper";
    public static final String EXACT_ATTR     = "exact";
    public static final String CONSTANT_ATTR  = "constant";


    /*
     * Private constructor - accessed by the public constructors
     */
    private IC_ScoreItem(String name, IC_ScoreType type,
                         int upperValue, List<Integer>exactValues,
                         float constant) {
        this.name = name;
        this.type = type;
        this.upperValue = upperValue;
        // Read-only view, so callers of getExactValues cannot change the list through it.
        this.exactValues = Collections.unmodifiableList(exactValues);
        this.constant = constant;

        // Built from the caller's list, which is sorted on a copy, so the caller's order is left
        // alone.
        exactString = makeExactString(exactValues);
    }


    /**
     * Used by parseXML and the exact-string constructor; the string is parsed first and then
     * rebuilt in canonical form, e.g. " 10, 2" becomes "2,10".
     */
    private IC_ScoreItem(String name, IC_ScoreType type,
                         int upperValue, String exactString,
                         float constant) {
        this.name = name;
        this.type = type;
        this.upperValue = upperValue;
        this.exactValues = makeExactList(exactString);
        this.constant = constant;

        this.exactString = makeExactString(this.exactValues);
    }


    /**
     * General Constructor - initializes an <code>IC_ScoreItem</code> object.
     *
     * @param name         Score item name
     * @param type         Score type - must be in Enum <code>IC_ScoreType</code>
     * @param upperValue   Maximum score value for this item (used ONLY if applicable to score type)
     */
    public IC_ScoreItem(String name, IC_ScoreType type, int upperValue) {
        // No exact values and a zero constant; only upperValue matters for these types.
        this(name, type, upperValue, Collections.<Integer>emptyList(), 0);
    }

    /**
     * General Constructor for Objective Scoring with "Exact Score" method
     *
     * @param name          Score item name
     * @param type          Score type - must be in Enum <code>IC_ScoreType</code>
     * @param exactString   comma-separated list of allowed scores for this item
     */
    public IC_ScoreItem(String name, IC_ScoreType type, String exactString) {
        // upperValue and constant stay 0, since exact types have no upper limit or constant.
        this(name, type, 0, exactString, 0);
    }

    /**
     * General Constructor for Objective Scoring with "Exact Score" method
     *
     * @param name          Score item name
     * @param type          Score type - must be in Enum <code>IC_ScoreType</code>
     * @param exactValues   List of allowed scores for this item
     */
    public IC_ScoreItem(String name, IC_ScoreType type, List<Integer>exactValues) {
        this(name, type, 0, exactValues, 0);
    }

    /**
     * General Constructor for Objective Scoring with "Multiplied Count" or "Divided / Truncated Count"
     *
     * @param name         Score item name
     * @param type         Score type - must be in Enum <code>IC_ScoreType</code>
     * @param upperValue   Maximum score value for this item (used ONLY if applicable to score type)
     * @param constant     The constant to be multiplied or divided
     */
    public IC_ScoreItem(String name, IC_ScoreType type, int upperValue, float constant) {
        this(name, type, upperValue, Collections.<Integer>emptyList(), constant);
    }

    /**
     * Creates a default item of the required type - <code>SUBJECTIVE_1_N</code>
     *
     * @param name    Item Name / Number / etc.
     * @return        A default <code>IC_ScoreItem</code>
     */
    public static IC_ScoreItem createDefaultItem(String name) {
        return new IC_ScoreItem(name, IC_ScoreType.SUBJECTIVE_1_N, 20);
    }


    /**
     * Creates a default item of the required type - <code>SUBJECTIVE_1_N</code>,
     * with the default name "Item 1."
     *
     * @return        A default <code>IC_ScoreItem</code>
     */
    public static IC_ScoreItem createDefaultItem() {
            return createDefaultItem("Item 1.");
    }


    /**
     * Parses up to the first bad entry and drops it and everything after. "2,x,4" gives [2], and
     * "2,,4" also gives [2] because the empty piece fails to parse. Null or blank input gives an
     * empty list.
     */
    private static List<Integer> makeExactList(String exactString) {
        if ( exactString == null || exactString.trim().length() == 0 ) return Collections.<Integer>emptyList();
        String[] values = exactString.split(",");
        List<Integer> workingList = new ArrayList<Integer>();
        try {
            for ( String val : values ) {
                workingList.add(Integer.parseInt(val.trim()));
            }
        }
        catch ( NumberFormatException nfe ) {
            // Invalid entry - values parsed before it are kept
        }
        // Sorted so that isValid lookups and exactString do not depend on input order, e.g. "10,2"
        // gives [2,10].
        Collections.sort(workingList);
        return workingList;
    }


    private static String makeExactString(List<Integer> exactValues) {
        // An empty list never reaches setLength below, so there is always a trailing comma to
        // remove.
        if ( exactValues == null || exactValues.size() == 0 ) return EMPTY_VALUE;

        // Copy so that sorting works on read-only lists and never reorders the caller's list.
        List<Integer> valList = new ArrayList<Integer>(exactValues);
        Collections.sort(valList);

        StringBuffer buf = new StringBuffer(6 * exactValues.size());
        for (int val : valList) {
            buf.append(String.valueOf(val));
            buf.append(',');
        }
        // Drops the trailing comma: [2,4] is built as "2,4," and returned as "2,4".
        buf.setLength(buf.length() - 1);
        return buf.toString();
    }


    /**
     * Tests a score value for validity
     *
     * @param score    Value to test
     */
    public boolean isValid(double score) {
        // A base of -1 means there is no lower bound (OBJECTIVE_EXACT).
        if ( type.getBase() != -1 && score < (float)type.getBase() ) return false;

        if ( type.hasUpper() && score > (float)upperValue ) return false;

        if ( type.hasExact() ) {
            // Fractional scores are rejected: 4.5 truncates to 4, and 4.0 != 4.5.
            int value = (int)score;
            if ( (float)value != score ) return false;

            if ( !exactValues.contains(value) ) return false;
        }

        return true;    // No problems found
    }


    /**
     * Returns true if the field contains a score which represents an unusual
     * entry for subjective scores.  For example, if this is allowed
     * (0 or 1-N)subjectively but the 0 is actually used. Although
     * a crew may score zero in teamwork, the occurrence is uncommon
     * and may warrant a conversation between mentor and students
     *
     * @param score    Value to test
     */
    public boolean isUnusual(double score) {
        // Only types flagged both subjective and objective qualify; among the listed types that is
        // SUBJECTIVE_0_1_N alone.
        if ( !type.isSubjective() ) return false;
        if ( !type.isObjective() ) return false;

        return score == 0.0;
    }


    /**
     * Returns true if the field contains an objective score
     *
     * @param score    Value to test
     */
    public boolean isObjective(double score) {
        // Purely objective types always count. For SUBJECTIVE_0_1_N only a score of 0 does, and
        // EXPANDED_TEAMWORK never does.
        return isUnusual(score) || ( type.isObjective() && !type.isSubjective() );
    }

    /**
     * Returns a string description of the score method within this item.
     * For example,
     * <p>
     * <code>
     * 0-N (Objective), Multiplied by constant K
     * </code>
     *
     * @return A <code>String</code> with the scoring method
     */
    public String getDescription() {
        // Each type's format picks only the arguments it uses.
        return type.getDescription(upperValue, exactString, constant);
    }


    /**
     * Accessor - returns name of Item.
     */
    public String getName() {
        return name;
    }


    /**
     * Mutator - sets name of Item.
     */
    public void setName(String name) {
        this.name = name;
    }



    /**
     * Returns a string representing the entire field, for
     * use as the display in the rubric list. Format:
     * <pre>
     *    name + "     " + description
     * where
     *  description will produce, depending on the type:
     *   - A description of what is required (1-N, 0 or 1-N, etc.)
     *   - 0 or N (where type is OBJECTIVE_N)
     *   - A description of the count to be multiplied or divided, with the multiplication or division constant
     * </pre>
     *
     * @return A <code>String</code> summarizing the item.
     */
    public String getRenderString() {
        return name + "     " + getDescription();
    }


    /**
     * Accessor - returns the <code>IC_ScoreType</code> value of this item.
     */
    public IC_ScoreType getType() {
        return type;
    }

    /**
     * Mutator - sets the <code>IC_ScoreType</code> value of this item.
     *
     * Changing scoring type is NOT recommended for an item for
     * which scoring has already taken place. However, if no scores have been
     * entered, or if all existing scores are valid for the new scoring
     * type, this can be changed up to scoring start.
     */
    public void setType(IC_ScoreType type) {
        this.type = type;
    }


    /**
     * Accessor - gets the <code>upperValue</code> value of this item.
     * (For types with upper values only.)
     */
    public int getUpperValue() {
        return upperValue;
    }


    /**
     * Mutator - sets the <code>upperValue</code> value of this item.
     * (For types with upper values only) (See warnings for setType)
     */
    public void setUpperValue(int upperValue) {
        this.upperValue = upperValue;
    }


    /**
     * Accessor - gets the <code>exactValues</code> value of this item.
     * (For types with exact value lists only.)
     */
    public List<Integer> getExactValues() {
        return exactValues;
    }

    /**
     * Mutator - sets the <code>exactValues</code> value of this item.
     * (For types with exact value lists only) (See warnings for setType)
     */
    public void setExactValues(List<Integer> exactValues) {
        // exactString is rebuilt from the same list so the two fields stay in step. Nothing here
        // checks existing scores against the new values.
        this.exactValues = Collections.unmodifiableList(exactValues);
        this.exactString = makeExactString(exactValues);
    }


    /**
     * Accessor - gets the comma-separated <code>exactValues</code> String of this item.
     */
    public String getExactString() {
        return exactString;
    }

    /**
     * Mutator - sets the <code>exactString</code> value of this item.
     * (For types with exact value lists only) (See warnings for setType)
     */
    public void setExactString(String exactString) {
        // Accepts any comma string; the stored string is the parsed, sorted form, not the input.
        this.exactValues = makeExactList(exactString);
        this.exactString = makeExactString(this.exactValues);
    }


    /**
     * Accessor - gets the constant value of this item.
     * (For types with multi/div constant only.)
     */
    public float getConstant() {
        return constant;
    }

    /**
     * Mutator - sets the <code>constant</code> value of this item.
     * (For types with multi/div constant only) (See warnings for setType)
     */
    public void setConstant(float constant) {
        this.constant = constant;
    }


    /**
     * Returns a string summary of this item, for debugging purposes.
     *
     * @return Field summary <code>String</code>
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(200);
        buf.append("IC_ScoreItem[name=");
        buf.append(name);
        buf.append(", type=");
        buf.append(type.toString());
        buf.append(", ");
        // At least "type=..., " is always present, so the two-character replace below always has a
        // ", " to replace, even with no flags set.
        if ( type.hasUpper() ) {
            buf.append("upperValue=");
            buf.append(String.valueOf(upperValue));
            buf.append(", ");
        }
        if ( type.hasExact() ) {
            buf.append("exactValues=");
            buf.append(exactString);
            buf.append(", ");
        }
        if ( type.hasConstant() ) {
            buf.append("constant=");
            buf.append(String.valueOf(constant));
            buf.append(", ");
        }
        // Trailing comma and space to end of buffer become ]
        buf.replace(buf.length() - 2, buf.length(), "]");

        return buf.toString();
    }

    /**
     * XML Saving - saves the item to an XML <code>Tag</code>.
     *
     * The tag has the following format:
     *
     * <code>
     * &lt;ICScore name="<i>Score item name</i>"
     *            type="<i>Score type name</i>"
     *            upper="<i>Maximum score</i>"
     *            exact="<i>comma-separated list of allowed scores</i>"
     *            constant="<i>Multiply/Divided Constant</i>"/&gt;
     * </code>
     * <p>The "name" and "type" attributes are required and the others
     * required for score types with upper, exact, or constant.
     * The attribute must not be present for score types without these parameters.
     *
     * @return An XML <code>Tag</code> representing this item.
     */

    @Override
    public Tag createTag() {
        // Attributes are written only for the flags the type has, matching what parseXML reads
        // back.
        List<Attribute> aList = new ArrayList<Attribute>();
        try {
            aList.add(new Attribute(NAME_ATTR, name));
            aList.add(new Attribute(TYPE_ATTR, type.toString()));
            if ( type.hasUpper() )    aList.add(new Attribute(UPPER_ATTR, String.valueOf(upperValue)));
            if ( type.hasExact() )    aList.add(new Attribute(EXACT_ATTR, exactString));
            if ( type.hasConstant() ) aList.add(new Attribute(CONSTANT_ATTR, String.valueOf(constant)));

            return new Tag(TAG_NAME, aList, null);
        }
        catch ( XMLException xe ) {
            // Wrapped unchecked because the overridden createTag declares no checked exceptions.
            throw new RuntimeException(xe);
        }
    }




    /**
     * Returns an <code>IC_ScoreItem</code> from the data in the <code>Tag</code>.
     * (Throws exceptions if tag is invalid, to facilitate rubric recovery.)
     *
     * @param  tag             A tag in the format described in <code>createTag</code>
     * @return                 An instance of the class
     * @throws ScoreItemException If the tag does not have the correct format or name
     * @throws XMLException    If the tag does not have the correct format or name
     * @throws NumberFormatException if number is badly formatted
     */
    public static IC_ScoreItem parseXML(Tag tag) throws ScoreItemException, XMLException, NumberFormatException {
        if ( !tag.getTag().equals(TAG_NAME) ) throw new ScoreItemException("Invalid tag: expected <ICScore>, received: " + tag.getTag());

        String name = tag.getMandatoryAttribute(NAME_ATTR);
        // The name written by createTag is the enum constant name. An unknown name makes
        // Enum.valueOf throw IllegalArgumentException.
        IC_ScoreType type = Enum.valueOf(IC_ScoreType.class, tag.getMandatoryAttribute(TYPE_ATTR));

        // Defaults for the attributes the type does not use; they mirror the public constructors.
        int upperValue = 0;
        String exactString = "";
        float constant = 0;

        if ( type.hasUpper() )    upperValue = Integer.parseInt  (tag.getMandatoryAttribute(UPPER_ATTR));
        // A "--empty--" value is read back as an empty list.
        if ( type.hasExact() )    exactString =                   tag.getMandatoryAttribute(EXACT_ATTR);
        if ( type.hasConstant() ) constant    = Float.parseFloat (tag.getMandatoryAttribute(CONSTANT_ATTR));

        return new IC_ScoreItem(    name, type, upperValue,
                                    exactString, constant
                               );
    }



    /**
     * Round-trip check: each tag is printed next to the tag rebuilt from parsing it, and the two
     * should match.
     */
    public static void main(String[] args) {
        List<IC_ScoreItem> list = new ArrayList<IC_ScoreItem>();
        List<Tag> tList = new ArrayList<Tag>();

        list.add(new IC_ScoreItem("Item 1", IC_ScoreType.SUBJECTIVE_1_N, 20));
        list.add(new IC_ScoreItem("Item 2", IC_ScoreType.SUBJECTIVE_0_1_N, 15));
        list.add(new IC_ScoreItem("Item 3", IC_ScoreType.SUBJECTIVE_0_N, 4));
        list.add(new IC_ScoreItem("Item 4", IC_ScoreType.OBJECTIVE_N, 10));
        list.add(new IC_ScoreItem("Item 5", IC_ScoreType.MULTIPLIED_COUNT, 10, 4.0f));
        list.add(new IC_ScoreItem("Item 6", IC_ScoreType.DIVIDED_COUNT, 1000, 25.0f));
        list.add(new IC_ScoreItem("Item 7", IC_ScoreType.OBJECTIVE_EXACT, "2,4,6,8,10"));
        list.add(new IC_ScoreItem("Item 8", IC_ScoreType.SUBJECTIVE_0_1_N, 10));

        try {
            for (IC_ScoreItem item : list) {
                System.out.println(item.toString());
                System.out.println(item.getDescription());
                tList.add(item.createTag());
                System.out.println();
            }

            for (Tag tag : tList) {
                System.out.println(tag.toString());
                System.out.println(IC_ScoreItem.parseXML(tag).createTag().toString());
                System.out.println();
            }
            System.out.println();
        }
        catch (Exception e) {
            Catcher.getInstance().showDialogAndExit(e);
        }
        System.exit(0);
    }
}
