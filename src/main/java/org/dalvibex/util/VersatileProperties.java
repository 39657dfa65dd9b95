package org.dalvibex.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.dalvibex.props.PropertyException;
import org.dalvibex.swing.FontList;
import org.dalvibex.swing.Utils;

/**
 * Properties holder combining user properties with defaults.
 **/

public class VersatileProperties 
{
    /** The current properties. */
    private Properties props = null;

    /** The properties loaded from "defs", our defaults. */
    private Properties defs = null;

    /** Our legal placeholders. */
    private HashSet dummyP = null;

    /** The name of the defaults file for properties. */
    private String defsName = null;

    /** The name of the properties file relative to the properties directory. */
    private String propsName = null;

    /** Some default values if the properties don't specify. */		
    private static final long      DefaultLong      = 0; 
	/**
	 * These apply only when neither the user properties nor the defaults define the name. The
	 * object defaults are null, so those getters then return null.
	 */
	private static final int       DefaultInteger   = 0;
	private static final short     DefaultShort     = 0;
	private static final boolean   DefaultBoolean   = false;
	private static final float     DefaultFloat     = (float)0.0;
	private static final double    DefaultDouble    = 0.0;
	private static final Dimension DefaultDimension = null;
    private static final Font      DefaultFont  = null;
    private static final Point     DefaultPoint     = null;


    /**
     * Location for properties.  This is determined by some smart code below
     * and takes into account many system configurations.
     **/
    private static String propsDirectory;

    /** System property for the directory. */
    private static final String DIPREFS_DIR = "diprefs.dir";

    /** Placeholder string for dummy entries in the properties file. */
    private static final String DUMMY_VALUE; 

    static {
        // A defaults entry with exactly this value declares a legal key with no default.
        // removeDummyProperties moves such keys out of defs into dummyP.
        DUMMY_VALUE = "%% DUMMY_PROPERTY_PLACEHOLDER %%";
    }

    /**
     *  Determine where to read and write preferences to:
     *  1. Check the diprefs.dir system property (exit if it is set but unusable)
     *  2. Check OSXSupport.getPreferencesDirectory()
     *  3. Check user.home
     *  4. Check user.dir
     *  5. Look for the current directory
     *  6. Appropriately warn the user.
     */ 

     static {
        // This runs once at class initialisation, so an exit for a bad diprefs.dir happens on
        // first use of the class. Locations are tried in order and the first usable one is kept.
        String s = null;

        // Only an explicitly set diprefs.dir is fatal when unusable. Every later candidate failing
        // just moves on to the next one.
        s = tryProperty(DIPREFS_DIR, true);
	    if (s == null)
	    {
		    String name = OSXSupport.getPreferencesDirectory();
		    if (name != null) {
		        s = tryDirectory(null, name, false);
    		}
	    }
	    if (s == null)
	    {
		s = tryProperty("user.home", false);
	    }
	    if (s == null)
	    {
		s = tryProperty("user.dir", false);
	    }
	    if (s == null)
	    {
		s = tryDirectory(null, ".", false);
	    }

	    if (s == null)
	    {
		    Utils.showWarningMessage(
"I can't find a place to save your preferences.  Starting with the\n" +
"program's internal default preferences.  Any changes you make to\n" +
"preferences will be used for this invocation, but will not be saved\n" +
"and will be lost when the program exits.");		
	    }
	    
	    // When this is null, store() writes nothing, and loadProperties resolves names against the
	    // working directory because new File(null, name) is new File(name).
	    propsDirectory = s;
    }	

     

