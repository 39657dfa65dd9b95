/*
 * Base class for filters built from a set of member filters; each subclass decides in matches how
 * the members combine. The members are kept in a HashSet, so members that are equal collapse into
 * one. Every constructor goes through addFilter, so a subclass override sees each member. equals
 * and hashCode are both derived from toString, which lists the members in HashSet iteration order.
 */
package org.dalvibex.filter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.dalvibex.text.StringUtils;

public abstract class ComplexFilter implements TableFilter
{
  protected Set filterSet = new HashSet();

  public ComplexFilter()
  {
    super();
  }

  public ComplexFilter(TableFilter filter)
  {
    this();
    addFilter(filter);
  }

  public ComplexFilter(TableFilter[] filter)
  {
    this();
    addAll(filter);
  }

  public ComplexFilter(Collection filter)
  {
    this();
    addAll(filter);
  }

  public void addFilter(TableFilter filter)
  {
    filterSet.add(filter);
  }

  public void addAll(TableFilter[] filter)
  {
    // Sends arrays down the collection path so that each element still goes through addFilter.
    addAll(Arrays.asList(filter));
  }

  public void addAll(Collection filter)
  {
    Iterator iter = filter.iterator();

    while (iter.hasNext())
      addFilter((TableFilter)iter.next());

  }

  public int getFilterCount()
  {
    return filterSet.size();
  }

  public abstract boolean matches(Object toCheck);

  public TableFilter simplify()
  {
    // An empty set returns TrueFilter, and a single member is returned in place of this wrapper.
    if (filterSet.isEmpty())
      return TrueFilter.getInstance();

    if (filterSet.size() == 1)
    {
      TableFilter[] tf = (TableFilter[])
                     filterSet.toArray(new TableFilter[1]);
      return tf[0];
    }

    return this;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof ComplexFilter))
      return false;

    // Two filters are equal when their class-name ids and member strings print the same.
    return toString().equals(obj.toString());
  }

  public String id()
  {
    // Strips the package prefix: "org.dalvibex.filter.AndFilter" becomes "AndFilter".
    return getClass().getName().replaceAll(".*\\.", "");
  }

  /**
   * Example at level 1: "  AndFilter <2> {", then each member on its own line at level 2, then "
   * }".
   */
  public String format(int level)
  {
    String lead = StringUtils.stringRepeat(level * 2, ' ');
    StringBuffer buf = new StringBuffer(lead + id() + " <" +
                             filterSet.size() + "> {\n");
    Iterator iter = filterSet.iterator();

    while (iter.hasNext())
    {
      TableFilter filter = (TableFilter)iter.next();
      buf.append(filter.format(level + 1));
      buf.append('\n');
    }

    buf.append(lead);
    buf.append('}');
    return buf.toString();
  }

  public String toString()
  {
    // Example with one TrueFilter member: "AndFilter {  TrueFilter; }".
    StringBuffer buf = new StringBuffer(id() + " { ");
    Iterator iter = filterSet.iterator();

    while (iter.hasNext())
    {
      buf.append(' ');
      buf.append(iter.next().toString());
      buf.append(';');
    }

    buf.append(" }");
    return buf.toString();
  }

  public int hashCode()
  {
    return toString().hashCode();
  }

}
