/*
 * Singleton filter that rejects every object; toString gives only its class name.
 */
package org.dalvibex.filter;

public class FalseFilter extends SimpleFilter
{
  private static FalseFilter instance = null;

  private FalseFilter() {}

  public boolean matches(Object toCheck)
  {
    return false;
  }

  public String toString()
  {
    return id();
  }

  public static FalseFilter getInstance()
  {
    // Creates the single instance on first use.
    if (instance == null)
      instance = new FalseFilter();

    return instance;
  }
}