    /**
     *  Check to see if the DIRECTORY (named property) is readable, writable, etc.
     *  @param property property name that holds the value DIRECTORY (or null if no
     *                  property actually)
     *  @param dir      name of directory (file)
     *  @throws PropertyException describing the reason for failure.
    **/
    private static void checkGoodDirectory(String property, String dir)
	throws PropertyException
    {
	// Checks run in this order and the first failure is reported. property may be null when dir
	// did not come from a system property.
	File f = new File(dir);

	if (!f.exists()) {
	    throw new PropertyException(property, dir, "does not exist");
	}
	if (!f.isDirectory()) {
	    throw new PropertyException(property, dir, "is not a directory");
	}
	if (!f.canRead()) {
	    throw new PropertyException(property, dir, "is not readable");
	}
	if (!f.canWrite()) {
	    throw new PropertyException(property, dir, "is not writable");
	}
    }

    /**
     *  Try to return the indicated system property as a directory.
     *  Check to see if the directory pointed to by property is readable, writable, etc.
     *  If ok, return the property value, else return null.
     *  @param property     property to try (eg "user.home")
     *  @param fatalIfBad   if true and property isn't good, then exit the program.
    **/
    private static final String tryProperty(String property, boolean fatalIfBad)
    {
	String dir = System.getProperty(property);

	if (dir == null) {
	    return null;
	}
	return tryDirectory(property, dir, fatalIfBad);
    }

    /**
     *  Try a given directory to determine if it's valid.
     *  @param property     property (maybe null) that was the source of dir
     *  @param dir          directory to try.
     *  @param fatalIfBad   if true and property isn't good, then exit the program.
    **/
    private static final String tryDirectory(String property, 
					     String dir,
					     boolean fatalIfBad)
    {
	try {
	    checkGoodDirectory(property, dir);
	    return dir;
	} catch (PropertyException e) {
	    // fatalIfBad exits with status 1 after the message. Otherwise the failure becomes null, so
	    // the caller tries the next location.
	    if (fatalIfBad) {
		Utils.showFatalMessage(e.toString());
		System.exit(1);
	    }
	    return null;
	}
    }

    /**
     *  Load the indicated properties file from disk or from our JAR.
     *  <p>This routine never returns exception for file not found,
     *  but it does not garuntee that the property file is good either.
     *  <p>A resource name that does not start with "/" gets one prepended.
     *  @param name    name of properties file to load.
     *  @return a new Properties object that includes all properties read or
     *          an empty Properties file is some other failure occurs.
    **/
    private static Properties loadProperties(String name)
    {
	// A file of this name in propsDirectory takes precedence over the class-path resource.
	Properties props = new Properties();
	File file = new File(propsDirectory, name);

	try {
	    if (file.exists())
	    {
		BufferedInputStream ins = 
		    new BufferedInputStream(new FileInputStream(file));
		props.load(ins);
		ins.close();
	    }
	    else
	    {
		// The leading "/" makes the resource name absolute instead of relative to this class's
		// package. A missing resource yields null, and the load then fails into the empty result.
		if (name.charAt(0) != '/')
		 name = "/" + name;
		InputStream ins = VersatileProperties.class.getResourceAsStream(name);
		props.load(ins);
		ins.close();		    
	    }
	} catch (Exception e) {
	    // Failures leave the properties empty.
	}

	return props;
    }
    

    /**
     *  Ensure that the keys in props are all a subset of the keys in defs
     *  or the dummy placeholders.
     *  @throws InvalidPropertiesException listing the extra properties in props.
    **/
    protected void validateProperties()
	throws InvalidPropertiesException
    {
	// dummyP must already be built, so removeDummyProperties has to run before this. All unknown
	// keys are collected before the single exception is thrown.
	Iterator iter = props.keySet().iterator();
	ArrayList list = new ArrayList();
	while (iter.hasNext()) 
	{
	    String prop = (String)iter.next();
	    if (defs.getProperty(prop) == null && ! dummyP.contains(prop))
	    {
		list.add(prop);
	    }
	}
	if (list.size() > 0)
	{
	    String [] p = (String [])list.toArray(new String[list.size()]);
	    throw new InvalidPropertiesException(p);
	}
    }

