/*
 * Converts between property text and primitive values or times. Each format overload writes a
 * value as its String.valueOf text, and the matching parse method reads that text back. Times are
 * parsed by trying a fixed, ordered list of strict patterns. parseTimeNormalized builds on
 * parseTime and moves a time written without AM or PM into a wanted hour range.
 */
package org.dalvibex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
A ValueParser provides static methods to parse properties text data strings
into appropriate types and formats those types back into strings.
*/
public class ValueParser
{
    // -----
    // Boolean
    // -----
    public static final String format(boolean b)
    {
	return String.valueOf(b);
    }		

    public static final boolean parseBoolean(String s)
    {
	// Yields true only for "true" in any letter case; any other text, null included, gives false
	// rather than an error.
	return Boolean.valueOf(s).booleanValue();
    }

    // -----
    // Integer
    // -----

    public static final String format(int n)
    {
	return String.valueOf(n);
    }

    public static final int parseInteger(String s)
	throws NumberFormatException
    {
	return Integer.parseInt(s);
    }

    // -----
    // Long
    // -----
    public static final String format(long n)
    {
	return String.valueOf(n);
    }

    public static final long parseLong(String s)
	throws NumberFormatException
    {
	
	 // Malformed text, or a number beyond the long range, throws NumberFormatException instead of
	 // returning a default.
	 return (new Long(s)).longValue();
    }

    // -----
    // Short
    // -----
    public static final String format(short n)
    {
	return String.valueOf(n);
    }

    public static final short parseShort(String s)
	throws NumberFormatException
    {
	return (new Short(s)).shortValue();
    }

    // -----
    // Float
    // -----
    public static final String format(float n)
    {
	return String.valueOf(n);
    }

    public static final float parseFloat(String s)
	throws NumberFormatException
    {
	return (new Float(s)).floatValue();
    }

    // -----
    // Double
    // -----
    public static final String format(double n)
    {
	return String.valueOf(n);
    }

    public static final double parseDouble(String s)
	throws NumberFormatException
    {
	return (new Double(s)).doubleValue();
    }

    // -----
    // Time
    // -----

    private static SimpleDateFormat [] timeFormatAMPM = {
	new SimpleDateFormat("hh:mm:ss a"),
	new SimpleDateFormat("hh:mm a"),
	new SimpleDateFormat("h a"),
	new SimpleDateFormat("hhmm a"),
	new SimpleDateFormat("hmm a"),
	new SimpleDateFormat("hh:mm:ssa"),
	new SimpleDateFormat("hh:mma"),
	new SimpleDateFormat("hha"),
	new SimpleDateFormat("hhmma"),
	new SimpleDateFormat("hmma"),
	new SimpleDateFormat("ha")
    };

    /**
     * These are used when the upper-cased input holds no A or P. Order matters, because the first
     * pattern that parses wins.
     */
    private static SimpleDateFormat [] timeFormat24 = {
	new SimpleDateFormat("HH:mm:ss"),
	new SimpleDateFormat("HH:mm"),
	new SimpleDateFormat("HH"),
	new SimpleDateFormat("HHmm"),
	new SimpleDateFormat("Hmm")
    };
    
    static {
	// Strict parsing makes out-of-range fields, such as hour 25 or minute 75, fail instead of
	// rolling over into the next unit.
	for (int i = 0; i < timeFormatAMPM.length; i++) {
	    timeFormatAMPM[i].setLenient(false);
	}
	for (int i = 0; i < timeFormat24.length; i++) {
	    timeFormat24[i].setLenient(false);
	}
    }

    public static Date parseTime(String s)
	throws ParseException
    {
	SimpleDateFormat [] ufmt = timeFormat24;

	s = s.toUpperCase();
	// A bare trailing A or P gets an M appended, so "9p" becomes "9PM" and can fit the AM/PM
	// patterns.
	if (s.matches("^.*[AP]$"))
	{
	    s += "M";
	    ufmt = timeFormatAMPM;
	}
	else if (s.matches("^.*[AP].*$"))
	{
	    ufmt = timeFormatAMPM;
	}

	// Each failed pattern is ignored and the next one is tried; the error is thrown only after
	// every pattern in the chosen list has failed.
	for (int i = 0; i < ufmt.length; i++) {
	    try {
		Date time = ufmt[i].parse(s);
		return time;
	    } catch (ParseException e) {
		/* exception intentionally eaten */
	    }
	}

	throw new ParseException("Invalid Time", 0);
    }

    public static Date parseTimeNormalized(String s, 
					   int low, int high)
	throws ParseException
    {
	Date date = parseTime(s);

	// If the date is in AM/PM format, it's already
	// AM or PM, so we're can just return immediately
	if (s.toUpperCase().matches("^.*[AP].*$"))
	{
	    // Input holding A or P was already parsed with its half of the day, so no shift is
	    // applied.
	    return date;
	}

	GregorianCalendar calendar = new GregorianCalendar();
	calendar.setTime(date);

	// Example with low 7 and high 18: "3:00" has hour 3, below 7, and becomes 15:00, while "20:00"
	// is above 18 and becomes 8:00. The shift happens only once, so with low 0 and high 10,
	// "23:00" becomes 11:00 and still lies outside the range.
	int hour = calendar.get(Calendar.HOUR_OF_DAY);

	// Shift hours outside the range low..high by twelve hours
	if (hour < low)
	{
	    calendar.add(Calendar.HOUR, 12);
	}
	else if (hour > high)
	{
	    calendar.add(Calendar.HOUR, -12);
	}

	return calendar.getTime();
    }

}
