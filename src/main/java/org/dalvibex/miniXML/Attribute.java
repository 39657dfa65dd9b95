/*
 * Holds one XML attribute as a name and a value, checks both each time they are set, and renders
 * them as name="value" text. The constructor runs setName before setValue, so a bad name is
 * reported before the value is looked at. Both setters throw XMLException when the XMLUtils checks
 * fail. A small main builds an attribute from the command-line arguments and prints it.
 */
package org.dalvibex.miniXML;

public final class Attribute
{
  private String name = null;
  private String value = null;
  //----------------------------------------------------------------------------
  // Public Constants
  //----------------------------------------------------------------------------
  public static final Attribute NONE = null;


  //============================================================================
  /**
   * Constructor
   *
   */
  public Attribute (String name, String value) throws XMLException
  {
    setName(name);
    setValue(value);
  }


  //----------------------------------------------------------------------------
  // Set methods
  //----------------------------------------------------------------------------
  public final void setName(String attr) throws XMLException
  {
    // The field is assigned only after validation passes, so a rejected name leaves the previous
    // one in place.
    if (!XMLUtils.isValidName(attr)) {
		throw new XMLException("Invalid attribute name: " + attr);
    }
    name = attr;
  }


  public final void setValue(String val) throws XMLException
  {
    // Null is rejected before the UTF-8 check, and as with setName the stored value changes only
    // when both checks pass.
    if (val == null) {
            throw new XMLException("Attribute value may not be null");
    }
    if (!XMLUtils.isValidUTF8(val)) {
	    throw new XMLException("Attribute value is not UTF-8");
    }
    
    value = val;
  }


  //----------------------------------------------------------------------------
  // Get methods
  //----------------------------------------------------------------------------
  public final String getName()
  {
    return(name);
  }


  public final String getValue()
  {
    return(value);
  }


  //----------------------------------------------------------------------------
  // Other methods
  //----------------------------------------------------------------------------
  @Override
  public final String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(name);
    buf.append('=');
    if (value != null) {
      // The value is passed through XMLUtils.addEntities and the result is wrapped in double
      // quotes, while the name is written as stored.
      StringBuffer vBuf = XMLUtils.addEntities(value);
			buf.append('"');
			buf.append(vBuf);
			buf.append('"');
    } else {
    	buf.append("\"yes\"");
    }
    return(buf.toString());
  }

  /**
   * Exits with status 0 after printing the attribute. It exits with 1 after printing the usage
   * line for any count other than one or two arguments, or after printing the exception when
   * construction fails.
   */
  public static void main(String[] args)
  {
    Attribute attr = null;

    try {
      switch(args.length) {
        case(1) :
          attr = new Attribute(args[0], null);
          break;
        case(2) :
          attr = new Attribute(args[0], args[1]);
          break;
        default :
          System.out.println("Usage:  java Attribute name value");
          System.exit(1);
      }
      System.out.println(attr.toString());
      System.exit(0);
    }
    catch (Exception e) {
      System.out.println("Exception: " + e);
      System.exit(1);
    }
  }
  //============================================================================
  /**
  * AttributeException Class
  *
  */
  class AttributeException extends XMLException
  {
    public AttributeException(String msg)
    {
      super(msg);
    }
  }
}
