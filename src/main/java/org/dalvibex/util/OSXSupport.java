package org.dalvibex.util;

import java.io.File;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Tells whether the program runs on Mac OS X, and where that system
 * keeps things.
 */
public class OSXSupport {

    private static final boolean isMac =
        System.getProperty("os.name", "").toLowerCase().startsWith("mac os x");

    private OSXSupport() {
    }

    /**
     * @return true when running on Mac OS X.
     */
    public static boolean isMacOSX() {
        return isMac;
    }

    /**
     * @return true when running on Mac OS X with the Aqua look and feel.
     */
    public static boolean isMacOSXAqua() {
        if (!isMac) {
            return false;
        }
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && "Aqua".equals(laf.getID());
    }

    /**
     * @return the user's Library/Preferences folder on Mac OS X, or null
     *         on other systems.
     */
    public static String getPreferencesDirectory() {
        if (!isMac) {
            return null;
        }
        return System.getProperty("user.home") + File.separator + "Library" + File.separator + "Preferences";
    }

    /* end OSXSupport */
}
