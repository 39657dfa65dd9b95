/*
 * Wraps a java.util.Date for event scheduling: times are parsed from several text forms, placed on
 * a numbered event day counted from Master's start date, compared, shifted and formatted for
 * display, CSV and backup names. The parsing paths produce a time of day, and setDateFromNum then
 * copies the start date's year, month and date onto it and adds dayNum-1 days. normalize uses
 * Master's start and end hours to move an ambiguous 12-hour value by twelve hours. All formatters
 * and the shortDisplay flag are static and shared by every instance. One shared instance, returned
 * by noDisplay(), prints as empty and is recognised only by identity.
 */
package org.talsalor.scoring;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.dalvibex.util.Sortable;

public class Time
    implements Sortable
{
    private static final boolean DEBUG = false;
    
    /**
     * The wrapped instant; the methods here assign a new Date to it rather than change the
     * existing Date in place.
     */
    private Date time;
    
    // Special instance used for times that should not be displayed,
    // even in long format.
    private static final Time noDisplayTime = 
        new Time(new Date(0));

    /**
     * Shared by all instances: true makes display() show the time only and makes emit() use the
     * short HHmm form.
     */
    private static boolean shortDisplay = true;
    private static SimpleDateFormat df =
        new SimpleDateFormat("yyyyMMdd@HHmm");
    /**
     * Widths that pad() fills with leading zeros before parsing with df, tf and sfmt; DFPAD
     * matches the 13 characters of yyyyMMdd@HHmm.
     */
    private static final int DFPAD = 13;
    private static SimpleDateFormat tf =
        new SimpleDateFormat("HHmm");
    private static final int TFPAD = 4;
    private static SimpleDateFormat sfmt =
        new SimpleDateFormat("h:mm a");
    private static final int SFPAD = 8;
    private static SimpleDateFormat lfmt =
        new SimpleDateFormat("E h:mm a");
    /**
     * The long CSV form yields two quoted fields, day and time, separated by a comma.
     */
    private static SimpleDateFormat csvlfmt =
        new SimpleDateFormat("\"E\", \"HH:mm\"");
    private static SimpleDateFormat csvsfmt =
        new SimpleDateFormat("\"HH:mm\"");
    private static SimpleDateFormat backupfmt =
        new SimpleDateFormat("yyyyMMdd_HHmmss");
    
    /**
     * Indexed by Calendar.DAY_OF_WEEK modulo 7, which puts Saturday (7) at 0 and Sunday (1) at 1;
     * dayPattern uses the same order.
     */
    private static String[] dayName =
        { "Saturday",
          "Sunday",
          "Monday",
          "Tuesday",
          "Wednesday",
          "Thursday",
          "Friday"
        };

    private static String[] dayPattern =
        { "^(sa|sat|saturday)$",
          "^(su|sun|sunday)$",
          "^(m|mo|mon|monday)$",
          "^(tu|tue|tuesday)$",
          "^(w|we|wed|wednesday)$",
          "^(th|thu|thursday)$",
          "^(f|fr|fri|friday)$",
        };
        
    private static SimpleDateFormat dbgfmt =
        new SimpleDateFormat("yyyy-MM-dd @ h:mm a");

    @SuppressWarnings("unused")
	private Time() throws Exception
    {
       throw new Exception("Jane, you ignorant slut!");
    }
    
    /**
     * Shares t's Date object; the new object is never the noDisplay instance, since that is
     * recognised by identity.
     */
    public Time(Time t)
    {
        time = t.time;
    }
    
    public Time(Date d)
    {
        time = d;
    }
    
    /**
     * A string containing @ is read as a full yyyyMMdd@HHmm stamp; otherwise it is read as HHmm,
     * left-padded so that 930 becomes 0930, and placed on event day 1.
     */
    public Time(String t) throws Exception
    {
        if(t.indexOf("@") >= 0)
        {
            time = df.parse(pad(t, DFPAD));
        }
        else
        {
            time = tf.parse(pad(t, TFPAD));
            // Might not be the 1st, don't validate day for
            // the moment.
            setDateFromNum(1);
        }
    }
    
    public Time(int dayNum, String t) throws Exception
    {
        time = tf.parse(pad(t, TFPAD));
        setDateFromNum(dayNum);
    }

    /**
     * Maps event day dayNum (1 = start date, up to 7) to a dayName index. Example: with a start on
     * a Friday, dayNum 2 is a Saturday, DAY_OF_WEEK 7, and 7 % 7 = 0 gives "Saturday".
     */
    public static int dayIndexFromNum(int dayNum)
    throws Exception
    {
        if(dayNum < 1 || dayNum > dayName.length)
        {
            throw new Exception("dayNum must be between 1 and " +
                dayName.length + ", inclusive, was: " +
                dayNum);
        }
        // Every day number is counted from Master's start date.
        Time t = Master.getStartDate();
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(t.time);
        c.add(Calendar.DATE, dayNum - 1);
        return (c.get(Calendar.DAY_OF_WEEK) % dayName.length);
    }

    public static String dayNameFromNum(int dayNum)
    throws Exception
    {
        return dayName[dayIndexFromNum(dayNum)];
    }

    public static String dayPatternFromNum(int dayNum)
    throws Exception
    {
        return dayPattern[dayIndexFromNum(dayNum)];
    }

    /**
     * Keeps the time of day but takes the year, month and date from Master's start date, then
     * steps forward dayNum-1 days, so dayNum 3 lands two days after the start. Only values below 1
     * are rejected.
     */
    public void setDateFromNum(int dayNum)
    throws Exception
    {
        if(dayNum < 1)
        {
            throw new Exception("dayNum must be 1 or greater, was: " + dayNum);
        }
        Time t2 = Master.getStartDate();
        GregorianCalendar c1 =
            new GregorianCalendar();
        GregorianCalendar c2 =
            new GregorianCalendar();
        c1.setTime(time);
        c2.setTime(t2.time);
        c1.set(Calendar.YEAR, c2.get(Calendar.YEAR));
        c1.set(Calendar.MONTH, c2.get(Calendar.MONTH));
        c1.set(Calendar.DATE, c2.get(Calendar.DATE));
        // Stepping with add rolls over the ends of months and years, e.g. 31 May plus one day is 1
        // June.
        for(int i = 1; i < dayNum; i++)
        {
            c1.add(Calendar.DATE, 1);
        }
        time = c1.getTime();
    }
    
    /**
     * Year, month and date of the event day that compareDay last computed.
     */
    private static int
        cachedDayNum  = 0,
        cachedYear    = 0,
        cachedMonth   = 0,
        cachedDay     = 0;
    
    
    /**
     * Compares only the calendar date of this time with event day dayNum and ignores the time of
     * day. It returns -1 if earlier, 1 if later and 0 on the same date; dayNum must be 1 to 7.
     */
    public final int compareDay(int dayNum) throws Exception
    {
        int tmp1;
        
        if(dayNum < 1 || dayNum > 7)
        {
            throw new Exception
                ("Time.compareDay() Illegal dayNum: " + dayNum);
        }
        // Different dayNum means we got to recalculate...
        if(dayNum != cachedDayNum)
        {
            // now() only supplies an object to work on; setDateFromNum replaces its date with the
            // event day.
            Time t = Time.now();
            t.setDateFromNum(dayNum);
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(t.time);
            cachedYear  = c.get(Calendar.YEAR);
            cachedMonth = c.get(Calendar.MONTH);
            cachedDay   = c.get(Calendar.DATE);
        }
        GregorianCalendar c1 =
            new GregorianCalendar();
        c1.setTime(time);
        // ========================================
        //            Compare years.
        // ========================================
        tmp1 = c1.get(Calendar.YEAR);
        if(tmp1 < cachedYear)
        {
            return (-1);
        }
        if(tmp1 > cachedYear)
        {
            return (1);
        }
        // ========================================
        //            Compare months.
        // ========================================
        tmp1 = c1.get(Calendar.MONTH);
        if(tmp1 < cachedMonth)
        {
            return (-1);
        }
        if(tmp1 > cachedMonth)
        {
            return (1);
        }
        // ========================================
        //             Compare dates.
        // ========================================
        tmp1 = c1.get(Calendar.DATE);
        if(tmp1 < cachedDay)
        {
            return (-1);
        }
        if(tmp1 > cachedDay)
        {
            return (1);
        }
        return (0);
    }
    
    
    public static Time now()
    {
        return new Time(new Date());
    }
    
    public Date toDate()
    {
        return this.time;
    }
    
    public static Time parseString(String t) throws Exception
    {
        Date time = sfmt.parse(pad(t, SFPAD));
        return new Time(time);
    }
    
    /**
     * The long form is the full yyyyMMdd@HHmm stamp and the short form is just HHmm; the String
     * constructor reads both back.
     */
    public String emit(boolean longOutput)
    {
        if(longOutput)
        {
            return df.format(time);
        }
        return tf.format(time);
    }
    
    public String emitCSV(boolean outputDayAlso)
    {
        // Keeps the CSV column count: with the day included, the empty value still needs the comma
        // that separates the day and time fields.
        if(this == noDisplayTime)
        {
            if(outputDayAlso) return ",";
            return "";
        }
        if(outputDayAlso) return csvlfmt.format(time);
        return csvsfmt.format(time);
    }

    /**
     * The yyyyMMdd_HHmmss form sorts in time order as plain text.
     */
    public static String directoryName()
    {
        // Create a safe filename out of the current date/time.
        return backupfmt.format(new Date());
    }
    
    public String emit()
    {
        return emit(!shortDisplay);
    }
    
    public static Time noDisplay()
    {
        return noDisplayTime;
    }
    
    /**
     * Lower sentinel that compares below any real time.
     */
    public static Time getMinTime()
    {
        return new Time(new Date(Long.MIN_VALUE));
    }
    
    public static Time parse(String s) throws Exception
    {
        return new Time(s);
    }
    
    public String display()
    {
        return display(shortDisplay);
    }
    
    public boolean isNoDisplayTime()
    {
        return this == noDisplayTime;
    }
    
    /**
     * The parameter hides the static flag. A new formatter is built from the current TIME_FORMAT
     * preference on each call, so a changed preference applies at once; the long form puts the day
     * name in front.
     */
    public String display(boolean shortDisplay)
    {
        if(this == noDisplayTime) return "";
        StringBuffer fmt =
            new StringBuffer(Prefs.getStringProperty
                (PrefName.TIME_FORMAT));
        if(!shortDisplay)
        {
            fmt.insert(0, "E ");
        }
        return 
            new SimpleDateFormat(fmt.toString()).
                format(time);
    }
    
    public String debugDisplay()
    {
        return dbgfmt.format(time);
    }

    public String dateOnlyDisplay()
    {
        return new SimpleDateFormat
            (Prefs.getStringProperty
                (PrefName.DATE_FORMAT)).format(time);
    }
    
    // ===================================================
    //            Support for Sortable interface.
    // ===================================================
    
    private static final long MINUTES = 60 * 1000;
    
    // Set a delta_minutes to zero to leave value unchanged.
    public void addMinutes(long delta)
    {
        // delta is in minutes, so a negative value moves the time back.
        long t = time.getTime() + delta * MINUTES;
        this.time = new Date(t);
    }
    
    /**
     * Returns false whenever either side is the noDisplay instance, so a hidden time never counts
     * as later.
     */
    public final boolean greaterThan(Time t)
    {
        if(isNoDisplayTime() || t.isNoDisplayTime())
        {
            return false;
        }
        return compare(this, t) == 1;
    }
    
    public static final int compare(Time t1, Time t2)
    {
        long v1 = t1.time.getTime();
        long v2 = t2.time.getTime();
        if(v1 < v2) return -1;
        if(v1 > v2) return 1;
        return 0;
    }
    
    /**
     * A non-Time argument always compares as less (-1).
     */
    public int compare(Object o)
    {
        if(!(o instanceof Time))
        {
            return -1;
        }
        Time t2 = (Time)o;
        return compare(this, t2);
    }
    
    public static boolean isShortDisplay()
    {
        return shortDisplay;
    }

    public static void setShortDisplay(boolean shortDisplay)
    {
        Time.shortDisplay = shortDisplay;
    }

    /**
     * Left-pads with zeros up to len and returns longer strings unchanged. Example: ("5", 4) gives
     * "0005".
     */
    private static final String pad(String s, int len)
    {
        while(s.length() < len)
        {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Counts whole days by stepping the earlier date forward one day at a time until it passes the
     * later one, so the order of the arguments does not matter. Example: Mon 10:00 to Wed 09:00
     * gives 1, because Wed 10:00 is already past the end.
     */
    public static int daysBetween(Time t1, Time t2)
    {
        Date d1 = t1.time;
        Date d2 = t2.time;
        if(d1.after(d2))
        {
            Date temp = d1;
            d1 = d2;
            d2 = temp;
        }
        // Now: d1 <= d2.
        GregorianCalendar c1 =
            new GregorianCalendar();
        c1.setTime(d1);
        GregorianCalendar c2 = 
            new GregorianCalendar();
        c2.setTime(d2);
        int i = 1;
        for(;;)
        {
            c1.add(Calendar.DATE, 1);
            if(c1.after(c2))
            {
                break;
            }
            i++;
        }
        return i - 1;
    }
    
    public int daysBetween(Time t1)
    {
        return daysBetween(this, t1);
    }

    public Time afterDays(int n)
    {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(time);
        c.add(Calendar.DATE, n);
        return new Time(c.getTime());
    }
    
    private static SimpleDateFormat dowFormat =
        new SimpleDateFormat("EEE");
    
    public String getDayOfWeek()
    {
        return dowFormat.format(time);
    }

    /**
     * Calendar.DAY_OF_WEEK minus one: 0 for Sunday through 6 for Saturday.
     */
    public Integer getDayOfWeekNum()
    {
    	GregorianCalendar c = new GregorianCalendar();
    	c.setTime(time);
    	return c.get(Calendar.DAY_OF_WEEK) - 1; 
    }
    
    /**
     * True only from 15 to 31 May, in any year.
     */
    public boolean inGlobalsPeriod()
    {
    	GregorianCalendar c = new GregorianCalendar();
    	c.setTime(time);
    	if(c.get(Calendar.MONTH) != Calendar.MAY)
    	{
    		return false;
    	}
    	return c.get(Calendar.DATE) > 14;
    }
    
    // Information passed to us as strings is a much harder format to
    // deal with, we have a lot of variants to attempt.
    private static SimpleDateFormat impfmt1 =
 		new SimpleDateFormat("yyyy-MM-dd hh:mm");
    private static SimpleDateFormat impfmt2 =
    	new SimpleDateFormat("yyyy-MM-dd hh:mm a");
    private static SimpleDateFormat impfmt3 =
		new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
    private static SimpleDateFormat impfmt4 =
		new SimpleDateFormat("hh:mm:ss a");
    private static SimpleDateFormat impfmt5 =
		new SimpleDateFormat("hh:mm");
    private static SimpleDateFormat impfmt6 =
		new SimpleDateFormat("hhmm");
 
    /**
     * Tries the import formats from most to least specific. The order matters because
     * SimpleDateFormat.parse stops at the end of its pattern and ignores any remaining text:
     * "2019-05-16 03:15 PM" would match yyyy-MM-dd hh:mm and lose the PM if that format came
     * first. Returns null when no format matches or when dayNum is below 1.
     */
    public static Time parseForImport(int dayNum, String s)
    {
    	Date time = null;
    	Time t = null;
    	
    	try
    	{
    		time = Time.impfmt3.parse(s);
        	t = new Time(time);
    	}
    	catch(ParseException e1)
    	{
	    	try
	    	{
	    		time = Time.impfmt2.parse(s);
	        	t = new Time(time);
	    	}
	    	catch(ParseException e2)
	    	{
		    	try
		    	{
		    		time = Time.impfmt1.parse(s);
		        	t = new Time(time);
		    	}
		    	catch(ParseException e3)
		    	{
			    	try
			    	{
			    		time = Time.impfmt4.parse(s);
			        	t = new Time(time);
			    	}
			    	catch(ParseException e4)
			    	{
				    	try
				    	{
				    		// Text ending in am or pm has its spaces removed and is read with
				    		// h:mma, so "3:15 pm" becomes "3:15pm"; other text is tried as hh:mm.
				    		time = s.matches("(?i).*[ap]m\\s*") ?
				    			Time.ufmt4.parse(s.replaceAll("\\s", "")) : Time.impfmt5.parse(s);
				        	t = new Time(time);
				    	}
				    	catch(ParseException e5)
				    	{
					    	try
					    	{
					    		time = Time.impfmt6.parse(s);
					        	t = new Time(time);
					    	}
					    	catch(ParseException e6)
					    	{
					    		// No format matched.
					    		return null;
					    	}
				    	}
			    	}
		    	}
	    	}
    	}
    	// normalize may move the hour by twelve relative to Master's start and end hours; after
    	// that, the date is replaced by event day dayNum.
    	t.normalize();
    	try
    	{
    		t.setDateFromNum(dayNum);
    	}
    	catch(Exception e99)
    	{
    		// Invalid day number.
    		return null;
    	}
    	return t;
    }
    
    // Input formats, could be wrong...
    
    private static SimpleDateFormat ufmt1 =
    	new SimpleDateFormat("h:mm a");
    private static SimpleDateFormat ufmt2 =
    	new SimpleDateFormat("hmm a");
    private static SimpleDateFormat ufmt3 =
    	new SimpleDateFormat("hhmm a");
    private static SimpleDateFormat ufmt4 =
    	new SimpleDateFormat("h:mma");
    private static SimpleDateFormat ufmt5 =
    	new SimpleDateFormat("hmma");
    private static SimpleDateFormat ufmt6 =
    	new SimpleDateFormat("hhmma");
    private static SimpleDateFormat ufmt7 =
    	new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat ufmt8 =
    	new SimpleDateFormat("HHmm");

    /**
     * Normalize unspecified time (no am/pm) may be interpreted as
     * needing 12 hours added if it appears before the start time in
     * the day.
     * @param s the text entered by the user
     * @param shouldNormalize whether a time without am/pm is normalized
     * @return the parsed time, or null if it could not be parsed
     */
    public static Time parseUserInput(String s, boolean shouldNormalize)
    {
    	Date time = null;
    	Time t = null;
    	
    	// A lone a or p after the digits gets an m appended so the am/pm patterns below can match:
    	// "930 p" becomes "930 pm" and "9:30p" becomes "9:30pm".
    	if(s.matches("^\\d{3,4} [aApP]$"))
    	{
    		s = s + "m";
    	}
    	if(s.matches("^\\d{3,4}[aApP]$"))
    	{
    		s = s + "m";
    	}
    	if(s.matches("^\\d{1,2}:\\d{2} [aApP]$"))
    	{
    		s = s + "m";
    	}
    	if(s.matches("^\\d{1,2}:\\d{2}[aApP]$"))
    	{
    		s = s + "m";
    	}
    	// Any result from a format with an am/pm marker is returned as it is; only the 24-hour
    	// fallbacks further down are normalized.
    	try
    	{
    		time = Time.ufmt1.parse(s);
        	t = new Time(time);
        	return t;
    	}
    	catch(ParseException e1)
    	{ 
    		// On error, try the next format.
    		if(s.matches("^\\d{3} [aApP][mM]$"))
    		{
		    	try
		    	{
		    		time = Time.ufmt2.parse(s);
		        	t = new Time(time);
		        	return t;
		    	}
		    	catch(ParseException e2)
		    	{
		    		// On error, try the next format.
		    	}
    		}
    		else
    		{
		    	try
		    	{
		    		time = Time.ufmt3.parse(s);
		        	t = new Time(time);
		        	return t;
		    	}
		    	catch(ParseException e2)
		    	{
		    		// On error, try the next format.
		    	}
    		}
	    	try
	    	{
	    		time = Time.ufmt4.parse(s);
	        	t = new Time(time);
	        	return t;
	    	}
	    	catch(ParseException e2)
	    	{
	    		// The same three-digit versus four-digit split applies to the forms without a
	    		// space, e.g. "930pm" versus "1130pm".
	    		if(s.matches("^\\d{3}[aApP][mM]$"))
	    		{
			    	try
			    	{
			    		time = Time.ufmt5.parse(s);
			        	t = new Time(time);
			        	return t;
			    	}
			    	catch(ParseException e3)
			    	{
			    		// On error, try the next format.
			    	}
	    		}
	    		else
	    		{
			    	try
			    	{
			    		time = Time.ufmt6.parse(s);
			        	t = new Time(time);
			        	return t;
			    	}
			    	catch(ParseException e3)
			    	{
			    		// On error, try the next format.
			    	}
	    		}
	    		// This is reached only while time is still null, since every earlier success
	    		// returns; a failure here leaves it null for the digits-only fallback.
	    		try
		    	{
		    		time = Time.ufmt7.parse(s);
		    	}
		    	catch(ParseException e4)
		    	{
		    		// On error, try the next format.
		    	}
	    		if(time == null)
	    		{
	    			// Anything other than one to four digits is rejected. The rest is zero-padded
	    			// and read as 24-hour HHmm: "930" is 09:30 and "5" is 00:05.
	    			if(!s.matches("^\\d{1,4}$"))
	    			{
	    				return null;
	    			}
	    			s = pad(s, 4); 
	    			try
			    	{
			    		time = Time.ufmt8.parse(s);
			    	}
			    	catch(ParseException e5)
			    	{
			    		return null;
			    	}
	    		}
	    		t = new Time(time);
	        	if(shouldNormalize)
	        	{
	        		t.normalize();
	        	}
	        	return t;
	    	}
    	}
    }
    
    private static SimpleDateFormat nfmt =
		new SimpleDateFormat("H");
    
    /**
     * Reads the hour (0 to 23) of this time and of Master's start and end times. A morning hour
     * before the start hour gets 12 added, e.g. with a start of 8, 01:30 becomes 13:30. An
     * afternoon hour after the end hour loses 12, e.g. with an end of 18, 20:00 becomes 08:00.
     * Hour 12 and hours inside the range are left alone.
     */
    public final void normalize()
    {
    	String fmt = nfmt.format(time);
    	String sfmt = nfmt.format(Master.getStartTime().time);
    	String efmt = nfmt.format(Master.getEndTime().time);
    	int hour = 0;
    	int shour = 0;
    	int ehour = 0;
    	try
    	{
    		hour = Integer.parseInt(fmt);
    		shour = Integer.parseInt(sfmt);
    		ehour = Integer.parseInt(efmt);
    	}
    	catch(Exception e)
    	{
    		return;
    	}
    	GregorianCalendar c = new GregorianCalendar();
    	if(hour < 12 && hour < shour)
    	{
    		c.setTime(this.time);
    		c.add(Calendar.HOUR, 12);
    		this.time = c.getTime();
    	}
    	else if(hour > 12 && hour > ehour)
    	{
    		c.setTime(this.time);
    		c.add(Calendar.HOUR, -12);
    		this.time = c.getTime();
    	}
    }

    // For initializations in unit testing for prior functionality.
    public static void reinit()
    {
        shortDisplay = true;
    }
        
    /**
     * Sets the start date to now and builds the current HHmm time on event days 0 to 8, printing
     * each result or the exception; setDateFromNum rejects day 0.
     */
    public static void main(String[] args)
    {
        String date;

        Time t = now();
        Master.setStartDate(t);
        date = t.emit(false);
        System.out.println("Current time is " + date);
        // Test all day numbers from one before the valid start day
        // to one past the valid end day.
        for(int i = 0; i <= 8; i++)
        {
            try
            {
                Time t1 = new Time(i, date);
                System.out.println("Time(" + i + ","
                    + date + ") = " + t1.emit(true));
            }
            catch(Exception e)
            {
                System.out.println("Exception: " + e);
            }
        }
    }
}
