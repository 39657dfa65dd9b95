package org.talsalor.scoring.teamlist;

import java.util.Date;

import org.dalvibex.filter.SimpleFilter;
import org.talsalor.data.CTimeCode;

/**
 * A filter to select team entries according to the value of one of
 * their fields.
 */
public class FieldValueFilter extends SimpleFilter {
    CommonField   field;
    String        value;
    Date          dateVal;

    /**
     * Matches team entries whose field value equals the given String,
     * ignoring case.
     */
    public FieldValueFilter(CommonField field, String value) {
        this.field = field;
        // Lowercased so that matches compares case-insensitively. A null value throws
        // NullPointerException.
        this.value = value.toLowerCase();
    }

    /**
     * Matches team entries whose time field lies before the given
     * date.
     */
    public FieldValueFilter(CommonField field, Date value) {
        this.field = field;
        this.dateVal = value;
        // Only this constructor sets dateVal. Time fields must be filtered through it, because
        // dateVal is null after the String constructor.
        this.value = value.toString();
    }

    // check for value inclusion
    public boolean matches(Object toCheck) {
        TeamInfo info = (TeamInfo)toCheck;
        // is it a time field?
        if(info.getObject(field).getClass().equals(CTimeCode.class)) {
            // yep
            CTimeCode test = (CTimeCode)info.getObject(field);
            // Strictly before: a time equal to dateVal does not match.
            return dateVal.after(test.getDate());
        }
        else {
            // string it is
            String test = info.getObject(field).toString().toLowerCase();
            // The lowercased string form must equal value exactly, not as a substring.
            return test.equals(value);
        }
    }

    public String toString() {
        return id() + " { " + field + "=" + value + "}";
    }
}
