package org.dalvibex.util;

import java.io.File;
import java.util.HashMap;

/**
 * SysUtils contains a couple of routines
 * for dealing with the system: Launching
 * a browser and determining the system
 * type.
 */
public class SysUtils {
    
    /** Map with tokens, etc for determinging how to call browser on differen systems. */
    public static HashMap map = new HashMap();    
    // determine system type
    public static boolean sysIsUnix = "\n".equals(System.getProperty("line.separator"));
    /**
     * Mac OS X also reports "\n" here, so sysIsUnix and sysIsMac can both be true. launchBrowser
     * therefore tests sysIsMac before sysIsUnix.
     */
    public static boolean sysIsWindows = "\r\n".equals(System.getProperty("line.separator"));
    public static boolean sysIsMac = OSXSupport.isMacOSX();

    //Unix browser commands
    public static String mozillaRemote = "mozilla -raise -remote OpenURL(file://[-URL-],new-window)";
    public static String mozillaCommand = "mozilla file://[-URL-]";

    // Mac browser command

    public static String[] macDefaultBrowser = {"open", "[-URL-]"};
    
    //Windows browser commands
    public static String windowsDefaultBrowser = "rundll32 url.dll,FileProtocolHandler [-URL-]";

    /**
     * System is windows?
    **/
    public static boolean systemIsWindows() {
        return sysIsWindows;
    }

    /**
     * System is unix?
    **/
    public static boolean systemIsUnix() {
        return sysIsUnix;
    }

    /**
     * Launch browser for page pointed to by <b>file</b>.
     *
     * @param file  A file containing html
    **/
    public static void launchBrowser(File file) {
        // The shared static map keeps the path under the token key "[-URL-]" and is overwritten on
        // each call.
        map.put("[-URL-]", file.getAbsolutePath());
        String cmd = null;
        Process p = null;
        try {
            if (sysIsWindows) {
                cmd = replaceTokens(windowsDefaultBrowser, map);
                p = Runtime.getRuntime().exec(cmd);
            }
            else if (sysIsMac) {
	           
                 // Each array element gets its tokens replaced separately, so the path stays a
                 // single argument even if it contains spaces.
                 String[] args = new String[macDefaultBrowser.length];
                 int i;
                 for(i=0;i<macDefaultBrowser.length;i++){
                 	args[i] = replaceTokens(macDefaultBrowser[i], map);
                 }
                 p = Runtime.getRuntime().exec(args);
               	
             
            }
            else if (sysIsUnix) {
                // First ask a running mozilla to open a new window. waitFor blocks until that
                // command exits, and a nonzero status falls back to starting a new mozilla.
                cmd = replaceTokens(mozillaRemote, map);
                p = Runtime.getRuntime().exec(cmd);
                int exitCode = p.waitFor();
                if (exitCode != 0) {
                    cmd = replaceTokens(mozillaCommand, map);
                    p = Runtime.getRuntime().exec(cmd);
                }
            }
            else
                throw new Error("Unknown system type!");
        } catch (Exception x) {
            // Only Exception is caught, so the Error for an unknown system type reaches the
            // caller.
            System.err.println("Browser launch: " + x);
        }
    }


    /**
     *  Replace tokens (code specified with "[-" and "-]") such as "[-user.dir-]" with VALUES.
     *  @param line    line to replace tokens on.
     *  @return             line with tokens replaced.
    **/
    public static String replaceTokens(String line, HashMap tokens) {
        int pos;
        StringBuffer buf = new StringBuffer(line.length() * 2);

        // Token keys include their delimiters, e.g. "[-URL-]". A token with no entry in the map is
        // dropped, and an unterminated "[-" is copied unchanged. Example: "open [-URL-] [-X-]"
        // with only [-URL-] mapped to /a.html gives "open /a.html ".
        while (line.length() > 0) {
            pos = line.indexOf("[-");
            if (pos == -1) {
                buf.append(line);
                break;
            }
            if (pos > 0) {
                buf.append(line.substring(0,pos));
                line = line.substring(pos);
            }
            pos = line.indexOf("-]");
            if (pos == -1) {
                buf.append(line);
                break;
            }
            String token = line.substring(0,pos+2);
            String repl = (String)tokens.get(token);
            if (repl != null) {
                buf.append(repl);
            }
            line = line.substring(pos+2);
        }
        return buf.toString();
    }



    public static void main(String args[]) {
        System.out.println("Unix:      " + systemIsUnix());
        System.out.println("Windows:   " + systemIsWindows());
        System.out.println("Mac OSX:   " + sysIsMac);
        
        if (args.length > 0) {
            File f = new File(args[0]);
            launchBrowser(f);
        }
        System.exit(0);
    }


}