    /**
     *  Creates a new VersatileProperties.
     *
     *  @param defsName name of default properties
     *  @param propsName name of the user properties file in propsDirectory.
    **/
    public VersatileProperties(String defsName,
               String propsName)
	throws InvalidPropertiesException
    {
	this.defsName           = defsName;
	this.propsName          = propsName;

	// An unknown key in the user file makes construction itself throw InvalidPropertiesException.
	reload();
    }

    private void removeDummyProperties()
    {
	// Removing through the key-set iterator deletes the entry from defs itself. A placeholder key
	// therefore has no default, and getProperty returns null for it unless the user sets it.
	Iterator iter = defs.keySet().iterator();
	dummyP = new HashSet();
	while (iter.hasNext())
	{
	    String key = (String)iter.next();
	    if (defs.get(key).equals(DUMMY_VALUE))
	    {
		iter.remove();
		dummyP.add(key);
	    }
	}
    }

    /**
     *  Reload the properties from files.
    **/
    public void reload()
	throws InvalidPropertiesException
    {
	// Both files are loaded and the placeholders stripped before validation. If validation throws,
	// defs and props already hold the new contents.
	defs = loadProperties(defsName);
	props = loadProperties(propsName);
	removeDummyProperties();
	
	validateProperties();
    }

    
    /**
     *  Checks the prefs file to see if it is valid.  It is if the key
       <b>name</b> in the file has the specified value.  If not, the old prefs
       file is renamed (with .invalid) extension and the Preferences
       are reset to empty.
    
    **/
    public void validatePrefsFile(String name, int requiredValue) {
    	// A value that is not an integer makes parseInteger throw NumberFormatException to the
    	// caller, with no rename or reset.
    	String val = props.getProperty(name);
    	if (val == null || ValueParser.parseInteger(val)!=requiredValue) {
    		File file = new File(propsDirectory, propsName);
    		try {
    			String fileName = file.getCanonicalPath();
    			File newFile = new File(fileName + ".invalid");
    			// For example, prefs.props becomes prefs.props.invalid beside it. A failed rename
    			// is ignored and the reset still happens.
    			FileUtils.renameFile(file,newFile);
    		} catch (Exception e) {
    		}			
    		// Only the user values are cleared and defaults stay. Nothing is written to disk until
    		// store().
    		props = new Properties();
    	}
	} 

    
    /**
     *  Store the properties in the properties file.
     *  This method validates properties before storing.
     *  Nothing is stored if there is no properties directory.
     *
     *  @param header       Header for properties file
    **/
    public void store(String header)
    throws IOException, InvalidPropertiesException
    {

    // With no usable properties directory, changes last only for this run.
    if (propsDirectory ==null)
    return;

	// Validation runs before the file is opened, so an unknown key leaves the existing file
	// unchanged.
	validateProperties();
	File file = new File(propsDirectory, propsName);
	props.store(new FileOutputStream(file), header);
    }

     /**
      * Return the user's setting for a property (from properties)
      * if set, else the default value (from defs) if any.
      * If the user and defaults are both unset, then return null.
      * @param name property to get
      * @return value for name or default.
     **/
      public final String getProperty(String name)
       {
         // A user value wins over the default whenever the key is present in props.
         String val = props.getProperty(name);
     if (val == null)
        {
       	val = defs.getProperty(name);
        }
      	return val;
       }
    	
    
       /**
        * Return property converted to a long (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a long, else DefaultLong.
       **/
        public final long getLongProperty(String name)
        {
    	return getLongProperty(name, DefaultLong);
        }	
        
        public long getLongProperty(String name, long def)
        {
    	// A set but unparseable value throws NumberFormatException instead of returning def. The
    	// other numeric getters behave the same way.
    	String val = getProperty(name);
    	return val == null ? def
    			   : ValueParser.parseLong(val);
        }
        
       /**
        * Return property converted to a integer (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a integer, else DefaultInteger.
       **/
        public final int getIntegerProperty(String name)
        {
    	return getIntegerProperty(name, DefaultInteger);
        }	
        
