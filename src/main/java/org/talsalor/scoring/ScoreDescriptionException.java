/*
 * Builds a parse-error message that records the file name, and either a line number or a tag, for
 * a score description. The location is copied from ScoreDescription's static fname and lineno at
 * construction, so create it while that parse position is current.
 */
package org.talsalor.scoring;

import org.dalvibex.miniXML.Tag;

class ScoreDescriptionException extends Exception
{
  private String fname=null;
  private int lineno=0;
  private String msg=null;
  private Tag tag=null;

  public ScoreDescriptionException(String msg)
  {
    this.fname = ScoreDescription.fname;
    this.lineno = ScoreDescription.lineno;
    this.msg = msg;
    this.tag = null;
  }

  public ScoreDescriptionException(String msg,Tag tag)
  {
    this.fname = ScoreDescription.fname;
    // A lineno of -1 makes toString leave out the line and show the tag name instead.
    this.lineno = -1;
    this.msg = msg;
    this.tag = tag;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("File: ");
    buf.append(fname);

    if (lineno != -1)
    {
      buf.append(" Line: ");
      buf.append(String.valueOf(lineno));
    }

    if (tag != null)
    {
      buf.append(" Tag: <");
      buf.append(tag.getTag());
      buf.append(">");
    }

    buf.append(": ");
    buf.append(msg);
    
    return buf.toString();
  }
}
