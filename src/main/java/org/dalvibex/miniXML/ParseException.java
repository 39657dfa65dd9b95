/*
 * Carries a parse error message together with the file name and line where it occurred, and
 * formats them in two ways. The text is kept in the msg field, which getMsg, toString and
 * toErrString read.
 */
package org.dalvibex.miniXML;

public class ParseException extends Exception
{
  private String msg = null;
  private String fileName = null;
  /**
   * -1 by default; toString prints no line for negative values.
   */
  private int lineNumber = -1;


  //============================================================================
  /**
   * Constructor
   *
   */
  public ParseException (String msg, String fileName, int lineNumber)
  {
    this.msg = msg;
    this.fileName = fileName;
    this.lineNumber = lineNumber;
  }


  public ParseException (Exception e, String fileName, int lineNumber)
  {
    // The wrapped exception becomes the cause, and its message is copied into msg.
    super(e);
    this.msg = e.getMessage();
    this.fileName = fileName;
    this.lineNumber = lineNumber;
  }


  //----------------------------------------------------------------------------
  // Get and set methods
  //----------------------------------------------------------------------------
  public String getMsg()
  {
    return(msg);
  }


  public void setMsg(String v)
  {
    this.msg = v;
  }


  public String getFileName()
  {
    return(fileName);
  }


  public void setFileName(String v)
  {
    this.fileName = v;
  }


  public int getLineNumber()
  {
    return(lineNumber);
  }


  public void setLineNumber(int v)
  {
    this.lineNumber = v;
  }


  //----------------------------------------------------------------------------
  // Other methods
  //----------------------------------------------------------------------------
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("ParseException: ");
    if (fileName != null) {
      buf.append(fileName);
      buf.append(' ');
    }
    if (lineNumber > 0) {
      buf.append("Line: ");
      buf.append(String.valueOf(lineNumber));
    } else if (lineNumber == 0) {
      buf.append("Line: ");
      buf.append(String.valueOf(lineNumber+1));
    }
    if (fileName != null || lineNumber > 0) {
      buf.append(": ");
    }
    buf.append(msg);
    return(buf.toString());
  }


  /**
   * Formats message as file:line:message.  Ex:  "foo.txt:32:This is an error message"
   *
   */
  public String toErrString()
  {
    StringBuffer buf = new StringBuffer();
    if (fileName != null) {
      buf.append(fileName);
    } else {
      buf.append("stdin");
    }
    buf.append(':');
    // The line is written unchanged, so a missing file and the default line give "stdin:-1:"
    // followed by the message.
    buf.append(String.valueOf(lineNumber));
    buf.append(':');
    buf.append(msg);
    return(buf.toString());
  }
  //============================================================================
}