        public int getIntegerProperty(String name, int def)
        {
    	String val = getProperty(name);
    	return val == null ? def
    			   : ValueParser.parseInteger(val);
        }	
        
        
       /**
        * Return property converted to a short (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a short, else DefaultShort.
       **/
        public final short getShortProperty(String name)
        {
    	return getShortProperty(name, DefaultShort);
        }	
        
        public short getShortProperty(String name, short def)
        {
    	String val = getProperty(name);
    	return val == null ? def
    			   : ValueParser.parseShort(val);
        }
        
       /**
        * Return property converted to a boolean (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a boolean, else DefaultBoolean
       **/
        public final boolean getBooleanProperty(String name)
        {
    	return getBooleanProperty(name, DefaultBoolean);
        }	
        
        public boolean getBooleanProperty(String name, boolean def)
        {
    	// Any set value other than "true", in any case, gives false, not def.
    	String val = getProperty(name);
    	return val == null ? def
    			   : ValueParser.parseBoolean(val);
        }
        
       /**
        * Return property converted to a float (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a float, else DefaultFloat.
       **/
        public final float getFloatProperty(String name)
        {
    	return getFloatProperty(name, DefaultFloat);
        }	
        
        public float getFloatProperty(String name, float def)
        {
    	String val = getProperty(name);
    	return val == null ? def
    			   : ValueParser.parseFloat(val);
        }
        
       /**
        * Return property converted to a double (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a double, else DefaultDouble
       **/
        public final double getDoubleProperty(String name)
        {
    	return getDoubleProperty(name, DefaultDouble);
        }	
        
        public double getDoubleProperty(String name, double def)
        {
    	String val = getProperty(name);
    	return val == null ? def
    			   : ValueParser.parseDouble(val);
        }
        
       /**
        * Return property converted to a Dimension (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a Dimension DefaultDimension
       **/
        public Dimension getDimensionProperty(String name)
        {
    	return getDimensionProperty(name, DefaultDimension);
        }	
        
        public Dimension getDimensionProperty(String name, Dimension def)
        {
    	String val = getProperty(name);
    	// A malformed value returns null, not def. The Point getter behaves the same.
    	return val == null ? def
    			   : toDimension(val);
        }
        
       /**
        * Return property converted to a Font (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a Font DefaultFont
       **/
        public Font getFontProperty(String name)
        {
    	return getFontProperty(name, DefaultFont);
        }	
        
        public Font getFontProperty(String name, Font def)
        {
    	String val = getProperty(name);
    	return val == null ? def
    			   : toFont(val);
        }	
        
       /**
        * Return property converted to a Point (from properties).
        *
        * @param name  Name of property to get
        * @return      Value of PROP cast to a Point DefaultPoint
       **/
        public Point getPointProperty(String name)
            {
        	return getPointProperty(name, DefaultPoint);
            }	
            
            public Point getPointProperty(String name, Point def)
            {
        	String val = getProperty(name);
        	return val == null ? def
        			   : toPoint(val);
            }
            
            public Color getColorProperty(String name, Color def)
            {
                String val = getProperty(name);
		// def is returned only when the property is unset.
		Color color = def;
		if (val != null)
		{
		    color = ColorParser.parse(val);
		}
        	return color;
            }

       /** Set a value into the user's properties.
        *  @param name name of property
        *  @param value value to assign to property
	* If defs defines a default for name and value
	* .equals(defs.getProperty(name))
	* then name is removed from props to
	* unset the property.  This is to prevent values
	* that are actually the default value in user prefs.
       **/ 
	public final void setProperty(String name, String value)
	{
	    // A value equal to the default removes the user entry, so the user file holds only
	    // differences. A null value throws NullPointerException either way. A name in neither defs
	    // nor dummyP is accepted here, but store() will then throw.
	    String def = defs.getProperty(name);
	    if (def != null && value.equals(def))
	    {
		props.remove(name);
	    }
	    else
	    {
		props.setProperty(name, value);
	    }
	}

