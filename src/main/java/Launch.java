/*
 * Checks that a Swing application can start, then starts it. It probes for a usable Swing library,
 * checks the Java version, screen size and CPU architecture, then loads the target class by name
 * and calls its static entry point through reflection. Messages go to standard output or to a
 * modal AWT dialog, depending on the shared guiDialog flag, and most failed checks end the JVM
 * with System.exit. All state is static and shared by every instance, so the class name given to
 * the constructor must be set before launch. Before each launch, pending files in an updates
 * directory can be moved over the working directory; on Mac OS X this is done by a second,
 * privileged process started with -moveUpdatedFiles.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Calendar;

import javax.swing.Timer;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.OSXSupport;

/**
 * This class launches the actual application.  It's used to 
 * insulate the actual launching of the application from common
 * sorts of errors, particularly those that occur as a result of
 * a missing or erroneous version of Swing.  Instead of a crash
 * immediately upon executing a method from Swing, this launching
 * class is able to first determine the presence or absence of a 
 * proper Swing library, and then report any errors in a simpler
 * way.
 *
 */

public class Launch {
	// There's a low-rent way of determining the version of
	// Java based on the version() string.
	
	static private boolean oldTested = false;
	/**
	 * Each Tested flag records that its probe has already run, so the Available value next to it
	 * is cached for the rest of the JVM's life.
	 */
	static private boolean oldSwingAvailable = false;
	static private boolean newTested = false;
	static private boolean newSwingAvailable = false;
	static private String application = null;
	/**
	 * These select which Swing generation checkSwing requires; callers set them before checking.
	 */
	static private boolean newSwing = false;
	static private boolean oldSwing = false;
	/**
	 * When false, displayMessage prints to standard output instead of showing a dialog.
	 */
	static private boolean guiDialog = false;
	static private Toolkit toolkit = Toolkit.getDefaultToolkit();
    /**
     * Created lazily by whichever of displayMessage or getOKCancel runs first, then reused as the
     * owner of every message box; only displayMessage gives it a title.
     */
    static private Frame myFrame = null;
	static private final String GUI_CONSOLE = "org.dalvibex.swing.GUIConsole";
	
	/**
	 * The name goes into a static field, so the most recently constructed Launch decides which
	 * class every instance launches.
	 */
	public Launch(String myApp) {
		application = myApp;
	}
	
	static public boolean isNewSwing() {
		return newSwing;
	}
	static public void setNewSwing(boolean newSwing) {
		Launch.newSwing = newSwing;
	}
	static public boolean isOldSwing() {
		return oldSwing;
	}
	static public void setOldSwing(boolean oldSwing) {
		Launch.oldSwing = oldSwing;
	}
	static public boolean isGuiDialog() {
		return guiDialog;
	}
	static public void setGuiDialog(boolean guiDialog) {
		Launch.guiDialog = guiDialog;
	}
	
	/**
	 * Calling a static method of javax.swing.Timer forces the class to link; if it can't, the JVM
	 * throws NoClassDefFoundError and Swing counts as absent.
	 */
	private static final boolean isNewSwingInstalled() {
		if (!newTested) {
			newTested = true;
			try {
				Timer.getLogTimers();
				newSwingAvailable = true;
			} catch (NoClassDefFoundError e) {
				newSwingAvailable = false;
			}
		}
		return newSwingAvailable;
	}
	private static final boolean isOldSwingInstalled() {
		if (!oldTested) {
			oldTested = true;
			try {				
				// Loaded by name, so this class compiles and links without the old package; a
				// missing class or method ends in the catch and counts as absent.
				Class c = Class.forName("com.sun.java.swing.Timer");
				if (c == null) {
					oldSwingAvailable = false;
					return false;
				}
				Class[] parms = {};
				Method meth = c.getMethod("getLogTimers", parms);
				oldSwingAvailable = meth != null;
			} catch (Exception e) {
				oldSwingAvailable = false;
			}
		}
		return oldSwingAvailable;
	}
	
    /**
     * The main program for the application
     * @param args Command line arguments
     */
    public static void main(String[] args) {
	    // Standalone check: -forcemsg also reports success, which otherwise passes silently.
	    boolean showOK = false;
	    guiDialog = false;
		newSwing = true;
		oldSwing = false;
		// Arguments are read in order, so the later of -oldswing and -newswing wins, and unknown
		// arguments are ignored. For example, "-oldswing -newswing" leaves newSwing true.
		for (int i=0; i<args.length; i++) {
			if (args[i].equals("-nostdout")) {
				guiDialog = true;
			} else if (args[i].equals("-oldswing")) {
				oldSwing = true;
				newSwing = false;
			} else if (args[i].equals("-newswing")) {
				oldSwing = false;
				newSwing = true;
			} else if (args[i].equals("-forcemsg")) {
				showOK = true;
			}
		}				
        checkSwing();
		if (!newSwingAvailable && !oldSwingAvailable) {
			displayMessage("Swing not present; put swingall.jar into your classpath");
			System.exit(1);
		}
	    if (showOK) {
	        displayMessage("Your version of Swing appears correct.");
	    }
		System.exit(0); // Need to kill window, in case it's been viewed
	}
	
