/*
 * Matches only when every member filter matches, and skips null members. The hasFalse flag is set
 * when addFilter receives a FalseFilter, so that matches and simplify can give up at once.
 * simplify drops TrueFilter members, simplifies the rest and passes the result to
 * ComplexFilter.simplify, which collapses zero or one members.
 */
package org.dalvibex.filter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class AndFilter extends ComplexFilter
{
  boolean hasFalse = false;

  public AndFilter()
  {
    super();
  }

  public AndFilter(TableFilter filter)
  {
    super(filter);
  }

  public AndFilter(TableFilter[] filter)
  {
    super(filter);
  }

  public AndFilter(Collection filter)
  {
    super(filter);
  }

  public void addFilter(TableFilter filter)
  {
    // Nulls are not stored.
    if (filter != null)
      filterSet.add(filter);

    if (filter instanceof FalseFilter)
      hasFalse = true;
  }

  public boolean matches(Object toCheck)
  {
    if (hasFalse)
      return false;

    Iterator iter = filterSet.iterator();

    while (iter.hasNext())
    {
      TableFilter filter = (TableFilter)iter.next();

      if (filter == null)
        continue;

      if (!filter.matches(toCheck))
        return false;
    }

    return true;
  }

  /**
   * This replaces filterSet, so it changes this filter as well as returning a result. Example:
   * And{TrueFilter, X} becomes {X.simplify()}, and with one member left the call returns that
   * member.
   */
  public TableFilter simplify()
  {
    if (hasFalse)
      return FalseFilter.getInstance();

    Iterator iter = filterSet.iterator();
    HashSet simplified = new HashSet();

    while (iter.hasNext())
    {
      TableFilter filter = (TableFilter)iter.next();

      if (filter instanceof TrueFilter)
        iter.remove();
      else if (filter instanceof FalseFilter)
        return FalseFilter.getInstance();
      else
        simplified.add(filter.simplify());
    }

    filterSet = simplified;

    return super.simplify();
  }

}
