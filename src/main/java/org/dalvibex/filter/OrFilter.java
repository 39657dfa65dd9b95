/*
 * Matches when any member matches. The hasTrue flag is set by addFilter for a TrueFilter or a null
 * member, and it makes matches and simplify return true at once. simplify removes FalseFilter
 * members, simplifies the rest and lets ComplexFilter.simplify collapse zero or one members.
 */
package org.dalvibex.filter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class OrFilter extends ComplexFilter
{
  boolean hasTrue;

  public OrFilter()
  {
    super();
  }

  public OrFilter(TableFilter filter)
  {
    super(filter);
  }

  public OrFilter(TableFilter[] filter)
  {
    super(filter);
  }

  public OrFilter(Collection filter)
  {
    super(filter);
  }

  public void addFilter(TableFilter filter)
  {
    filterSet.add(filter);

    // A null member is counted as always true.
    if ((filter == null) || (filter instanceof TrueFilter))
      hasTrue = true;
  }

  public boolean matches(Object toCheck)
  {
    if (hasTrue)
      return true;

    Iterator iter = filterSet.iterator();

    while (iter.hasNext())
    {
      TableFilter filter = (TableFilter)iter.next();

      if (filter.matches(toCheck))
        return true;
    }

    return false;
  }

  public TableFilter simplify()
  {
    if (hasTrue)
      return TrueFilter.getInstance();

    Iterator iter = filterSet.iterator();
    HashSet simplified = new HashSet();

    while (iter.hasNext())
    {
      TableFilter filter = (TableFilter)iter.next();

      // Example: Or{FalseFilter, X} drops the FalseFilter and returns X.simplify().
      if (filter instanceof TrueFilter)
        return TrueFilter.getInstance();
      else if (filter instanceof FalseFilter)
        iter.remove();
      else
        simplified.add(filter.simplify());
    }

    filterSet = simplified;

    return super.simplify();
  }

}
