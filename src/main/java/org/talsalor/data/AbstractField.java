/*
 * Describes a named, titled field that carries a horizontal alignment, a value class and a sort
 * direction. Each constructor funnels into the five-argument one, which rejects a value class that
 * is not Comparable and a null name or title. Identity rests on the name alone: equals and
 * hashCode ignore the title, alignment, type and direction. clone and cloneList give shallow
 * copies, so a caller can change the sort direction on a copy without touching the original.
 */
package org.talsalor.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbstractField implements Cloneable
{
  protected String name;
  protected String title;
  protected int alignment;
  protected Class dataType;
  protected boolean ascending;

  protected AbstractField(String name,
                          String title,
                          int alignment,
                          Class dataType,
                          boolean ascending)
  {
    this.name = name;
    this.title = title;
    this.alignment = alignment;
    this.dataType = dataType;
    this.ascending = ascending;
    // The Comparable check runs before the null checks, so dataType must also be non-null.
    if (!Comparable.class.isAssignableFrom(dataType))
      throw new RuntimeException("Class of "+name+" ("+dataType+") is not Comparable");
    if (name == null) {
      throw new RuntimeException("Null name found for "+title);
    }
    if (title == null){
      throw new RuntimeException("Null title found for "+name);
    }
  }

  protected AbstractField(String name,
                          String title,
                          int alignment,
                          Class dataType)
  {
    this(name, title, alignment, dataType, true);
  }

  protected AbstractField(String title, int alignment, Class dataType)
  {
    // Derives the name from the title, so "Team #1 Score" becomes "team1score".
    this(titleToName(title), title, alignment, dataType, true);
  }

  public Object clone()
  {
    try {
      // Object.clone copies fields shallowly, so the copy shares its name, title and dataType
      // references with the original.
      AbstractField af = (AbstractField)super.clone();
      return af;
    }
    catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  protected final static String titleToName(String title)
  {
    // Drops every character outside ASCII letters and digits, then lowercases. A title with none
    // of these characters yields an empty name.
    return title.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
  }

  public boolean equals(Object o)
  {
    if (o == null || !(o instanceof AbstractField))
      return false;
    return name.equals(((AbstractField)o).name);
  }

  public int hashCode()
  {
    return name.hashCode();
  }

  public String getName()
  {
    return name;
  }

  public String getTitle()
  {
    return title;
  }

  public int getHorizontalAlignment()
  {
    return alignment;
  }

  public Class getDataType()
  {
    return dataType;
  }

  public boolean isAscending()
  {
    return ascending;
  }

  public void setAscending(boolean ascending)
  {
    this.ascending = ascending;
  }

  public String toString()
  {
    return title;
  }

  public static List cloneList(List list)
  {
    List newList = new ArrayList();
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      // Every element must be an AbstractField, or the cast throws ClassCastException.
      AbstractField af = (AbstractField)iter.next();
      newList.add(af.clone());
    }
    return newList;
  }
}
