/*
 * Holds two named flags and renders them as one label. The label is "Both", the first name, the
 * second name or an empty string, depending on which flags are set.
 */
package org.talsalor.data;

public class CQuad implements Comparable
{
  boolean aValue;
  boolean bValue;
  String aName;
  String bName;

  public CQuad()
  {
    // Construction always needs the flags, so calling the no-argument constructor fails with an
    // Error.
    throw new Error("Don't call CQuad()");
  }

  public CQuad(String aName, boolean aValue, String bName, boolean bValue)
  {
    this.aValue = aValue;
    this.aName = aName;
    this.bValue = bValue;
    this.bName = bName;
  }

  public CQuad(boolean aValue, boolean bValue)
  {
    this("TC", aValue, "IC", bValue);
  }

  public static final String NONE = "";
  public static final String BOTH = "Both";

  public String toString()
  {
    if (aValue) {
      if (bValue)
        return BOTH;
      return aName;
    } else {
      if (bValue)
        return bName;
      return NONE;
    }
  }

  public boolean equals(Object o)
  {
    if (o.getClass() == this.getClass()) {
      CQuad q = (CQuad)o;
      return q.aValue == this.aValue &&
        q.bValue == this.bValue &&
        q.aName.equals(this.aName) &&
        q.bName.equals(this.bName);
    }
    return false;
  }

  private final String valueString()
  {
    // Each name comes before its flag, so ordering groups by aName first. For equal names, "false"
    // sorts before "true" as text.
    return this.aName + "%%" + this.aValue + "%%%%" + this.bName + "%%" + this.bValue;
  }

  public int compareTo(Object o)
  {
    // The argument must be a CQuad, or the cast throws ClassCastException.
    CQuad q = (CQuad)o;
    return this.valueString().compareTo(q.valueString());
  }
}
