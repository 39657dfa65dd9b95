/*
 * Singleton filter that accepts every object; toString gives only its class name.
 */
package org.dalvibex.filter;

public class TrueFilter extends SimpleFilter
{
  private static TrueFilter instance = null;

  private TrueFilter() {}

  public boolean matches(Object toCheck)
  {
    return true;
  }

  public String toString()
  {
    return id();
  }

  public static TrueFilter getInstance()
  {
    // Creates the single instance on first use.
    if (instance == null)
      instance = new TrueFilter();

    return instance;
  }
}
