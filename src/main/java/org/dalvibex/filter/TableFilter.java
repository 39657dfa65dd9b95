/*
 * Contract for filters: test an object, reduce to an equivalent, render indented text.
 */
package org.dalvibex.filter;

public interface TableFilter
{
  public abstract boolean matches(Object toCheck);
  public abstract TableFilter simplify();
  public abstract String format(int level);
}
