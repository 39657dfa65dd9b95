package org.dalvibex.swing;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A class to get and retrieve window information in a table 
 * from a persistant file.
 */
public class WindowInfo {
    
    private String name;
    private Rectangle location;
    /**
     * Null means toString writes no "|" part.
     */
    private String extendedInfo = null; // in case no extended info is to be passed

    // extended info has a separate string from the main raw string
    // and anything after this string is pretty much what extended info is
    private static final String EXTENDED_DELIMITER = "|";

    /**
     * Shared by all instances and keyed by normalized name.
     */
    private static Map<String, WindowInfo> map = new HashMap<String, WindowInfo>();
    private static String mapCode = null;

    /**
     * Generate a non-functional WindowInfo object. Useful when
     * we know the name we're initializing something to.
     */
    public WindowInfo() {
        this ("", new Rectangle());
    }

    /**
     * The pattern is a regular expression matched at the start of each key, so "main" removes
     * "main" and "main/editor". Keys are lowercase; the pattern is not normalized. Removing
     * through the iterator avoids a ConcurrentModificationException.
     */
    public static void removeWindowInfoForPattern(String pattern) {
        Iterator<String> it = map.keySet().iterator();
        String myPat = pattern + ".*$";
        while(it.hasNext()) {
            String key = it.next();
            if(key.matches(myPat)) {
                it.remove();
            }
        }
    }

    public WindowInfo(String name, Rectangle location) {
        this.name = normalizeName(name);
        this.location = location;
    }

    /**
     * Set some arbitrary string data to associate with this window info
     */
    public void setExtendedInfo(String info) {
        extendedInfo = info;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    /**
     * @return the window name
     */
    public String getName() {
        return name;
    }

    /**
     * Requires a non-null name. "Main Window (2)" becomes "main_window__2_", then
     * "main_window_2_". The result never holds "(" or "|", which keeps toString parseable.
     */
    public static String normalizeName(String name) {
        // convert name to all lowercase, anything other than [a-z0-9/] gets converted to _ (multiple _'s get collapsed to single _)
        String ret = name.toLowerCase();
        ret = ret.replaceAll("[^a-z0-9/]", "_");
        ret = ret.replaceAll("__+", "_");
        return ret;
    }

    public void setName(String name) {
        this.name = normalizeName(name);
    }

    /**
     * @return the window location
     */
    public Rectangle getLocation() {
        return location;
    }

    /**
     * set the window location
     */
    public void setLocation(Rectangle location) {
        this.location = location;
    }
    
    /**
     * @return a minimalistic representation of the persisted window information
     * format: name(x,y,width,height)|extendedInfo
     * And yes, there are no spaces in it.
     */
    public String toString() {
        // Name "main", bounds 10,20,300,200 and extended info "a" give "main(10,20,300,200)|a".
        StringBuffer buf = new StringBuffer();
        buf.append(name);
        buf.append('(');
        buf.append(String.valueOf(location.x));
        buf.append(',');
        buf.append(String.valueOf(location.y));
        buf.append(',');
        buf.append(String.valueOf(location.width));
        buf.append(',');
        buf.append(String.valueOf(location.height));
        buf.append(')');
        if(extendedInfo != null) {
            buf.append(EXTENDED_DELIMITER);
            buf.append(extendedInfo);
        }
        return buf.toString();
    }

    
    /**
     * Takes a representation of a persisted window, and creates a real window information object.
     * 
     * @param s the text representation of a persisted windowinfo object
     * @return the <code>WindowInfo</code> object, <code>null</code> if there was an error parsing it.
     */
    public static WindowInfo parse(String s) {
        String extendedInfo = null;

        // Split at the first "|" only, so extended info may itself hold "|". A "|" at index 0 is
        // not split off.
        int pos = s.indexOf(EXTENDED_DELIMITER);
        if(pos > 0) {
            extendedInfo = s.substring(pos+1);
            s = s.substring(0,pos);
        }

        int lparen = s.indexOf('(');
        if(lparen < 0) {
            return null;
        }
        
        String name = s.substring(0,lparen);
        // The first ")" must be the last character, so any trailing text rejects the input.
        int rparen = s.indexOf(')');
        if(rparen != s.length() - 1) {
            return null;
        }
        String rest = s.substring(lparen+1, rparen);
        // split drops trailing empty strings, so "1,2,3," has three parts and is rejected.
        // Negative numbers parse; overflowing ones end in the catch.
        String[] parts = rest.split(",");
        if(parts.length != 4) {
            return null;
        }
        int x, y, width, height;
        try {
            x = Integer.parseInt(parts[0]);
            y = Integer.parseInt(parts[1]);
            width = Integer.parseInt(parts[2]);
            height = Integer.parseInt(parts[3]);
        } catch (Exception e) {
            return null;
        }
        // The constructor normalizes the name, so "Main(0,0,1,1)" is stored as "main".
        WindowInfo wi = new WindowInfo(name, new Rectangle(x,y,width,height));
        if(extendedInfo != null) {
            wi.setExtendedInfo(extendedInfo);
        }
        return wi;
    }
    

    public int hashCode() {
        String code = "WindowInfo:" + this.toString();
        return code.hashCode();
    }

    public boolean equals(Object o) {
        if(o instanceof WindowInfo) {
            WindowInfo wi = (WindowInfo) o;
            // Extended info is not compared.
            return(name.equals(wi.name) && location.equals(wi.location));
        } else {
            return false;
        }
    }

    /**
     * Removes all window info entries
     */
    public static void clearAllEntries() {
        map.clear();
    }

    /**
     * add a window info object to the map
     */
    public static void addEntry(WindowInfo info) {
        // Replaces any entry with the same name. The key is taken now, so a later setName does not
        // rekey it.
        map.put(info.name, info);
    }

    /**
     * create a window info entry for the map
     */
    public static void addEntry(String name, Rectangle location) {
        addEntry(new WindowInfo(name, location));
    }

    /**
     * Add an entry to the map by passing in the persistance format of the input.
     * If the input is not in the persistance format, silently ignore it.
     */
    public static void addEntry(String s) {
        WindowInfo wi = WindowInfo.parse(s);
        if(wi != null) {
            addEntry(wi);
        }
    }

    public static WindowInfo findEntry(String name) {
        // Normalizing the lookup lets "Main Window" find "main_window".
        return map.get(normalizeName(name));
    }


    /**
     * Check the code, clear the map if the code is different. The code
     * should be a string that represents the content of all the components.
     */
    public static void checkCode(String code) {
        // code must not be null. The first call always clears, since mapCode starts as null.
        if (code.equals (mapCode)) return;
        setCode (code);
    }


    /**
     * Set a code for the map. If the code is changed anything in the
     * map will be removed.
     */
    public static void setCode (String code) {
        // Clears even when the code is unchanged.
        clearAllEntries ();
        mapCode = code;
    }

    
    public static void main(String[] args) {
        for(int i = 0; i < args.length; ++i) {
            WindowInfo wi = WindowInfo.parse(args[i]);
            System.out.println(args[i] + "=" + wi);
        }
        System.exit(0);
    }
}