	private static void displayMessage(String s) {
		displayMessage(s, "Exit");
	}
	/**
	 * With no application name set, the frame title falls back to a fixed label. The frame stays
	 * hidden and only owns the message box.
	 */
	private static void displayMessage(String s, String buttonLabel) {
		if (!guiDialog) {
			System.out.println(s);
			return;
		}
	    String app = application;
	    if (app == null) {
	        app = "Application";
	    }
	    if (myFrame == null) {
	        myFrame = new Frame(app);
        }
        myFrame.setVisible(false);
	    MsgBox message = new MsgBox(myFrame, "Message", s, buttonLabel, null);
		message.dispose();
	}
    
    /**
     * Makes sure that a valid version of the Swing library is in 
     * the Java classpath.
     */
    public static void checkSwing() {
		String msg;
		// When the required generation is missing, the other one is probed to tell a wrong version
		// apart from no install. For example, if new Swing is required and only old Swing is
		// present, the user gets the "incorrect version" message and the exit status is 1.
		if (newSwing && !isNewSwingInstalled()) {
			if (isOldSwingInstalled()) {
				msg = "You are running an incorrect version of Swing.\nYou need Swing 1.1.1; update your swingall.jar file.";
			} else {
				msg = "You do not have Swing 1.1.1 (swingall.jar) in your CLASSPATH.";
			}
    	    displayMessage(msg);
		    System.exit(1);
		}
		if (oldSwing && !isOldSwingInstalled()) {
			if (isNewSwingInstalled()) {
				msg = "You are running an incorrect version of Swing.\nYou need Swing 1.0.3; update your swingall.jar file.";
			} else {
				msg = "You do not have Swing 1.0.3 (swingall.jar) in your CLASSPATH.";
			}
    	    displayMessage(msg);
		    System.exit(1);
		}
    }
    
    /**
     * Returns the target method's result cast to Boolean; the caller keeps relaunching while it is
     * true.
     */
    public Boolean launch(String[] args, boolean isTournament) {
        String launchMethod = "main";
        Boolean relaunch = false;

		// Ensure that the application name has been supplied;
		// otherwise we've used the wrong launcher.
		if (application == null) {
    	    displayMessage("Null application passed to Launch");
	        System.exit(1);
		}

        checkSwing();
        
	    // Tournament mode calls a static launch(String[]) instead of main. It first brings up the
	    // GUI console through its static getInstance. A console failure is reported but does not
	    // stop the launch.
	    if (isTournament) {
	        launchMethod = "launch";

            try {            
            	// Launch the mini-console
                Class c = Class.forName(GUI_CONSOLE);
				Class[] parms = new Class[0];
                Method meth = c.getMethod("getInstance", parms);
				Object[] argList = new Object[0];
                meth.invoke(null, argList);
			} catch (Throwable e) {
				e.printStackTrace();
				displayMessage("Unable to launch GUI Console:\n" + e.toString() + "\n\nYou may not be able to see\nsome error messages.");
			}
		}

        try {            
            // Now pass control to the real application.
            Class c = Class.forName(application);
			Class[] parms = new Class[1];
			// The parameter type is taken from the runtime class of args, so getMethod looks for a
			// method that takes exactly String[].
			parms[0] = args.getClass();
            Method meth = c.getMethod(launchMethod, parms);
			Object[] argList = new Object[1];
			argList[0] = args;
            // The method is static, so the receiver is null. An exception thrown inside it arrives
            // wrapped in InvocationTargetException and is handled by the generic catch below.
            relaunch = (Boolean) meth.invoke(null, argList);
		} catch (ClassNotFoundException e) {
    	    displayMessage("Class not found:  " + application);
		    System.exit(1);
		} catch (NoSuchMethodException e) {
	    	displayMessage("Method main() not found in " + application +
		      	"\nPlease ensure it is declared:  public static void main(String args[])");
			System.exit(1);
		} catch (Exception e) {
			// Shows the exception in a dialog before the JVM exits.
			org.dalvibex.swing.Catcher.getInstance().showDialog(e);
			System.exit(1);
		}
        return relaunch;
    }

