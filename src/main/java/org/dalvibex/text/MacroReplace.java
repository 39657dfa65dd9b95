package org.dalvibex.text;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Obtain a String, then parse out various macros and replace them
 * with their values.
 **/
public class MacroReplace {

  private Map hash=null;
  private AbstractList alist=null;
  private String unknownValue="";
  private boolean synced = false;
  private boolean raiseIfUnknown = false;

  /** the macro which starts a parsable section */
  public static final String MACRO_START = "${";
  /** the macro which ends a parsable section */
  public static final String MACRO_END = "}";
  private static final int start_length = MACRO_START.length();
  private static final int end_length   = MACRO_END.length();

  /**
   * Create with a default Hashtable (synced) or HashMap (not synced)
   */
  public MacroReplace(boolean synced, String unknown) {
    if (synced) {
      setHash(new Hashtable());
    } else {
      setHash(new HashMap());
    }
    setUnknown(unknown);
  }

  /**
   * Create with a default Hashtable (synced) or HashMap (not synced).
   * Exception if unknown, when raiseIfUnknown is set
   */
  public MacroReplace(boolean synced, boolean raiseIfUnknown) {
    this(synced, (String)null);
    setUnknown((String)null);
    // setUnknown resets raiseIfUnknown to false, so the flag must be assigned after it, here and
    // in the Map constructor.
    this.raiseIfUnknown = raiseIfUnknown;
  }

  /**
   * Create with a default Hashtable (synced) or HashMap (not synced)
   */
  public MacroReplace(boolean synced) {
    this(synced, (String)null);
  }

  /**
   * Map given to be used for storage of macros; must be Hashtable or HashMap
   */
  public MacroReplace(Map hash, String unknown) {
    setHash(hash);
    setUnknown(unknown);
  }

  /**
   * Map given to be used for storage of macros; must be Hashtable or HashMap
   */
  public MacroReplace(Map hash, boolean raiseIfUnknown) {
    setHash(hash);
    setUnknown((String)null);
    this.raiseIfUnknown = raiseIfUnknown;
  }

  /**
   * Map given to be used for storage of macros; must be Hashtable or HashMap
   */
  public MacroReplace(Map hash) {
    this(hash, (String)null);
  }


  /**
   * set the underlying hash storage;  either a Hashtable (synced) or a
   * HashMap (unsynced)
   */
  public final void setHash(Map hashmap) {
    // The map type fixes synced, which makes parseString build a Vector or an ArrayList; any other
    // Map is rejected with an Error.
    if (hashmap instanceof Hashtable) {
      synced = true;
    } else if (hashmap instanceof HashMap) {
      synced = false;
    } else {
      throw new Error("MacroReplace must be created with Hashtable or HashMap");
    }
    this.hash = hashmap;
  }

  /**
   * set the string used when an unknown value happens; null means an
   * empty string.  Setting this turns off any current raiseIfUnknown
   */
  public final void setUnknown(String unknown) {
    if (unknown == null) {
      this.unknownValue = "";
    } else {
      this.unknownValue = unknown;
    }
    raiseIfUnknown = false;
  }

  /**
   * add a macro and the replacement value
   */
  public final void addMacro(String macroName, String value) {
    hash.put(macroName, value);
  }

  /**
   * @return the value for a macro
   */
  public final String getMacroValue(String macroName) throws Exception {
    String ret = (String) hash.get(macroName);
    // A name mapped to null counts as unknown.
    if (ret == null) {
      if (raiseIfUnknown) {
	// throw exception
	throw new UnknownMacro(macroName);
      }
      ret = unknownValue;
    }
    return ret;
  }

  /**
   * remove all macros and their values
   */
  public final void clearMacros() {
    hash.clear();
  }

  /**
   * get the raiseIfUnknown boolean value
   */
  public final boolean getRaiseIfUnknown() {
    return raiseIfUnknown;
  }