        public final void setProperty(String name, long value)
	{
	    setProperty(name, ValueParser.format(value));
	}
 
        public final void setProperty(String name, int value)
	{
	    setProperty(name, ValueParser.format(value));
	}

        public final void setProperty(String name, short value)
	{
	    setProperty(name, ValueParser.format(value));
	}
 
        public final void setProperty(String name, boolean value)
	{
	    setProperty(name, ValueParser.format(value));
	}

        public final void setProperty(String name, float value)
	{
	    setProperty(name, ValueParser.format(value));
	}
            
        public final void setProperty(String name, double value)
	{
	    setProperty(name, ValueParser.format(value));
	}

        public final void setProperty(String name, Dimension value)
	{
	    // Only nonnegative sizes round-trip, because parseXCommaY accepts digits only. For
	    // example, Dimension(-1,5) is stored as "-1,5" and reads back as null.
	    setProperty(name, format(value));
	}

        public final void setProperty(String name, Point value)
	{
	    setProperty(name, format(value));
	}

        public final void setProperty(String name, Font value)
	{
	    setProperty(name, format(value));
	}
        
        public final void setProperty(String name, Color value)
	{
	    setProperty(name, ColorParser.format(value));
	}

      
    /**
    Parse val in format "DIGITS,DIGITS" to a two-element array, else null
    Format must look like #,# anything else returns null, for example, 1 3-23
    **/
    private static final int[] parseXCommaY(String val) {
	// Accepts only digits with exactly one comma that is not at either end. "640,480" gives
	// {640,480}, while "1,", ",1", "1 3" and "-2,3" give null. A digit run too long for an int
	// throws NumberFormatException.
	int len = val.length();
	int comma_pos = -1;

	for(int ind=0; ind<len; ind++) {
	    char c = val.charAt(ind);
	    if (! Character.isDigit(c)) {
		if (c!=',' || comma_pos != -1) {
	    	return null;
	    	}
	    	comma_pos = ind;	//There is only one ,
	    }
	}
	// comma_pos of -1 means no comma and 0 means a leading comma; both are rejected here.
	if (comma_pos <= 0 || comma_pos == len-1) {	//ex. 1, or ,1 or no comma
	return null;
	}
	int[] ret = new int[2];
	
	val.substring(0,comma_pos-1);
	
	
	
	ret[0] = ValueParser.parseInteger(val.substring(0, comma_pos));
	ret[1] = ValueParser.parseInteger(val.substring(comma_pos+1));
	
	return ret;
    }
        /**
     *  Convert String to Dimension.
     *
     *  <p>The format of the string is WIDTH + "," + HEIGHT
     *
     *  @param val      string to convert.
     *  @return         the dimension.
    **/
    public static final Dimension toDimension(String val) {
	int [] parts = parseXCommaY(val);
	return parts == null ? null : new Dimension(parts[0], parts[1]);
    }

    public static final String format(Dimension d)
    {
	StringBuffer buf = new StringBuffer(20);
	buf.append(d.width);
	buf.append(',');
	buf.append(d.height);
	return buf.toString();
    }

    public static final Point toPoint(String val) {
	int [] parts = parseXCommaY(val);
	return parts == null ? null : new Point(parts[0], parts[1]);
    }

    public static final String format(Point p)
    {
	StringBuffer buf = new StringBuffer(20);
	buf.append(p.x);
	buf.append(',');
	buf.append(p.y);
	return buf.toString();
    }

    public static final Font toFont(String val)
    {
	return FontList.stringToFont(val);
    }

    public static final String format(Font f)
    {
	return FontList.fontToString(f);
    }
    
    /**
     * Returns null when no usable properties directory was found.
     */
    public static String getPropertyDirectory() {
    	return propsDirectory;
    }
     
}
