/*
 * Holds the application's preferences in one static PropIO store and pushes each setting out to
 * the parts of the program that use it. initialize() builds the store once. Its anonymous subclass
 * sends every value change to preferenceChanged and fills screen- and font-based defaults through
 * calculateSystemDefaults. reload() reads the store, then fixes page setup, the data directory and
 * backup settings, and then runs preferenceChanged for every PrefName so each setting takes
 * effect. The static getters and setters only delegate to the store, and store() writes it to disk
 * without propagating anything.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.dalvibex.calc.Tape;
import org.dalvibex.print.StdPageFormat;
import org.dalvibex.props.PropIO;
import org.dalvibex.swing.FontList;
import org.dalvibex.swing.GUIConsole;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.SwingDefaults;
import org.dalvibex.swing.ToolBarInfo;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.FileUtils;
import org.dalvibex.util.OSXSupport;
import org.talsalor.Version;
import org.talsalor.data.CTimeCode;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.sync.SyncIO;
import org.talsalor.scoring.teamlist.STeamList;

public class Prefs {
    /**
     * The single store behind every static accessor; it stays null until initialize() runs, so
     * calling a getter, setter, store() or reload() earlier throws NullPointerException.
     */
    private static PropIO<PrefName> prop;
    /**
     * Assigned inside the constructor before reload(), because reload() calls
     * localInstance.preferenceChanged for every name while the first instance is still being
     * built.
     */
    private static Prefs localInstance;

    /**
     * Pairs each report output kind with the label that getDisplayName returns.
     */
    public enum ReportType {
        PRINTER("Printer"),
        ASCII("Ascii");

        String name;

        ReportType(String name) {
            this.name = name;
        }

        public String getDisplayName() {
            return name;
        }
    }

    private static final String SAMPLE_DIR = "SampleTournament";

    /**
     * Value written into DATA_DIRECTORY by propertiesReloaded when the store has none.
     */
    private static File dataDirectory = null;

    /**
     * Fallback used when DATA_DIRECTORY names something that is not an existing directory; the
     * static block gives it the same File as dataDirectory.
     */
    private static File defaultDataDirectory = null;

    static {
        StringBuffer b = null;
        // Resolved against the working directory, so the sample folder is first looked for beside
        // the running program.
        File f = new File(SAMPLE_DIR);

        // On OS X, a read-only sample folder is copied to a writable folder under the user's
        // default directory, and that copy is used instead.
        if (OSXSupport.isMacOSX() && f.exists() && f.isDirectory() && !f.canWrite()) {
            // running OS X, ensure the SampleTournament directory has
            // a writable copy under the user's HOME
            File usersHome = FileSystemView.getFileSystemView().getDefaultDirectory();
            if (usersHome.exists() && usersHome.isDirectory() && usersHome.canWrite()) {
                try {
                    File newSampleDir = new File(usersHome.getCanonicalPath() +
                                                 File.separator + "DI Scoring" +
                                                 " " + Version.getVersion() + File.separator +
                                                 SAMPLE_DIR);
                    // Copies only when the target is absent, so an existing copy and any edits in
                    // it are kept; f is redirected even if mkdirs or the copy failed, and the
                    // existence checks below then handle that case.
                    if (!newSampleDir.exists()) {
                        newSampleDir.mkdirs();
                        if (newSampleDir.exists() && newSampleDir.isDirectory() &&
                            newSampleDir.canWrite()) {
                            FileUtils.copyDirectory(f, newSampleDir);
                        }
                    }
                    f = newSampleDir;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The second candidate is SampleTournament under the user's default directory; it is not
        // created here, and the check at 92 decides whether it is used.
        if (!f.exists() || !f.isDirectory()) {
            File docs = FileSystemView.getFileSystemView().getDefaultDirectory();
            if (docs.exists() && docs.isDirectory()) {
                f = new File(docs, SAMPLE_DIR);
            }
        }
        if (f.exists() && f.isDirectory()) {
            try {
                b = new StringBuffer(f.getCanonicalPath());
            } catch (Exception e) {
                //ignore exception
            }
        }
        // Falls back to user.dir, then to "."; with neither a sample folder nor user.dir, the
        // result is "." followed by the separator.
        if (b == null) {
            String s = System.getProperty("user.dir");
            if (s != null) {
                b = new StringBuffer(s);
            }
        }
        if (b == null) {
            b = new StringBuffer(".");
        }
        b.append(File.separator);

        defaultDataDirectory = dataDirectory = new File(b.toString());
    }

    /**
     * While false, ONLY_PRINT_N changes, including those replayed by reload(), do not trigger a
     * save to disk.
     */
    static boolean startupDone = false;

    private Prefs() {
        // The anonymous subclass routes the store's change notifications and default calculation
        // back into this class.
        prop = new PropIO<PrefName>("DefPrefs", "DIPrefs", PrefName.values()) {
            @Override
            public void valueChanged(PrefName name) {
                Prefs.this.preferenceChanged(name);
            };

            @Override
            public void calculateSystemDefaults() {
                Prefs.calculateSystemDefaults();
            };
        };
        localInstance = this;
        reload();
    }

    /**
     * Only the first call builds the store and loads it; later calls do nothing, and reload() is
     * the way to re-read from disk.
     */
    public static synchronized void initialize() {
        if (localInstance == null) {
            localInstance = new Prefs();
        }
    }

    /**
     * Matches featureName as a whole word anywhere in DEBUG_FEATURES. For example, "messageutils
     * foo" matches "foo" but not "fo". featureName becomes part of a regular expression.
     */
    public static boolean hasDebugFeature(String featureName) {
        String s = getStringProperty(PrefName.DEBUG_FEATURES);
        if (s == null) {
            return false;
        }
        return s.matches(".*\\b"+ featureName + "\\b.*$");
    }


    /**
     * Runs for each single change and for every name during reload(), so each branch must also
     * work at startup, before the user touches anything.
     */
    private void preferenceChanged(PrefName name) {
        Tournament t;

        switch(name) {
        case TIME_FORMAT:
            CTimeCode.setDisplayFormat(prop.getStringProperty(name));
            break;
        case LOGGING_ERRORS_TO_DISK:
            GUIConsole.setLoggingErrors(prop.getBooleanProperty(name));
            break;
        case USING_CONSOLE:
            GUIConsole.setUsingConsole(prop.getBooleanProperty(name));
            break;
        case TOOL_BAR_TEXT:
            ToolBarInfo.setShowText(prop.getBooleanProperty(name));
            break;
        case TOOL_BAR_ICONS:
            ToolBarInfo.setShowIcons(prop.getBooleanProperty(name));
            break;
        case TOOL_BAR_TEXT_LOC:
            ToolBarInfo.setTextLocation(prop.getStringProperty(name));
            break;
        case TOOL_BAR_FONT:
            ToolBarInfo.setFont(prop.getFontProperty(name));
            break;
        // Check digits have no stored effect here; an open tournament is only redrawn so that the
        // change shows.
        case TOURNAMENT_CHECK_DIGITS:
            t = Tournament.getInstance();
            if (t != null) {
                t.forceScreenRefresh();
            }
            break;
        case TABLE_HEADER_FONT:
            SwingDefaults.setTableHeaderFont(prop.getFontProperty(name));
            break;
        case TABLE_CELL_FONT:
            SwingDefaults.setTableCellFont(prop.getFontProperty(name));
            break;
        case CALC_TAPE_FONT:
            Tape.setTapeFont(prop.getFontProperty(name));
            break;
        // During reload(), propertiesReloaded has already ensured that this property has a value
        // before this branch runs.
        case DATA_DIRECTORY: {
            File dir = new File(prop.getFileProperty(name));
            if (!dir.exists() || !dir.isDirectory()) {
                // An unusable directory is reported, then replaced with defaultDataDirectory and
                // written back into the store.
                Utils.showWarningMessage("\"" + dir.getAbsolutePath() + "\" does not exist or is not a directory.\n" +
                                         "resetting to the default tournament directory:\n" +
                                         "\"" + defaultDataDirectory.getAbsolutePath() +"\"");
                dir = defaultDataDirectory;
                setProperty(PrefName.DATA_DIRECTORY, dir);
            }

            // The chosen directory is published as a system property and handed to SyncIO so both
            // use the same location.
            System.setProperty("DI.dataDirectory", dir.getAbsolutePath());
            SyncIO.getInstance().reinit(dir);
            break;
        }
        case AUTO_CHECK_SCORES:
            // Only enabling is checked: the check directory must be set and must be an existing
            // directory, otherwise the user is told and the flag is written back as false.
            if (prop.getBooleanProperty(name)) {
                // turning this on, verify that we have a proper
                // checking directory, otherwise turn this back off
                String msg = null;
                String property = prop.getStringProperty(PrefName.DATA_VER_DIRECTORY);
                if (property == null) {
                    msg = "Check directory not set.  Will not auto-check scores.";
                } else {
                    File f = new File(property);
                    if (!f.exists()) {
                        msg = "Check directory doesn't exist:\n" + f.getAbsolutePath();
                    } else if (!f.isDirectory()) {
                        msg = "Check directory is not a directory:\n" + f.getAbsolutePath();
                    }
                }
                if (msg != null) {
                    Utils.showInfoMessage(msg + "\n\nTurning off cross-checking.");
                    setProperty(name, false);
                }
            }
            break;
        case ONLY_PRINT_N:
            // The save is queued on the Swing event thread and writes the whole store, not just
            // this value.
            if (startupDone) {
                SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            Prefs.store();
                        }
                    });
            }
            break;
        case TEAM_INFO_DELAY_MS:
            STeamList.resyncToolTips();
            break;

        // Either backup setting reschedules the backup task.
        case BACKUP_DIRECTORY:
        case BACKUP_INTERVAL:
            Tournament.setupBackupTask();
            break;
        case DEBUG_FEATURES:
            // The MessageUtils debugging switch follows whether "messageutils" appears as a word
            // in DEBUG_FEATURES.
            MessageUtils.setDebugging(hasDebugFeature("messageutils"));
            break;
	    case DMS_IMPORT_APPRAISERS_ACTIVE:
	        // A new RemoteData is created on each change only to read its URL prefix into the
	        // DMSUrlsPrefix system property.
	        RemoteData rd = new RemoteData();
            System.setProperty("DMSUrlsPrefix", rd.getDMSUrlsPrefix());
            break;
        default:
            break;
        }
    }

    /**
     * Header text written at the top of the saved file: the version followed by the XML comment
     * text from Version.
     */
    private final String defaultHeader() {
        return "PrefsIO " + Version.getVersion() + Version.getXMLComment();
    }

    /** stores the properties to disk
     * this does NOT propagate the properties to the system properties
     * like the reload() method does.
     */
    public static synchronized void store() {
        // Uses localInstance for the header, so it also needs initialize() to have run first.
        prop.store(localInstance.defaultHeader());
    }

    /**
     * Standalone entry point: it loads the preferences, forces ALLOW_FOCUS_OUT on, saves them and
     * exits.
     */
    public static void main(String[] args) {
        initialize();
        setProperty(PrefName.ALLOW_FOCUS_OUT, true);
        store();

        System.out.println("Preferences stored");
        System.exit(0);
    }

    /** causes all the preference information to be reloaded
     * and forces all available preferences to be propagated
     * out to the appropriate systems (e.g. memory structures,
     * system properties).
     */
    public static synchronized void reload() {
        // Order matters: load from disk, stop the season from going backwards, repair derived
        // values in propertiesReloaded, then replay every name through preferenceChanged.
        prop.reload();

        // make sure they don't go backwards
        prop.validateVersion(PrefName.TOURNAMENT_SEASON, Version.getTournamentSeason());

        propertiesReloaded();
        // ensure all the preferences get propogated into their appropriate places
        for(PrefName pn : PrefName.values()) {
            localInstance.preferenceChanged(pn);
        }
    }

    /** sync's the GUI page setup information with the
     * Preferences information
     */
    public static void resetPageSetup() {
        // An unparsable stored page setup falls back to the format's defaults instead of failing.
        StdPageFormat fmt = StdPageFormat.getInstance();
        try {
            fmt.parse(prop.getStringProperty(PrefName.PAGE_SETUP));
        } catch (IllegalArgumentException ex) {
            fmt.setDefaultValues();
        }
        // With the override on, the single PRINTER_MARGIN value is applied through setMargins;
        // otherwise NO_MARGIN_OVERRIDE is applied.
        if (prop.getBooleanProperty(PrefName.PRINTER_MARGIN_OVERRIDE)) {
            fmt.setMargins(prop.getDoubleProperty(PrefName.PRINTER_MARGIN));
        } else {
            fmt.setMargins(StdPageFormat.NO_MARGIN_OVERRIDE);
        }
        // Writes the result back, so after a reload PAGE_SETUP always holds the text produced by
        // StdPageFormat.
        prop.setProperty(PrefName.PAGE_SETUP,  fmt.toString());
    }

    public static void propertiesReloaded() {
        resetPageSetup();

        // Only an unset data directory takes the value chosen by the static block; a set but
        // invalid one is handled later, in preferenceChanged.
        if (prop.getFileProperty(PrefName.DATA_DIRECTORY) == null) {
            prop.setProperty(PrefName.DATA_DIRECTORY, dataDirectory);
        }

        int interval = prop.getIntegerProperty(PrefName.BACKUP_INTERVAL);
        String backupDir = prop.getFileProperty(PrefName.BACKUP_DIRECTORY);

        String msg = null;

        // Checks run only when a directory is set and the interval is positive. Several
        // directories may be listed with ";", so "D:\bk; E:\bk" checks "D:\bk" and "E:\bk".
        if (backupDir != null && interval > 0) {
            for(String directory : backupDir.split(";")) {
                directory = directory.trim();
                File dir = new File(directory);
                if (!dir.exists()) {
                    // Each failure overwrites msg, so only the last bad directory is reported.
                    msg = "Backup directory does not exist: " + dir.getAbsolutePath();
                } else if (!dir.isDirectory()) {
                    msg = "Backup directory is not a valid directory: " + dir.getAbsolutePath();
                }
            }

            if (msg != null) {
                msg += "\n\n" +
                    "This may be caused by a networked backup directory\n" +
                    "being temporarily unavailable, or a jump drive that\n" +
                    "is not plugged in.";
                Utils.showUserErrorMessage(msg);
            }
            // The backup task is set up even when the message was shown; the message is a warning
            // only.
            Tournament.setupBackupTask();
        }
    }

    public static List<String> getMultiLineStringProperty(PrefName name) {
        return prop.getMultiLineStringProperty(name);
    }

    public static String getStringProperty(PrefName name) {
        return prop.getStringProperty(name);
    }

    public static String getStringProperty(PrefName name, String def) {
        return prop.getStringProperty(name, def);
    }

    public static int getIntegerProperty(PrefName name) {
        return prop.getIntegerProperty(name);
    }

    public static int getIntegerProperty(PrefName name, int def) {
        return prop.getIntegerProperty(name, def);
    }

    public static boolean getBooleanProperty(PrefName name) {
        return prop.getBooleanProperty(name);
    }

    public static boolean getBooleanProperty(PrefName name, boolean def) {
        return prop.getBooleanProperty(name, def);
    }

    public static double getDoubleProperty(PrefName name) {
        return prop.getDoubleProperty(name);
    }

    public static double getDoubleProperty(PrefName name, double def) {
        return prop.getDoubleProperty(name, def);
    }

    public static Dimension getDimensionProperty(PrefName name) {
        return prop.getDimensionProperty(name);
    }

    public static Dimension getDimensionProperty(PrefName name, Dimension def) {
        return prop.getDimensionProperty(name, def);
    }

    public static Font getFontProperty(PrefName name) {
        return prop.getFontProperty(name);
    }

    public static Font getFontProperty(PrefName name, Font def) {
        return prop.getFontProperty(name, def);
    }

    public static Point getPointProperty(PrefName name) {
        return prop.getPointProperty(name);
    }

    public static Point getPointProperty(PrefName name, Point def) {
        return prop.getPointProperty(name, def);
    }

    public static Color getColorProperty(PrefName name) {
        return prop.getColorProperty(name);
    }

    public static Color getColorProperty(PrefName name, Color def) {
        return prop.getColorProperty(name, def);
    }

    public static String getFileProperty(PrefName name) {
        return prop.getFileProperty(name);
    }

    public static File getFilePropertyAsFile(PrefName name) {
        // new File throws NullPointerException when the property has no value.
        return new File(prop.getFileProperty(name));
    }

    public static String prependDirectory(PrefName name, String file) {
        // Resolves file inside the directory property and returns the absolute path; for example,
        // "/data/t" and "x.csv" give "/data/t/x.csv".
        return new File(prop.getFileProperty(name), file).getAbsolutePath();
    }

    public static String[] getStringArray(PrefName name) {
        return prop.getStringArray(name);
    }

    public static String getEnumProperty(PrefName name) {
        return prop.getEnumProperty(name);
    }

    public static String getRegexpProperty(PrefName name) {
        return prop.getRegexpProperty(name);
    }

    public static void removeProperty(PrefName name) {
        prop.removeProperty(name);
    }

    public static void setProperty(PrefName name, String value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, int value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, boolean value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, double value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, Dimension value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, Point value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, Font value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, Color value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, File value) {
        prop.setProperty(name, value);
    }

    public static void setProperty(PrefName name, String[] value) {
        prop.setProperty(name, value);
    }

    private static void calculateSystemDefaults() {
        Dimension defWindow = Toolkit.getDefaultToolkit().getScreenSize();
        // The default maximum window is four fifths of the screen in each dimension; for example,
        // 1920x1080 gives 1536x864 (integer division).
        defWindow.width = defWindow.width * 4 / 5;
        defWindow.height = defWindow.height * 4 / 5;
        prop.setDefaultProperty(PrefName.MAX_WINDOW_SIZE, PropIO.format(defWindow));

        // Names are tried in order, and the first one installed wins.
        String[] fontNames = new String[] { "SansSerif", "Sans Serif", "Dialog" };
        String[] monoFontNames = new String[] { "Monospaced" };

        prop.setDefaultProperty(PrefName.CALC_TAPE_FONT,
                                PropIO.format(findBestFont(monoFontNames, Font.PLAIN, 10)));
        prop.setDefaultProperty(PrefName.TABLE_CELL_FONT,
                                PropIO.format(findBestFont(fontNames, Font.PLAIN, 12)));
        prop.setDefaultProperty(PrefName.TABLE_HEADER_FONT,
                                PropIO.format(findBestFont(fontNames, Font.BOLD, 12)));
        prop.setDefaultProperty(PrefName.TOOL_BAR_FONT,
                                PropIO.format(findBestFont(fontNames, Font.PLAIN, 8)));
    }

    /**
     * Arrays.binarySearch in findBestFont finds a name only if this array is sorted in natural
     * String order.
     */
    private static String[] availableFonts = FontList.getFonts();

    private static Font findBestFont(String[] names, int style, int size) {
        for(String name : names) {
            int loc = Arrays.binarySearch(availableFonts, name);
            if (loc >= 0) {
                return new Font(name, style, size);
            }
        }
        // When none of the names is installed, construction of the preferences fails with this
        // exception, for example when "Monospaced" is absent for the tape font.
        throw new RuntimeException("Unable to find an available font out of " +
                                   StringUtils.join(names, ","));
    }
}
