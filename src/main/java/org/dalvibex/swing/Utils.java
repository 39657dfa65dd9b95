/*
 * Static Swing helpers for the GUI: modal message and question dialogs, a cache of icons loaded
 * from the class path or an images directory, busy cursors shown through a glass pane, check-digit
 * formatting, platform and runtime detection, and window sizing and placement. Most dialog methods
 * wrap the dialog in GUIConsole.saveState and restoreState so the console settings are put back
 * afterwards. Placement funnels into moveWindow, which keeps a window on screen; cascadeWindow,
 * centerWindow and fixWindow build on it. All state is static and shared: initialize creates the
 * listener that setBusyCursor attaches, and setupCheckDigits changes the format for every later
 * check-digit call.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.dalvibex.text.StringUtils;

public class Utils {
    /**
     * Default toolkit fetched once at class load; screen size and print jobs come from it.
     */
    private static Toolkit toolkit = Toolkit.getDefaultToolkit();

    private static boolean usingPlatformFonts = false;

    /**
     * These values match the positions in yesNoAllText, which showYesNoAllDialog also indexes to
     * pick its default button.
     */
    public static int YES_OPTION = 0;
    public static int NO_OPTION = 1;
    public static int ALL_OPTION = 2;
    private static String[] yesNoAllText = {"Yes","No","Yes to All"};

    /**
     * Cache for loadImageIcon, keyed by the name exactly as passed in, so open.png and
     * /images/open.png are stored as separate entries even when they resolve to the same resource.
     */
    private static Map<String, Icon> iconHash = new HashMap<String, Icon>();

    /**
     * Stays null until initialize runs; both busy-cursor pairs add and remove this one shared
     * instance.
     */
    private static MouseListener busyMouseListener = null;

    static {
        // Adds the Java2D platform-font property to the system properties and writes them back;
        // this runs once, when Utils is first loaded.
        final Properties prop = System.getProperties();
        // Ask Java2D to use the platform fonts
        prop.put("java2d.font.usePlatformFont","true");

        System.setProperties(prop);
        // Set here so isUsingPlatformFonts reports true once the class has loaded.
        usingPlatformFonts = true;
    }

    public static void reinit() {
        ToolBarUtils.reinit();
    }

    /**
     * Switches GUIConsole to error logging with the console off just for this println, then
     * restores the earlier settings, so the caller's console mode is unchanged afterwards.
     */
    public static void sendToErrorLog(final String m) {
        GUIConsole.saveState();
        GUIConsole.setLoggingErrors(true);
        GUIConsole.setUsingConsole(false);
        GUIConsole.getInstance().println(m, false);
        GUIConsole.restoreState();
    }

    /**
     * Logs the message, then blocks on a modal error dialog owned by a new, never-shown frame, and
     * ends the process with status 1 only after the user closes it.
     */
    public static void errorMessage(final String m) {
        sendToErrorLog("Fatal Error: " + m);
        final JFrame f = new JFrame();
        JOptionPane.showMessageDialog(f, m, "Error", JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }

    /**
     * The dialog is parented to the window holding parent; with no such window getWindowParent
     * gives null and JOptionPane uses its default frame.
     */
    public static void showWarningMessage(final Component parent, final String title, final String msg) {
        GUIConsole.saveState();
        GUIConsole.setUsingConsole(false);
        JOptionPane.showMessageDialog(getWindowParent(parent), msg, title, JOptionPane.WARNING_MESSAGE);
        GUIConsole.restoreState();
    }

    public static void showWarningMessage(final Component parent, final String msg) {
        showWarningMessage(parent, "Warning", msg);
    }

    public static void showWarningMessage(final String msg) {
        // The cast picks the Component overload, so the dialog gets no owner window.
        showWarningMessage((Window)null, msg);
    }

    /**
     * Unlike showErrorMessage, nothing is written to the error log.
     */
    public static void showUserErrorMessage(final String msg) {
        GUIConsole.saveState();
        final JFrame f = new JFrame();
        JOptionPane.showMessageDialog(f, msg, "Error", JOptionPane.ERROR_MESSAGE);
        GUIConsole.restoreState();
    }

    /**
     * The outer save and restore wrap both the log write, which brackets its own changes, and the
     * dialog.
     */
    public static void showErrorMessage(final String msg) {
        GUIConsole.saveState();
        sendToErrorLog("Error: " + msg);
        final JFrame f = new JFrame();
        JOptionPane.showMessageDialog(f, msg, "Error", JOptionPane.ERROR_MESSAGE);
        GUIConsole.restoreState();
    }

    /**
     * Same flow as errorMessage, but the dialog text gains a termination note.
     */
    public static void showFatalMessage(final String msg) {
        sendToErrorLog("Fatal error: " + msg);
        final JFrame f = new JFrame();
        JOptionPane.showMessageDialog(f, msg+"\nTerminating program.", "Error",
                JOptionPane.ERROR_MESSAGE);
        System.exit(1);
    }

    /**
     * Turns the console off for the duration of the dialog and restores its earlier state
     * afterwards.
     */
    public static void showInfoMessage(final String msg) {
        GUIConsole.saveState();
        GUIConsole.disable();
        final JFrame f = new JFrame();
        JOptionPane.showMessageDialog(f, msg, "Information",
                JOptionPane.INFORMATION_MESSAGE);
        GUIConsole.restoreState();
    }

    public static void showInfoMessage(final Component comp, final String msg) {
        GUIConsole.saveState();
        GUIConsole.disable();
        JOptionPane.showMessageDialog(getWindowParent(comp), msg, "Information",
                JOptionPane.INFORMATION_MESSAGE);
        GUIConsole.restoreState();
    }

    /**
     * Returns true only when the dialog answers 0, the first option; any other value gives false.
     */
    public static boolean showConfirmDialog(final String question) {
        GUIConsole.saveState();
        GUIConsole.disable();
        final JFrame f = new JFrame();

        final int ans = Dialog.showConfirmDialog(f, "Question", question);

        final boolean rc = ans == 0;
        GUIConsole.restoreState();
        return rc;
    }

    public static boolean showConfirmDialog(final Component parent, final String title, final String question) {
        GUIConsole.saveState();
        GUIConsole.disable();

        final int ans = Dialog.showConfirmDialog(getWindowParent(parent), title, question);

        final boolean rc = ans == 0;
        GUIConsole.restoreState();
        return rc;
    }


    /**
     * Returns the Dialog result unchanged, with the console disabled while the dialog is up.
     */
    public static int showComplexDialog(final Window parent, final String title, final String question, final Object[] options, final Object defOption) {
        GUIConsole.saveState();
        GUIConsole.disable();

        final int rc = Dialog.showComplexDialog(parent, title, question, options, defOption);

        GUIConsole.restoreState();
        return rc;
    }

    public static int showComplexDialog(final Window parent, final String title, final String question, final Object[] options) {
        return showComplexDialog(parent, title, question, options, null);
    }

    public static int showYesNoAllDialog(final Window parent, final String title, final String question) {
        return showComplexDialog(parent, title, question, yesNoAllText, null);
    }

    /**
     * defAns must be 0, 1 or 2 (YES_OPTION, NO_OPTION, ALL_OPTION); it picks the default button's
     * label, and any other value throws ArrayIndexOutOfBoundsException.
     */
    public static int showYesNoAllDialog(final Window parent, final String title, final String question, final int defAns) {
        return showComplexDialog(parent, title, question, yesNoAllText,
                                 yesNoAllText[defAns]);
    }

    /**
     * Loads an image.  Takes a filename as an argument.
     */
    public static Icon loadImageIcon(final String imageName) {

        if (imageName == null) {
            return null;
        }

        String resourceName = imageName;
        // A leading slash marks an absolute class-path name; any other name is looked up under
        // /images/, so open.png becomes /images/open.png.
        if (resourceName.charAt(0) != '/') {
            resourceName = "/images/" + resourceName;
        }

        // Cached icons are returned before any lookup, so each name is resolved only once per run.
        final Object o = iconHash.get(imageName);
        if (o != null) {
            return (Icon)o;
        }

        Icon icon = null;

        // getResource returns null when the class path lacks the image, leaving icon null for the
        // file fallback below.
        final URL resource = Utils.class.getResource(resourceName);

        if (resource != null) {
            icon = new ImageIcon(Utils.class.getResource(resourceName));
        }

        // Falls back to a file path relative to the working directory: images/open.png for
        // open.png, or the name as given when it starts with a slash.
        if (icon == null) {
            String fileName = imageName;
            if (imageName.charAt(0) != '/') {
                fileName = "images/" + fileName;
            }
            icon = new ImageIcon(fileName);
        }

        if (icon == null) {
            showWarningMessage("Unable to find image <" + imageName +
					">\n\nPlease ensure that your release is up to date.\n");
            icon = new BlankIcon(null, 20);
        }

        // The result is cached under the caller's name, so later calls get the same Icon instance.
        iconHash.put(imageName, icon);
        return icon;
    }


    public static void initialize() {
        // An empty adapter is enough: any mouse listener on the visible glass pane makes it
        // receive mouse events, so they do not reach the components beneath while the cursor is
        // busy.
        busyMouseListener = new MouseAdapter() {
        };

    }

    /**
     * Both overloads lock on Utils.class, so cursor and glass-pane updates from different threads
     * run one at a time.
     */
    private static final void setCursor(final JFrame frame, final Cursor cursor, final boolean visible) {
        synchronized (Utils.class) {

            frame.getGlassPane().setCursor(cursor);
            frame.getGlassPane().setVisible(visible);
            frame.setCursor(cursor);
        }
    }

    public static void setBusyCursor(final JFrame frame) {
        // The listener goes on before setCursor makes the glass pane visible.
        frame.getGlassPane().addMouseListener(busyMouseListener);
        setCursor(frame, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), true);
    }

    public static void resetBusyCursor(final JFrame frame) {
        // Hides the glass pane first so input reaches the frame again, then detaches the shared
        // listener and restores the default cursor.
        frame.getGlassPane().setVisible(false);
        frame.getGlassPane().removeMouseListener(busyMouseListener);
        setCursor(frame, Cursor.getDefaultCursor(), false);
    }

    private static final void setCursor(final JDialog dialog, final Cursor cursor, final boolean visible) {
        synchronized (Utils.class) {

            dialog.getGlassPane().setCursor(cursor);
            dialog.getGlassPane().setVisible(visible);
            dialog.setCursor(cursor);
        }
    }

    public static void setBusyCursor(final JDialog dialog) {
        dialog.getGlassPane().addMouseListener(busyMouseListener);
        setCursor(dialog, Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), true);
    }

    /**
     * Same order as the JFrame overload.
     */
    public static void resetBusyCursor(final JDialog dialog) {
        dialog.getGlassPane().setVisible(false);
        dialog.getGlassPane().removeMouseListener(busyMouseListener);
        setCursor(dialog, Cursor.getDefaultCursor(), false);
    }

    /**
     * A DecimalFormat for use by the following methods.
     */
    private static DecimalFormat df = new java.text.DecimalFormat(
      "    0000");

    /**
     * Formats the given long modulo 1000 as a four digit number.
     *
     * @see makeCheckDigits
     * @see makeCheckDigitsUnpadded
     * @see makeCheckScore
     */
    public static String toBase1000(final long val) {
        // Keeps the last three decimal digits; the pattern's four spaces are a literal prefix and
        // 0000 pads to four digits, so 123456 gives 456, printed as four spaces then 0456. A
        // negative val keeps its sign, so -1234 gives -234.
        final long base1000Value = val % 1000;
        return df.format(base1000Value);
    }


    /**
     * Set by setupCheckDigits. The static block below runs after these initializers because static
     * code runs in text order; placed above them, its work would be undone by the null and 0
     * initializers.
     */
    private static DecimalFormat ckfmt = null;
    private static long pow10 = 0;

    static {
        // Default to four check digits
        setupCheckDigits(4);
    }

    /**
     * Setup the check digit formater.  Default it to four digits.
     *
     * @param num number of digits
     */
    public static void setupCheckDigits(final int num)
    {
      // Builds a pattern of num zeros so results are padded to num digits, and pow10 = 10^num
      // bounds the remainder: num 4 gives pattern 0000 and pow10 10000.
      final String buf = StringUtils.stringRepeat(num, '0');
      ckfmt = new DecimalFormat(buf);
      pow10 = (long)Math.pow(10.0, num);
    }

    /**
     * Take the given long, get it modulo 10 to the power of the
     * number of check digits, and format it.
     *
     * @param val the id to chcheck
     */
    public static String makeCheckDigits(final long val) {
        // With four digits, 1234567 % 10000 = 4567 prints as 4567, and 12 prints as 0012.
        return ckfmt.format(val % pow10);
    }

    /**
     * Take the given long, get it modulo 10 to the power of the
     * number of check digits, and return it as a string.
     *
     * @param val the id to chcheck
     */
    public static String makeCheckDigitsUnpadded(final long val) {
        // Same remainder without padding, so 12 gives 12.
        return String.valueOf(val % pow10);
    }

    /**
     * Take the given long, get it modulo 10 to the power of the
     * number of check digits, and return it as a double.
     *
     * @param val the id to chcheck
     */
    public static double makeCheckScore(final long val) {
        // The long remainder widens to double, so 1234567 gives 4567.0.
        return val % pow10;
    }

    private static Frame dummyFrame = null;

    private static Frame getDummyFrame()
    {
        // Created lazily once and reused as the owner of every print dialog.
        if (dummyFrame == null) {
            dummyFrame = new Frame();
        }
        return dummyFrame;
    }

    public static final boolean printWindow(final Window w, final String title) {

        // getPrintJob returns null when the user cancels the print dialog, reported here as false.
        final PrintJob pj = toolkit.getPrintJob(getDummyFrame(),
                title, new Properties());
        if (pj == null) {
            return false;
        }

        // printAll draws the window and its children onto the page graphics; disposing it finishes
        // the page before end closes the job.
        final Graphics gc = pj.getGraphics();
        w.printAll(gc);
        gc.dispose();

        pj.end();
        return true;
    }

    /**
     * Has no body, so the messages passed in from deiconify go nowhere.
     */
    private static final void debug(final String msg) {
    }

    /**
     * Restores an iconified frame by calling Frame.setState(Frame.NORMAL) through reflection;
     * NORMAL is static, so fld.get ignores f. If any reflective step throws, the frame's native
     * peer is torn down and recreated instead.
     */
    public static void deiconify(final Frame f) {
        try {
            final Class c = Frame.class;
            final Field fld = c.getField("NORMAL");
            final Integer state = (Integer)fld.get(f);

            Class[] parms = new Class[1];
            parms[0] = int.class;
            final Method meth = c.getMethod("setState", parms);
            final Object[] argList = new Object[1];

            argList[0] = state;
            meth.invoke(f, argList);
            debug("Successful!");
        } catch (Exception e) {
            debug("Error caught:  " + e);
            f.removeNotify();
            f.addNotify();
        }
    }

    /**
     * Walks up the parent chain and returns the first Window, the component itself included; it
     * gives null when c is null or no ancestor is a Window.
     */
    public static Window getWindowParent(Component c) {
        while (c != null) {
            if (c instanceof Window) {
                return (Window)c;
            }
            c = c.getParent();
        }
        return (Window)c;
    }

    public static final int PLATFORM_UNKNOWN = -1;
    public static final int PLATFORM_WINDOWS = 0;
    public static final int PLATFORM_UNIX = 1;
    public static final int PLATFORM_MAC_OSX = 2;
    /**
     * Cached by getPlatform once a known platform is found; a PLATFORM_UNKNOWN result is worked
     * out again on the next call.
     */
    private static int platform = PLATFORM_UNKNOWN;

    /**
     * Indexed by the PLATFORM_ constants 0 to 2, so the order must match them.
     */
    private static final String[] platforms = { "Windows", "Unix", "Mac OSX" };

    public static int getPlatform() {
        if (platform != PLATFORM_UNKNOWN) return platform;

        // mrj.version is checked first and marks Mac OS X whatever the line separator; otherwise
        // the separator decides: \n is Unix, \r\n Windows, anything else unknown.
        if (System.getProperty("mrj.version") != null) {
            platform = PLATFORM_MAC_OSX;
            return PLATFORM_MAC_OSX;
        }

        final String sep = System.getProperty("line.separator");
        if (sep == null) {
            platform = PLATFORM_UNKNOWN;
            return PLATFORM_UNKNOWN;
        }

        if (sep.equals("\n")) {
            platform = PLATFORM_UNIX;
            return PLATFORM_UNIX;
        }

        if (sep.equals("\r\n")) {
            platform = PLATFORM_WINDOWS;
            return PLATFORM_WINDOWS;
        }

        platform = PLATFORM_UNKNOWN;
        return PLATFORM_UNKNOWN;
    }

    public static String getPlatformString() {
        final int p = getPlatform();
        // Unknown is handled before indexing, since -1 is not a valid array index.
        if (p == PLATFORM_UNKNOWN) return "Unknown";
        return platforms[p];
    }

    public static double getVMVersion() {
        final String vString = getVMVersionString();
        // Parses the trimmed string, so 1.N stays 1.N and a bare major number N becomes N.0; a
        // non-numeric string throws NumberFormatException.
        return Double.parseDouble(vString);
    }

    public static String getVMVersionString() {
        String version = System.getProperty("java.version");
        // Strings of the form 1.N.M keep their first three characters, 1.N; other strings keep
        // everything before the first dot, or the whole string when there is no dot.
        if (version.startsWith("1.")) {
             version = version.substring(0, 3);
        } else {
             int dot = version.indexOf(".");
             if (dot != -1) { version = version.substring(0, dot); }
        }
        return version;
    }

    public static final void removeAllComponents(final Container cont) {
        final Component[] components = cont.getComponents();
        // Depth first: a nested container's children are removed before the container itself, and
        // each component gives up focus and releases its native peer before it is detached.
        for (int i = 0; i < components.length; i++) {
            final Component comp = components[i];
            if (comp == null) continue;
            if (comp instanceof Container) {
                removeAllComponents((Container)comp);
            }
            comp.transferFocus();
            comp.removeNotify();
            cont.remove(comp);
        }
    }

    /**
     * Integer division truncates, so a 1920 pixel wide screen gives 640.
     */
    public static final int oneThirdScreenWidth() { //TODO: Add insets somehow...
        return toolkit.getScreenSize().width / 3;
    }

    public static final void moveWindow(final Window w, int x, int y) {
        // A right or bottom edge past the screen shifts the window back, then x and y are held at
        // 1 or more. On a 1920 wide screen, an 800 wide window at x 1500 overflows by 380 and
        // moves to x 1120; a window wider than the screen ends at x 1.
        final Rectangle bounds = w.getBounds();
        final Dimension screen = toolkit.getScreenSize();
        final int xoff = x + bounds.width - screen.width;
        final int yoff = y + bounds.height - screen.height;

        if (xoff > 0) x -= xoff;
        if (yoff > 0) y -= yoff;
        bounds.x = Math.max(1, x);
        bounds.y = Math.max(1, y);
        w.setBounds(bounds);
    }

    /**
     * Returns c itself when it is a Window, else its enclosing window from SwingUtilities, and
     * null for a null c.
     */
    private static final Window windowForComponent(final Component c) {
        if (c == null) {
            return null;
        } else if (c instanceof Window) {
            return (java.awt.Window)c;
        } else {
            return SwingUtilities.windowForComponent(c);
        }
    }

    public static final int CASCADE_X = 20;
    public static final int CASCADE_Y = 20;

    /**
     * Offsets curr by CASCADE_X and CASCADE_Y, 20 pixels each, from the window holding c.
     */
    public static void cascadeWindow(final Component c, final Window curr) {
        cascadeWindow(c, curr, CASCADE_X, CASCADE_Y);
    }

    public static void positionWindow(final Component parent, final Window c) {
        if(c == null) {
            centerWindow(c);
        } else {
            // Cascades by 10 pixels each way from the window holding parent.
            cascadeWindow(parent, c, 10, 10);
        }
    }

    public static void cascadeWindow(final Component c, final Window curr, final int offsetx, final int offsety) {
        // With no owning window the new window is centred instead; otherwise it goes to the
        // parent's location plus the offsets, kept on screen by moveWindow.
        final Window parent = windowForComponent(c);
        if (parent == null) {
            centerWindow(curr);
            return;
        }

        final Point loc = parent.getLocation();
        loc.translate(offsetx, offsety);
        moveWindow(curr, loc.x, loc.y);
    }

    public static void centerWindow(final Component c) {
        final Window w = windowForComponent(c);
        final Dimension screen = toolkit.getScreenSize();
        final Dimension win = w.getSize();
        // A 1920x1080 screen and an 800x600 window give (560, 240); a window larger than the
        // screen gives negative offsets, which moveWindow raises to 1.
        final int x = (screen.width - win.width) / 2;
        final int y = (screen.height - win.height) / 2;
        moveWindow(w, x, y);
    }

    /**
     * Read once at class load from the default toolkit; getMenuMask returns this value.
     */
    public static final int MENU_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    public static void printRCMessage(final int row, final int col, final String msg) {
        System.out.println("(" + row + "," + col + ")=" + msg);
    }

   /**
    * Scans four vendor properties case-insensitively for compaq; unset properties are skipped.
    */
   private static boolean isTru64() {
      String [] props = {
        "java.vm.vendor",
        "java.vm.specication.vendor",
        "java.specification.vendor",
        "java.vendor" };

      for (int i=0; i<props.length; i++) {
        String prop = System.getProperty(props[i]);
        if (prop != null && prop.toLowerCase().indexOf("compaq") != -1) {
          return true;
        }
      }
      return false;
    }

    /**
     * Disables Swing double buffering when running on a Compaq
     * (Tru64) Java Virtual Machine.
     */
    public static void fixTru64() {
        if (isTru64()) {
            JLabel l = new JLabel();
            // The label only serves to reach the current RepaintManager, so turning off double
            // buffering here affects every component painted through that manager.
            RepaintManager.currentManager(l).setDoubleBufferingEnabled(false);
        }
    }

    /**
     * Requests focus for the given component later on the event dispatch
     * thread, using invokeLater rather than requesting it directly.
     */
    public static void requestFocus(final Component comp) {
       SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the event thread, so a null comp is ignored instead of
                // failing.
                if (comp != null) {
                    comp.requestFocus();
                }
            }
        });
    }

    /**
     * Revalidate the component by calling validate and repaint.
     * Use sparingly as this might be expensive.
     */
    public static void revalidate(final Component comp) {
        // invalidate marks the component for layout, validate lays it out, and repaint schedules
        // the redraw.
        comp.invalidate();
        comp.validate();
        comp.repaint();
    }

    public static final String getMenuMaskText() {
        final int mask = getMenuMask();
        // Turns the mask into readable modifier names for menu labels.
        return KeyEvent.getKeyModifiersText(mask);
    }

    public static final int getMenuMask() {
        return MENU_MASK;
    }
    
    public static Dimension getMaxScreenSize(final double percent) {
        // percent is a fraction from 0.0 to 1.0; 0.5 of a 1920x1080 screen gives 960x540, and the
        // casts truncate any fraction.
        if (percent > 1.0 || percent < 0.0) {
            throw new RuntimeException("Invalid percent passed to getMaxScreenSize: " + percent);
        }

        final Dimension maxScreenSize = toolkit.getScreenSize();

        maxScreenSize.height = (int) (maxScreenSize.height * percent);
        maxScreenSize.width = (int) (maxScreenSize.width * percent);

        return maxScreenSize;
    }

    public static Dimension getMaxScreenSize() {
        final Dimension maxScreenSize = toolkit.getScreenSize();

      	//Take off about 20% so that we leave room for the window decorations...
      	maxScreenSize.height = maxScreenSize.height * 4 / 5;
      	// Multiplying before dividing keeps integer precision: 1920 * 4 / 5 = 1536, and a height
      	// of 1080 gives 864.
      	maxScreenSize.width = maxScreenSize.width * 4 / 5;

        return maxScreenSize;
    }

    public static void fixWindow(final Component c) {
        fixWindow(c, false);
    }

    public static void fixWindow(final Component c, final boolean scrollable) {
        fixWindow(c, scrollable, false);
    }

    /**
     * NOTE: Presumably that the window's layouts have been set as desired at this point.
     */
    public static void fixWindow(final Component c, final boolean scrollable, final boolean force) {
        // Clamps the window size to the full screen. UIManager must hold an Integer under
        // ScrollBar.width, or the unboxing below throws.
        final Window w = windowForComponent(c);
      	final Dimension wsize = w.getSize();
      	final Dimension msize = getMaxScreenSize(1.0);

        wsize.height = Math.min(wsize.height, msize.height);
        wsize.width = Math.min(wsize.width, msize.width);

      	final int scrollBarSize = (Integer) UIManager.get("ScrollBar.width");

      	// Only a window that was too large changes. When scrollable and just one side hit the
      	// screen limit, the other side grows by the scroll bar width to fit the bar the clamped
      	// side will show: a 1000x1500 window on a 1920x1080 screen becomes 1000 plus the bar wide
      	// by 1080 high.
      	if(!wsize.equals(w.getSize())) {

      	    // Account for scrollbar which may or may not be there...
            if (scrollable) {
                if (wsize.height == msize.height && wsize.width != msize.width) {
        	 	 	wsize.width += scrollBarSize;
                 }
                if (wsize.width == msize.width && wsize.height != msize.height) {
                  	wsize.height += scrollBarSize;
                }
            }

            // force applies the clamped size now; otherwise it only becomes the maximum size. The
            // window is centred either way.
            if (force) {
                w.setSize(wsize);
            }
          	w.setMaximumSize(wsize);
      	}
      	Utils.centerWindow(w);
    }

    /**
     * Thsi just ensures that the given dimension will fit on the current screen.
     */
    public static Dimension fixDimension(final Dimension d) {
        // Uses the 80 percent limit, changes d in place, and returns a separate copy.
        final Dimension msize = getMaxScreenSize();
        d.height = Math.min(d.height, msize.height);
        d.width = Math.min(d.width, msize.width);
        return new Dimension(d);
    }

    public static boolean isUsingPlatformFonts() {
        return usingPlatformFonts;
    }

    public static void makeFrameCurrent(final JFrame f) {
        final int state = f.getExtendedState();
         // Clears only the ICONIFIED bit, so a maximized state survives, then asks for focus later
         // on the event thread.
         f.setExtendedState(state & (~Frame.ICONIFIED));
         Utils.requestFocus(f);
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object target) {
        // The cast is unchecked; a wrong type throws ClassCastException where the caller uses the
        // result, not here.
        return (T) target;
    }
    
    public static final String fixName(String msg) {
    	// Removes every non-word character, anything but letters, digits and underscore, then
    	// lowercases: Save As... gives saveas.
    	return msg.replaceAll("\\W", "").toLowerCase();
    }
    
    /**
     * Commits any pending edit and returns the spinner's value.  If the
     * edited text is invalid, the editor is reset to the last valid value.
     */
    public static Object getSpinnerValue(final JSpinner spinner) {
    	try{	/* make sure that anything still within the editor
    			   is incorporated into the model */
    		spinner.commitEdit();
    	} catch (ParseException pe) {
    		/* edited value is invalid, spinner.getValue() will return
    		   the last valid value; revert the editor to it */
    		final JComponent editor = spinner.getEditor();
    		// Only the default editors expose a formatted text field to reset; any other editor
    		// keeps its invalid text.
    		if (editor instanceof JSpinner.DefaultEditor)
    		{
    		    final JFormattedTextField tf = ((JSpinner.DefaultEditor)editor).getTextField();
    			tf.setValue(spinner.getValue());
    		}
    		    	
    	}
    	
    	return spinner.getValue();
    	
    }
    
    
    public static int getSpinnerNumber(final JSpinner spinner) {
       	// The model must hold an Integer; any other value type throws ClassCastException.
       	return (Integer) getSpinnerValue(spinner);
      	    	
    }

}
