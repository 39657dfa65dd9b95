package org.dalvibex.swing;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Use to make sure that only one instance of a program is running
 * on the same computer. 
 */

public class SingleRun {


    /**
     * The lock file created in the directory being guarded.
     */
    public static String TEMP_FILE_NAME = "DI-RULEZ.SYS";


    public static boolean showExitContinueDialog(String title, String message)
	throws Exception {
	Object[] options = { "Exit", "Continue", "Other Tournament" };
	// Option 0 is Exit, 1 Continue, 2 Other Tournament. Exit ends the JVM here. Only Continue
	// returns true. Other Tournament or closing the dialog returns false.
	int rc = JOptionPane.showOptionDialog(new Frame(),
					      message,
					      title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
					      null, options, null);
	if (rc == 0) {
	    System.exit(0);
	}
	return (rc == 1);
    }



    /**
     * Creation is atomic, so only one process can win. The file is removed at normal JVM exit, but
     * it stays behind if the process dies. An "Access is denied" failure counts as success; any
     * other failure counts as already locked.
     */
    protected static boolean createNewFile(File f) {
	try {
	    boolean rc = f.createNewFile();
	    if (rc) {
		f.deleteOnExit();
	    }
	    return rc;
	} catch (Exception e) {
	    if ("Access is denied".equals(e.getMessage())) {
		Utils.showWarningMessage(
					 "You do not have write permission to your tournament\ndirectory. Either fix this problem, or create a new\ntournament in another location.");
		// Pretend we were able to create the file.  Not great.
		// This will allow the user to start DI, fix their
		// ACLs, and then enforce single instance works.
		return true;
	    }
	    return false;
	}
    }


    /**
     * Delete any file that was created here.
     */
    public static void deleteFile(String dirname) {
	try {
	    File dir = new File(dirname);
	    // The error is reported, but the delete is still tried.
	    if (!dir.isDirectory()) {
		Utils.errorMessage("Program Logic Error:  "+dirname+" is not a directory.");
	    }
	    
	    File f = new File(dir, TEMP_FILE_NAME);
	    f.delete();
	} catch (Exception e) {
	    // ignore
	}
    }


    public static boolean enforceSingleInstance(String dirname, String title1, String msg1, String title2, String msg2) {
	return enforceSingleInstance(dirname, title1, msg1, title2, msg2, false, null);
    }

    /**
     * Enforce a single copy of this program is running on the machine.
     * It does this by first looking in the directory passed for
     * a known temporary file, and if not, then create it.  If it finds
     * the temporary file, then pop up messages and let the user exit
     * the program, continue, or choose another tournament.
     *
     * @return false if single instance not established
     */
    public static boolean enforceSingleInstance(String dirname,
						String title1, String msg1,
						String title2, String msg2,
						Boolean checkin, String name) {
	File dir = new File(dirname);
	debug("Check dir...");
	if (!dir.isDirectory()) {
	    Utils.errorMessage("Program Logic Error:  "+dirname+" is not a directory.");
	}

	debug("Create file name...");
	// checkin must not be null, since it is unboxed here. Each name gets its own lock file.
	String filename = checkin ?
	    "CI_"+name+"_RULEZ.SYS" : TEMP_FILE_NAME;
	File tempFile = new File(dir, filename);

	debug("Enforcing single instance...");
	try {
	    debug("CreateNewFile");
	    if (!createNewFile(tempFile)) {
		debug("Already exists...");
		//Ouch. Already exists.
		if (!showExitContinueDialog(title1, msg1)) 
		    return false;
		if (title2 != null) {
		    if (!showExitContinueDialog(title2, msg2))
			return false;
		}
		debug("Deleted file");
		// After the user confirms, this run takes over the lock by deleting and recreating the
		// file.
		tempFile.delete();
		debug("Creating again.");
		if (!createNewFile(tempFile)) {
		    // this should never happen
		    Utils.errorMessage("Internal SingleRun problem.  Please restart.");
		}
	    }
	} catch (Exception e) {
	    Catcher.getInstance().showDialogAndExit(e);
	}
	debug("Done.");
	// Returns true even if the recreation failed.
	return true;
    }

    // Debug output is switched off
    private static void debug(String msg) {
    }

    public static void main(String[] args) {
	try {
	    showExitContinueDialog(
				   "pat9's dialog", "You should see an Exit (default) and Continue option.");

	    enforceSingleInstance(".", "Whoops!",
				  "Another program is running here.",
				  "Omigod!",
				  "You are really asking for it!");
	    showExitContinueDialog(
				   "SingleRun", "Waiting for you to do something...");
	    System.exit(0);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
