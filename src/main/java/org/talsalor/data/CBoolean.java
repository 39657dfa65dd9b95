/*
 * Wraps a boolean in a Comparable value. getInstance and parse hand out the two shared constants,
 * TRUE and FALSE. The strings "true" and "false" are collected once into a set that is exposed
 * read-only.
 */
package org.talsalor.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CBoolean implements Comparable<CBoolean>
{
  boolean value;
  Boolean bValue;

  public CBoolean(boolean value)
  {
    // Autoboxing stores the same value in bValue.
    bValue = this.value = value;
  }

  public static final CBoolean TRUE = new CBoolean(true);
  public static final CBoolean FALSE = new CBoolean(false);

  /**
   * TRUE and FALSE are declared above, so they already exist when this array is filled during
   * static initialization.
   */
  public static String [] uniqueValues =new String [] {
    TRUE.toString(), FALSE.toString()
  };

  public static Set<String> uniqueSet = new HashSet<String>();

  static {
    for (String s : uniqueValues) {
      uniqueSet.add(s);
    }
  }

  public static Set<String> getUniqueValues()
  {
    return Collections.unmodifiableSet(uniqueSet);
  }

  public static CBoolean getInstance(boolean value)
  {
    return (value) ? TRUE:FALSE;
  }

  public boolean booleanValue()
  {
    return value;
  }

  public static CBoolean parse(String s)
  {
    // Boolean's string constructor gives true only for "true" in any letter case. Any other text,
    // null included, maps to FALSE.
    return CBoolean.getInstance(new Boolean(s).booleanValue());
  }

  public String toString()
  {
    return String.valueOf(value);
  }

  public boolean equals(Object o)
  {
    if (o instanceof CBoolean)
      return ((CBoolean)o).value == value;
    else
      return false;
  }

  public int compareTo(CBoolean b1)
  {
    // FALSE is less than TRUE
    if (b1.value == this.value)
      return 0;
    // Reached only when the values differ, so a true receiver is the greater one.
    if (value)
      return 1;
    else
      return -1;
  }
}
