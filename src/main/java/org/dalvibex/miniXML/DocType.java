/*
 * Holds one piece of text passed to the constructor unchanged and unchecked; getData and toString
 * both return that same string, including null if null was given.
 */
package org.dalvibex.miniXML;

public class DocType
{
  private String buf = null;


  //============================================================================
  /**
   * Constructor
   *
   */
  public DocType (String buf)
  {
    this.buf = buf;
  }


  //----------------------------------------------------------------------------
  // Get methods
  //----------------------------------------------------------------------------
  public String getData()
  {
    return(buf);
  }


  //----------------------------------------------------------------------------
  // Other methods
  //----------------------------------------------------------------------------
  @Override
  public String toString()
  {
    return(buf);
  }
}
