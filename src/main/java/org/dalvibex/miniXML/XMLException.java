/*
 * Checked exception for this package that stores its own message, so getXmlMessage and toString
 * show only that text and not the cause's trace.
 */
package org.dalvibex.miniXML;

public class XMLException extends Exception {
  String xmlMessage;

  private XMLException() {}

  public XMLException(String xmlMessage) {
    super(xmlMessage);
    this.xmlMessage= xmlMessage;
  }

  public XMLException(Exception e) {
    super(e);
    xmlMessage= e.getMessage();
  }

  /** Return the message, not the stack trace. */
  public String getXmlMessage() {
    return xmlMessage;
  }
  
  public String toString() {
    return this.getClass().getName() + ": " + xmlMessage;
  }
}
