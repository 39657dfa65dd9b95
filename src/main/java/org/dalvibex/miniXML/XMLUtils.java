/*
 * Static helpers for XML name checking, escaping and unescaping the five predefined entities, and
 * debug tracing switched by the xml.debug system property, which is read once when the class
 * loads. newLine is the platform line separator that both serializers use.
 */
package org.dalvibex.miniXML;

public class XMLUtils {
  public final static boolean DEBUG= false;

  public final static String newLine= System.getProperty("line.separator");

  public static boolean XML_DEBUG;

  static {
    String s= System.getProperty("xml.debug");
    // Accepts yes, y, t, true or 1 in any case; an unset or other value leaves debugging off. The
    // field is not final, so code can still change it later.
    XML_DEBUG= (s != null) &&
        (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y") ||
            s.equalsIgnoreCase("t") || s.equalsIgnoreCase("true") || s
            .equalsIgnoreCase("1"));
  }

  /**
   * Throws so that isValidName can stop at the first bad character and turn that into false.
   * Character.isLetter also accepts non-ASCII letters.
   */
  private final static void checkNameStart(char c) throws Exception {
    if (!Character.isLetter(c) && c != '_' && c != ':')
      throw new Exception("Character " + c + " is not valid name start");
  }

  private final static void checkNameChar(char c) throws Exception {
    if (!Character.isLetterOrDigit(c) && c != '-' && c != '_' && c != ':' &&
        c != '.')
      throw new Exception("Character " + c + " is not valid name character");
  }

  /**
   * Returns true if the string is a valid name against the XML std. Valid names
   * start with a letter, underscore or colon, followed by zero or more
   * alphanumerics, -, :, ., _
   */
  public final static boolean isValidName(String s) {
    // Empty names are invalid. "a-1" passes, but "-a" fails because '-' is allowed only after the
    // first character.
    int i, len= s.length();
    if (len == 0)
      return false;
    try {
      checkNameStart(s.charAt(0));
      for (i= 1; i < len; i++)
        checkNameChar(s.charAt(i));
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  private final static void xmlDebug(String s) {
    if (XML_DEBUG) {
      System.err.println(s);
    }
  }

  /** The check is disabled; always returns true. */
  public static boolean isValidUTF8(String s) {
    xmlDebug("Testing: " + s);
    xmlDebug("non-UTF-8 test disabled.");
    return true;
  }

  public final static boolean isValidUTF8Char(char c) {
    // True only for code points 0 to 127.
    boolean rc= (c <= 127);
    xmlDebug("Char: '" + c + "' (" + (int)c + ") =" + rc);
    return rc;
  }

  /**
   * Convert the special characters to entities.
   */
  public static StringBuffer addEntities(String str) {
    // Capacity is only a starting size, and the buffer grows when needed. "a<b" becomes "a&lt;b".
    StringBuffer buf= new StringBuffer(str.length() * 2);
    int i, len= str.length();
    for (i= 0; i < len; i++) {
      char c= str.charAt(i);
      switch (c) {
        case '&':
          buf.append("&amp;");
          break;
        case '<':
          buf.append("&lt;");
          break;
        case '>':
          buf.append("&gt;");
          break;
        case '"':
          buf.append("&quot;");
          break;
        case '\'':
          buf.append("&apos;");
          break;
        default:
          buf.append(c);
          break;
      }
    }

    return buf;
  }

  /**
   * Replace the entities back to normal characters
   */
  public static String parseEntities(String str) throws XMLException {
    int i;
    StringBuffer buf= new StringBuffer(str.length());

    // A raw < or > anywhere rejects the whole string before any decoding happens.
    if (str.indexOf('<') != -1)
      throw new XMLException("Character < found in attribute value or data");
    if (str.indexOf('>') != -1)
      throw new XMLException("Character > found in attribute value or data");

    // Each pass copies the text before the next '&', decodes the entity found there into buf and
    // continues with the rest of the text. Decoded characters go into buf, not back into str, so
    // "&amp;lt;" becomes "&lt;", not "<". An unknown entity such as "&nbsp;" throws.
    while ((i= str.indexOf('&'))!=-1) {
      if (i > 0) {
        buf.append(str.substring(0, i));
        str= str.substring(i);
      }

      if (str.startsWith("&amp;")) {
        buf.append('&');
        str= str.substring(5);
      } else if (str.startsWith("&lt;")) {
        buf.append('<');
        str= str.substring(4);
      } else if (str.startsWith("&gt;")) {
        buf.append('>');
        str= str.substring(4);
      } else if (str.startsWith("&apos;")) {
        buf.append('\'');
        str= str.substring(6);
      } else if (str.startsWith("&quot;")) {
        buf.append('"');
        str= str.substring(6);
      } else
        throw new XMLException("Unexpected entity: " + str);
    }

    // Appends whatever text follows the last entity.
    if (str.length() > 0)
      buf.append(str);
    return buf.toString();
  }
}
