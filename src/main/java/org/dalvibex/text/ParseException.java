package org.dalvibex.text;

/**
 * An Exception that arises from attempting to parse a string.
 **/

public class ParseException extends Exception {

  String message=null;

  /**
   * Create an exception with the given message
   **/
  public ParseException(String msg) {
    super();
    // The message is kept here rather than passed to super; getMessage returns it prefixed with
    // "ParseException: ".
    this.message = msg;
  }

  /**
   * Provide a short description
   * @return a String representation of the Exception
   **/
  public String toString() {
    StringBuffer buf = new StringBuffer("ParseException: ");
    buf.append(message);
    return buf.toString();
  }

  /**
   * implement to add message
   */
  public String getMessage() {
    return toString();
  }

}
