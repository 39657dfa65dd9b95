/*
 * Wraps a time of day in a Comparable value with display and sort rules. A string goes through
 * ValueParser.parseTimeNormalized with hour bounds 7 and 19. A null or epoch-zero date means
 * nothing to show and prints as an empty string. Display uses one static format shared by every
 * instance, which setDisplayFormat replaces globally. Ordering compares a 24-hour "HHmmss" string
 * and so ignores the calendar day, although equals compares the full Date.
 */
package org.talsalor.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.dalvibex.util.ValueParser;

public class CTimeCode implements Comparable<CTimeCode>
{
  static java.text.SimpleDateFormat ofmt =
    new java.text.SimpleDateFormat("h:mm a");

  java.util.Date date;
  public final int lowHour = 7;
  public final int highHour = 19;

  private static final Date noDisplayDate = new Date(0L);


  public CTimeCode(String s)
  {
    try {
      date = ValueParser.parseTimeNormalized(s, lowHour, highHour);
    } catch (Exception e) {
      // On failure the message goes to standard output and the current time is used, so a bad
      // string still yields a value, but an arbitrary one.
      System.out.println("Invalid time format (" + s + ")");
      date = new java.util.Date();
    }
  }

  public CTimeCode(long time)
  {
    date = new Date(time);
  }

  public CTimeCode(Date date)
  {
    this.date = date;
  }

  public CTimeCode()
  {
    this.date = null;
  }

  public boolean isNoDisplayDate()
  {
    return isNoDisplayDate(date);
  }

  public static boolean isNoDisplayDate(Date date)
  {
    // Both a missing date and the epoch-zero sentinel count as nothing to display.
    return date == null || noDisplayDate.equals(date);
  }

  public static void setDisplayFormat(String format)
  {
    // Affects every CTimeCode, including ones already created, since toString reads this static
    // field.
    ofmt = new SimpleDateFormat(format);
  }

  public String toString()
  {
    if (date == null)
      return "";

    if (date.equals(noDisplayDate))
      return "";

    return ofmt.format(date);
  }

  public java.util.Date getDate()
  {
    return date;
  }

  public static CTimeCode parse(String s)
  {
    // Null or empty input gives a CTimeCode with a null date. It sorts first, because its sort
    // value is "".
    if (s == null || s.length() == 0)
      return new CTimeCode();
    else
      return new CTimeCode(s);
  }

  public boolean equals(Object o)
  {
    if (o == null)
      return false;
    if (o instanceof CTimeCode)
      return date == null ? ((CTimeCode)o).date == null : date.equals(((CTimeCode)o).date);
    return false;
  }

  public int hashCode()
  {
    return date == null ? 0 : date.hashCode();
  }

  private static SimpleDateFormat cmpformat = new SimpleDateFormat("HHmmss");

  public final String sortValue()
  {
    // For example, 1:05 PM gives "130500", which sorts after "090000" for 9 AM.
    return date == null ? "" : cmpformat.format(date);
  }

  public int compareTo(CTimeCode code)
  {
    return this.sortValue().compareTo(code.sortValue());
  }

  /**
   * Twelve-hour patterns with an AM/PM marker, each with and without a space before the marker.
   */
  private static SimpleDateFormat[] ufmt_a = {
    new java.text.SimpleDateFormat("hh:mm:ss a"),
    new java.text.SimpleDateFormat("hh:mm a"),
    new java.text.SimpleDateFormat("h a"),
    new java.text.SimpleDateFormat("hhmm a"),
    new java.text.SimpleDateFormat("hmm a"),
    new java.text.SimpleDateFormat("hh:mm:ssa"),
    new java.text.SimpleDateFormat("hh:mma"),
    new java.text.SimpleDateFormat("hha"),
    new java.text.SimpleDateFormat("hhmma"),
    new java.text.SimpleDateFormat("hmma"),
    new java.text.SimpleDateFormat("ha")
  };

  /**
   * Twenty-four-hour patterns with and without separators.
   */
  private static SimpleDateFormat[] ufmt_b = {
    new java.text.SimpleDateFormat("HH:mm:ss"),
    new java.text.SimpleDateFormat("HH:mm"),
    new java.text.SimpleDateFormat("HH"),
    new java.text.SimpleDateFormat("HHmm"),
    new java.text.SimpleDateFormat("Hmm")
  };

  static {
    // Non-lenient parsing rejects out-of-range fields such as hour 25 instead of rolling them
    // over.
    for (int i=0; i < ufmt_a.length; i++)
      ufmt_a[i].setLenient(false);
    for (int i=0; i < ufmt_b.length; i++)
      ufmt_b[i].setLenient(false);
  }

}
