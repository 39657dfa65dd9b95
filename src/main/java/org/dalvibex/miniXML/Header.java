/*
 * Represents either a <?...?> header or an XML comment, chosen by an integer type, and renders it
 * with the matching delimiters. setType accepts only TYPE_XML_HEADER or TYPE_XML_COMMENT and
 * throws Error for anything else. The constructor and both factory methods go through setType, so
 * each of them produces one of those two kinds.
 */
package org.dalvibex.miniXML;

public class Header
{
  private int type = 0;
  private String contents = null;

  //----------------------------------------------------------------------------
  // Public Constants
  //----------------------------------------------------------------------------
  public static final int TYPE_XML_HEADER  = 0;
  public static final int TYPE_XML_COMMENT = 1;

  /**
   * A single shared instance, and the class has setters, so calling them on DEFAULT_HEADER changes
   * it for every caller that uses it.
   */
  public static final Header DEFAULT_HEADER = new Header(Header.TYPE_XML_HEADER, "xml version=\"1.0\" encoding=\"utf-8\"");

  //----------------------------------------------------------------------------
  // Constants
  //----------------------------------------------------------------------------
  public final String[] TYPES = {
    "XML_HEADER",
    "XML_COMMENT"
  };

  //============================================================================
  /**
   * Constructor
   *
   */
  public Header (int type, String contents)
  {
    setType(type);
    this.contents = contents;
  }


  //============================================================================
  // Public methods
  //============================================================================
  public int getType()
  {
    return(type);
  }


  public String getContents()
  {
    return(contents);
  }


  public void setType(int v)
  {
  	switch (v) {
  		case TYPE_XML_HEADER:
  		case TYPE_XML_COMMENT:
  			type = v;
			break;
  		default:
  			throw new Error("Invalid type (" + v + ") given to Header");
		}
  }


  public void setContents(String v)
  {
    this.contents = v;
  }


  @Override
  public String toString()
  {
	  // Contents must be non-null here, since its length sizes the buffer. For example
	  // DEFAULT_HEADER renders as <?xml version="1.0" encoding="utf-8"?> and createComment("note")
	  // renders as <!-- note -->.
	  StringBuffer buf = new StringBuffer(contents.length() + 20);

	  switch(type) {
	    case(TYPE_XML_HEADER):
	      buf.append("<?");
	      buf.append(contents);
	      buf.append("?>");
	  	  break;
	    case(TYPE_XML_COMMENT):
	      buf.append("<!-- ");
	      buf.append(contents);
	      buf.append(" -->");
	  	  break;
		default:
  			throw new Error("Invalid type (" + type + ") in Header");
	  }
	  return(buf.toString());
  }


  public String myName()
  {
    // Indexes TYPES by the type constant, so the array order must stay aligned with the values 0
    // and 1.
    return(TYPES[type]);
  }


  public static Header createComment(String comment)
  {
    return(new Header(TYPE_XML_COMMENT, comment));
  }


  public static Header createHeader(String header)
  {
    return(new Header(TYPE_XML_HEADER, header));
  }

  //============================================================================
}
