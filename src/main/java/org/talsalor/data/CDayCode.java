/*
 * Represents the seven weekdays plus a blank NODISPLAY entry as fixed instances with codes 0 to 7.
 * A static map is filled once at class load. parse uses it to find an instance from its short
 * name, its long name or its code as text, matched without regard to case. parseDate formats a
 * date as a day abbreviation and passes that to parse. Equality, hashing and ordering use only the
 * numeric code, so Sunday sorts first and NODISPLAY last.
 */
package org.talsalor.data;

public class CDayCode implements Comparable<CDayCode>
{
  int code;
  String shortName;
  String longName;
  boolean noDisplay;


  private CDayCode(int code, String shortName, String longName)
  {
    this.code = code;
    this.shortName = shortName;
    this.longName = longName;
  }

  public static final CDayCode SUNDAY = new CDayCode(0,"Sun", "Sunday");
  public static final CDayCode MONDAY = new CDayCode(1,"Mon", "Monday");
  public static final CDayCode TUESDAY = new CDayCode(2,"Tue", "Tuesday");
  public static final CDayCode WEDNESDAY = new CDayCode(3,"Wed", "Wednesday");
  public static final CDayCode THURSDAY = new CDayCode(4,"Thu", "Thursday");
  public static final CDayCode FRIDAY = new CDayCode(5,"Fri", "Friday");
  public static final CDayCode SATURDAY = new CDayCode(6,"Sat", "Saturday");
  public static final CDayCode NODISPLAY = new CDayCode(7," ", " ");

  public static final CDayCode [] list = new CDayCode [] {SUNDAY, MONDAY,
                                                          TUESDAY, WEDNESDAY, THURSDAY,
                                                          FRIDAY, SATURDAY, NODISPLAY};
  static java.util.Map<String, CDayCode> myHash = new java.util.HashMap<String, CDayCode>();

  static {
    for (int i=0; i < list.length; i++) {
      // Stores three keys per day: "mon", "monday" and "1" all lead to MONDAY. NODISPLAY is stored
      // under " " and "7".
      myHash.put(list[i].shortName.toLowerCase(), list[i]);
      myHash.put(list[i].longName.toLowerCase(), list[i]);
      myHash.put(String.valueOf(list[i].code), list[i]);
    }
  }


  public static CDayCode parse(String shortName)
  {
    // Map.get returns null for text that matches no key, such as "mo".
    return myHash.get(shortName.toLowerCase());
  }

  static java.text.SimpleDateFormat df = null;

  public static CDayCode parseDate(java.util.Date date)
  {
    if (df == null) {
      // Created on first use and shared by all later calls. "EEE" follows the default locale, so a
      // day is found only where that locale produces the English abbreviations.
      df = new java.text.SimpleDateFormat("EEE");
    }
    return parse(df.format(date));
  }

  public int getCode()
  {
    return code;
  }

  public String getShortName()
  {
    return shortName;
  }

  public String getLongName()
  {
    return longName;
  }

  public boolean equals(Object o)
  {
    if (o instanceof CDayCode)
      return ((CDayCode)o).code == code;
    return false;
  }

  public int hashCode()
  {
    return code;
  }

  public String toString()
  {
    return shortName;
  }

  public int compareTo(CDayCode day)
  {
    // Codes stay within 0 to 7, so the subtraction cannot overflow.
    return code - day.code;
  }
}