    /**
     * Quotes a path for a single-quoted shell word placed inside an
     * AppleScript string literal.
     */
    private static String quoteForShellScript(String path) {
        // First, each single quote becomes close-quote, escaped quote, reopen, so a'b becomes
        // a'\''b. Then backslashes are doubled and double quotes escaped for the AppleScript
        // string literal, giving a'\\''b. The order matters: the backslash added by the shell step
        // must also be escaped, because AppleScript turns \\ back into \ before the shell sees it.
        String shellSafe = path.replace("'", "'\\''");
        return shellSafe.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void checkForUpdatedFiles() {
    	File updatesDir = null;
        // Mac OS X uses a fixed directory under /tmp; other systems use an updates subdirectory of
        // the working directory.
        if (OSXSupport.isMacOSX()) {
            updatesDir = new File("/tmp/org.nh-di.updates/");
        } else {
        	updatesDir = new File(System.getProperty("user.dir") + "/updates/");
        }
    	File currDir = new File(System.getProperty("user.dir"));
    	File[] updateFiles = updatesDir.listFiles();

    	// listFiles returns null when the directory is missing or is not a directory, so no
    	// directory means no work.
    	if (updateFiles != null && updateFiles.length > 0) {
    	    if (OSXSupport.isMacOSX()) {
    	        // On Mac OS X the updated files are moved by a second copy of
    	        // this program, started through AppleScript with administrator
    	        // privileges.
                try {
                    // This is where Launch was loaded from, either a jar file or a classes
                    // directory. Going through toURI decodes escapes such as %20 in the path.
                    String launchPath = new File(Launch.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                    String quotedPath = quoteForShellScript(launchPath);
                    String cmd = null;
                    // A ".jar" anywhere in the path selects jar mode.
                    if (launchPath.indexOf(".jar") > -1) {
                        cmd = String.format("do shell script \"java -jar '%s' -moveUpdatedFiles\" with administrator privileges", quotedPath);
                    } else {
                    	// Not running from a JAR; look for the class file
                    	// in the launch directory instead.
                        File classFile = new File(launchPath + "/dini.class");
                        if (classFile.exists()) {
                            cmd = String.format("do shell script \"java -classpath '%s' dini -moveUpdatedFiles\" with administrator privileges", quotedPath);
                        } else {
                        	throw new java.lang.Error("Couldn't complete auto-update - no JAR or class file for this application was found.");
                        }
                    }
                    // Passing an array to exec keeps the whole AppleScript as one argument instead
                    // of splitting it on spaces.
                    String[] args = {"osascript", "-e", cmd};
                    Process p = Runtime.getRuntime().exec(args);
                    BufferedReader es = new BufferedReader(new InputStreamReader(p.getErrorStream(), "US-ASCII"));
                    StringBuffer errors = new StringBuffer();
                    String line;
                    try {
                        // The error stream is read to the end before waitFor, so the child can't
                        // block on a full pipe. Lines are joined without separators.
                        while ((line = es.readLine()) != null) {
                            errors.append(line);
                        }
                    } finally {
                        es.close();
                    }
                    int rc = p.waitFor();
                    if (rc != 0) {
                        // A cancelled authentication prompt is recognised only by this text in the
                        // error output.
                        if (errors.indexOf("execution error: User canceled.") > -1)
                        {
                            // User canceled the dialog.
                            Utils.showErrorMessage("Auto-update attempt cancelled.  Will retry on next restart of the application.");
                        }
                        else {
                            Utils.showErrorMessage("An unexpected error occurred during auto-update.  The error was: " + errors.toString());                            
                        }
                    }
                } catch (URISyntaxException e) {
                    // These failures are only printed, and the application still launches with its
                    // current files.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Other systems move the files in this process, with the user's own permissions.
                moveUpdatedFiles();
            }
    	}
    }
    
    public void moveUpdatedFiles() {
    	File updatesDir = null;
        if (OSXSupport.isMacOSX()) {
            updatesDir = new File("/tmp/org.nh-di.updates/");
        } else {
        	updatesDir = new File(System.getProperty("user.dir") + "/updates/");
        }
    	File currDir = new File(System.getProperty("user.dir"));
    	File[] updateFiles = updatesDir.listFiles();
    	
    	if (updateFiles != null && updateFiles.length > 0) {
    		for (File updateFile : updateFiles) {
    			String filename = updateFile.getName();
    			// Files ending in .tmp, in any letter case, are skipped and left in the updates
    			// directory.
    			if (filename.toLowerCase().endsWith(".tmp")) continue;
    			File currFile = new File(currDir, filename);
    			File archivedFile = null;
    			if (currFile.exists()) {
    				// Archive the current file, so the old version
    				// isn't lost.
        			Calendar now = Calendar.getInstance();
    				// Builds a suffix of the form .YYYYMMDD_HHMMSS from local time. Calendar.MONTH
    				// counts from zero, hence the +1.
    				String archivedFilename = String.format("%s/%s.%04d%02d%02d_%02d%02d%02d", currDir, filename, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    				archivedFile = new File(archivedFilename);
    				if (!currFile.renameTo(archivedFile)) {
    					Utils.showErrorMessage("Could not archive " + currFile.getPath() + "; the update of this file was not applied.");
    					continue;
    				}
    			}
    			// If the update can't be moved in, the archived copy is renamed back, so the
    			// working directory keeps a file of that name.
    			if (!updateFile.renameTo(currFile)) {
    				if (archivedFile != null) {
    					archivedFile.renameTo(currFile);
    				}
    				Utils.showErrorMessage("Could not install the updated file " + filename + ".");
    			}
    		}
    	}
    }
    
    /**
     * Returns false instead of throwing on any failure; a newly created file is removed when the
     * JVM exits.
     */
    private boolean createNewFile(File f) {
    	try {
    		boolean rc = f.createNewFile();
    		if (rc)
    			f.deleteOnExit();
    		return rc;
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    /**
     * A screen at least width by height passes silently; for example, 1024x768 passes an 800x600
     * check. Otherwise the user is asked, and choosing Exit ends the JVM with status 5.
     */
    public void enforceMinimumScreenSize(int width, int height) {
        Dimension screen = toolkit.getScreenSize();
        if (screen.width >= width &&
            screen.height >= height) {
            return;
        }
        if (!getOKCancel("Screen Size Warning", 
            "This application runs best on monitors of\nsize " + width + "x" + height +
            ".  Your screen's resolution\nis " + screen.width + "x" + screen.height + 
            ".  Are you sure you wish to continue?", "Continue", "Exit")) {
            System.exit(5);        
        }
    }

    /**
     * Returns MsgBox's getId result, which enforceMinimumScreenSize treats as true for the ok
     * button. Creates the shared frame untitled if displayMessage hasn't created it yet.
     */
    public boolean getOKCancel(String title, String message, String ok, String cancel) {
    	if (myFrame == null) {
	        myFrame = new Frame();
        }
        MsgBox mbox = new MsgBox(myFrame,
            title,
            message,
            ok,
            cancel);
        boolean rc = mbox.getId();
        mbox.dispose();        
        return rc;        
    }
    
    public void checkArch() {
   		String arch = System.getProperty("os.arch");
   		// The os.arch value must match exactly, including case. The message uses a Continue button
   		// and does not exit.
   		if (arch.equals("ppc") || arch.equals("PowerPC")) {
        	displayMessage("It appears that you are using an older PowerPC-based Macintosh computer.\n \nThe scoring program development team believes that few computers\nof this type are being used to run the scoring program. Therefore, we are\nconsidering removing support for them from the program as early as next\nyear.\n \nIf you plan to continue using a PowerPC-based Macintosh computer, please\nsend an email message to maintainers@mail.example, describing your\nneed.", "Continue");
    	}
    }

    public void checkJVM(double version, String desired) {
		// Compares the major version worked out by getVMVersion; a JVM below the minimum gets a
		// message and exit status 1.
		if (getVMVersion() < version) {
	        String jvmVer = System.getProperty("java.vm.version");
	        if (jvmVer == null) {
	            jvmVer = System.getProperty("java.version");
	        }
	        if (jvmVer == null) {
	            jvmVer = "(some unknown version of Java)";
	        }
			displayMessage("You are running an incorrect version of Java.\nYou need " + desired + " or higher.\nYou are running " + jvmVer + ".");
			System.exit(1);
		}
    }
        
	public static double getVMVersion() {
	    return Double.parseDouble(getVMVersionString());
	}
	public static String getVMVersionString() {
		String version = System.getProperty("java.version");
		// "1.8.0_292" keeps three characters, giving "1.8" (1.8 as a number). "17.0.2" is cut at
		// the first dot, giving "17". "21" has no dot and is returned unchanged.
		if (version.startsWith("1.")) {
			version = version.substring(0, 3);
		} else {
			int dot = version.indexOf(".");
			if (dot != -1) {
				version = version.substring(0, dot);
			}
		}
		return version;
	}
}