  /**
   * set the raiseIfUnknown boolean value
   */
  public final void setRaiseIfUnknown(boolean v) {
    raiseIfUnknown = v;
  }


  /**
   * Parse a String, extracting out macros.
   **/
  public void parseString(String toParse) throws ParseException {
    int pos;
    String str = toParse;
    if (synced) {
      alist = new Vector();
    } else {
      alist = new ArrayList();
    }
    // Splits the input into literal Strings and Macro tokens in order, so "a${X}b" gives "a",
    // Macro X, "b"; an empty input gives an empty list.
    while (str.length() > 0) {
      if (str.startsWith(MACRO_START)) {
	// The first end after the start closes the macro, so "${a${b}" names "a${b" and "${}" names
	// the empty string.
	pos = str.indexOf(MACRO_END);
	if (pos < 0) {
	  throw new ParseException("Macro start without end in string");
	}
	alist.add(new Macro(str.substring(start_length, pos)));
	str = str.substring(pos+end_length);
      } else {
	pos =str.indexOf(MACRO_START);
	if (pos < 0) {
	  alist.add(str);
	  return;
	} else {
	  alist.add(str.substring(0,pos));
	  // str now starts with MACRO_START, so the next pass takes the macro branch.
	  str = str.substring(pos);
	}
      }
    }
  }

  private static String lastMacro = "";
  private static ArrayList macroList = new ArrayList();

  /**
   * Extract out the set of macros sent
   */
  public static ArrayList extractMacros(String str2Parse) throws ParseException {
    // return the cached list when the string matches lastMacro
    if (str2Parse.equals(lastMacro)) {
      return macroList;
    }
    // Same scan as parseString, but keeps only macro names and drops the literal text.
    int pos;
    String str = str2Parse;
    ParseException exc =
      new ParseException("Macro start without end in string");
    macroList = new ArrayList();
    while (str.length() > 0) {
      if (str.startsWith(MACRO_START)) {
	pos = str.indexOf(MACRO_END);
	if (pos < 0) {
	  throw exc;
	}
	macroList.add(str.substring(start_length, pos));
	str = str.substring(pos+end_length);
      } else {
	pos =str.indexOf(MACRO_START);
	if (pos < 0) {
	  return macroList;
	} else {
	  str = str.substring(pos);
	}
      }
    }
    return macroList;
  }

  /**
   * Parse a string and return with values replaced
   */
  public synchronized String replaceMacros(String toParse) throws Exception {
    parseString(toParse);
    StringBuffer buf = new StringBuffer();
    Iterator iter = alist.iterator();
    Object obj;

    while (iter.hasNext()) {
      obj = iter.next();
      if (obj instanceof String) {
	buf.append((String)obj);
      } else if (obj instanceof Macro) {
	buf.append(getMacroValue(obj.toString()));
      } else {
	throw new Error("Unexpected:  Invalid token class: "+obj.getClass());
      }
    }

    return buf.toString();
  }

  /**
   * Any failure, an unterminated macro or an unknown one while raising, yields null.
   */
  public String replaceMacrosNoError(String toParse) {
    try {
      return replaceMacros(toParse);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Wraps a name so replaceMacros can tell macro tokens from literal Strings in alist.
   */
  class Macro {

    private String macro = null;

    public Macro(String macroName) {
      macro = macroName;
    }

    public String toString() {
      return macro;
    }

  }

  /**
   * test
   */
  public static void main(String av[]) {
    MacroReplace mac = new MacroReplace(false); // not synced
    mac.addMacro("HOME","/home/sampleuser");
    mac.addMacro("USER","sampleuser");
    mac.addMacro("favoriteColor", "red");
    // ${UNKNOWN} prints as nothing, the default unknown value.
    String parse = "My home is ${HOME} and my name is ${USER} and my favorite color is ${favoriteColor} and don't know about ${UNKNOWN} things";
    try {
      System.out.println("Parsed: |"+
		         mac.replaceMacros(parse)
		         +"|");
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.exit(0);
  }


}
