/*
 * Base class for leaf filters that hold no members: simplify returns the filter itself, and format
 * indents toString by two spaces per level.
 */
package org.dalvibex.filter;

import org.dalvibex.text.StringUtils;

public abstract class SimpleFilter implements TableFilter
{
  public abstract boolean matches(Object toCheck);

  public TableFilter simplify()
  {
    return this;
  }

  /**
   * Returns true when both are null and false when only one is; otherwise it compares the
   * simplified forms, first by class and then by equals.
   */
  public static boolean filtersEqual(TableFilter f1, TableFilter f2)
  {
    if ((f1 == null) && (f2 == null))
      return true;

    if ((f1 == null) || (f2 == null))
      return false;

    f1 = f1.simplify();
    f2 = f2.simplify();

    if (!f1.getClass().equals(f2.getClass()))
      return false;

    return f1.equals(f2);
  }

  public String id()
  {
    return getClass().getName().replaceAll(".*\\.", "");
  }

  public abstract String toString();

  public String format(int level)
  {
    return StringUtils.stringRepeat(level * 2, ' ') + toString();
  }
}
