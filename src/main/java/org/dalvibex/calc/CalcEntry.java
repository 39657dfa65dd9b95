/*
 * Holds one calculator entry: a number, the operator that follows it, and an error flag set when
 * the number could not be parsed or a calculation failed. The same type serves as an item in the
 * engine's list and as the running total that calculate folds each entry into. Entries format
 * themselves for display and tape, compare equal by their tape text, and convert to and from a
 * small XML tag.
 */
package org.dalvibex.calc;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.text.StringUtils;

public class CalcEntry extends Taggable {

    private double value;
    private boolean errorFlag;
    private CalcOperator operator;

    public static final String CALC_ENTRY_TAG = "calcentry";
    public static final String CALC_OPERATOR_ATTRIBUTE = "operator";

    /**
     * A zero with a pending "+", the neutral start for folding a list.
     */
    public CalcEntry() {
        this(0.0, CalcOperator.ADD);
    }

    public CalcEntry(CalcEntry entry) {
        value = entry.value;
        operator = entry.operator;
        errorFlag = entry.errorFlag;
    }

    public CalcEntry(double value, CalcOperator operator) {
        this.value = value;
        this.operator = operator;
        errorFlag = false;
    }

    /**
     * Parses the text; on failure the value stays 0.0 and the entry is marked as an error instead
     * of throwing.
     */
    public CalcEntry(String value, CalcOperator operator) {
        this(0.0, operator);
        try {
            this.value = Double.parseDouble(value);
        } catch (NumberFormatException exc) {
            errorFlag = true;
        }
    }

    public final double getValue() {
        return value;
    }

    public final void setValue(double value) {
        this.value = value;
    }

    public final CalcOperator getOperator() {
        return operator;
    }

    public final void setOperator(CalcOperator operator) {
        this.operator = operator;
    }

    public final boolean isError() {
        return errorFlag;
    }

    public final void setError(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    /**
     * Strips leading zeros and a trailing point followed only by zeros. For example, "12.0" gives
     * "12", "007" gives "7" and "0.5" gives ".5", while "0" and "0.0" become empty and are then
     * turned back into "0".
     */
    public static final String simplify(String val) {
        val = val.replaceFirst("^0+", "");
        val = val.replaceFirst("\\.0*$", "");
        if (val.length() == 0)
            val = "0";
        return val;
    }

    public static final String simplify(double value) {
        return simplify(String.valueOf(value));
    }

    public final String simplify() {
        return simplify(value);
    }

    /**
     * Simply returns the normalized string value
     *
     * @return simplified string (no 0s before/after decimal place)
     */
    public String toString() {
        return simplify();
    }

    /**
     * Like toString, but shows ERROR for an error entry.
     */
    public final String toDisplayString() {
        if (errorFlag)
            return "ERROR";

        return simplify();
    }

    /**
     * Returns string representation of the tape
     *
     * @return a string suitable for printing entries on a tape
     */
    public String toTape() {
        return toDisplayString() + StringUtils.pad(operator.getOperator(), 3, true);
    }

    public String toDebugString() {
        return toTape();
    }

    /**
     * Perform Calculation
     */
    public void calculate(CalcEntry entry2) {
        // Applies this entry's pending operator to its own value and entry2's value, then takes
        // entry2's operator as the one pending for the next step. A failed step, such as division
        // by zero, sets the error flag, and later calls do nothing.
        if (errorFlag)
            return;

        try {
            value = operator.calculate(value, entry2.value);
            operator = entry2.operator;
        }
        catch (Exception e) {
            errorFlag = true;
        }
    }

    /**
     * Entries are equal when their tape text matches, so two error entries with the same operator
     * are equal whatever their values; hashCode uses the same text so the two stay consistent.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (!(o.getClass().equals(this.getClass())))
            return false;

        return toTape().equals(((CalcEntry) o).toTape());
    }

    public int hashCode() {
        return ("CalcEntry: " + toTape()).hashCode();
    }

    /**
     * Writes the operator symbol as an attribute and the simplified value as data; the error flag
     * is not written.
     */
    public Tag createTag() {
        try {
            Attribute attr = new Attribute(CALC_OPERATOR_ATTRIBUTE, operator.toString());
            return new Tag(CALC_ENTRY_TAG, attr, simplify());
        } catch (Exception e) {
            throw new RuntimeException("Unable to create CalcEntry tag", e);
        }
    }

    /**
     * Reverses createTag: checks the tag name, looks the symbol up among the registered operators
     * and parses the data, throwing CalcEntryException for any mismatch. Simplified values such as
     * ".5" still parse.
     */
    public static CalcEntry parseXML(Tag tag) throws Exception {
        String s = tag.getTag();
        if (!s.equals(CALC_ENTRY_TAG))
            throw new CalcEntryException("Invalid tag for CalcEntry: " + s);

        s = tag.getMandatoryAttribute(CALC_OPERATOR_ATTRIBUTE);
        CalcOperator operator = CalcOperator.findOperator(s);

        if (operator == null)
            throw new CalcEntryException("Invalid operator for CalcEntry: " + s);

        s = tag.getData().toString();
        if (s == null)
            throw new CalcEntryException("Null value for CalcEntry");

        try {
            double value = Double.parseDouble(s);
            return new CalcEntry(value, operator);
        } catch (NumberFormatException exc) {
            throw new CalcEntryException("Invalid value for CalcEntry: " + s);
        }
    }
}
