/*
 * Shows warning, information and error messages in option-pane dialogs whose text area wraps at
 * word boundaries and is wrapped in a scroll pane sized to the screen. Every public show method
 * funnels into the five-argument showMessageDialog, which saves the console state, sets a busy
 * cursor, builds the message component with setupMessage and shows the dialog. The enum's single
 * constant is never needed to call these static methods. The debugging flag is static, so
 * setDebugging affects every later call.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This is a utility class to handle the wrapping of a long message whose
 * text is longer than can be displayed at one time on the screen.
 * All of the static methods in this class use either a
 * <CODE>JOptionPane</CODE>, <CODE>JDialog</CODE> or similar
 * swing object to display the message.  When the message is too large for
 * a single screen, a {@link JScrollPane} is used to display the message.
 *
 */
public enum MessageUtils {
    INSTANCE;

    private static final int STD_COLUMNS = 80;
    private static boolean debugging = false;

    public static void showWarning(Component parent, String msg) {
        showMessageDialog(parent, MsgType.WARNING, msg);
    }

    public static void showWarning(String msg) {
        showWarning(null, "Warning:", msg);
    }

    /**
     * A new, never-shown JFrame is passed as parent, so the parent is non-null and the busy-cursor
     * reset step runs.
     */
    public static void showWarning(String title, String msg) {
        showWarning(new JFrame(), title, msg);
    }

    public static void showWarning (Component parent, String title, String msg) {
        showMessageDialog(parent, MsgType.WARNING, title, msg);
    }

    public static void showInformation(Component parent, String msg) {
        showMessageDialog(parent, MsgType.INFORMATION, msg);
    }

    public static void showInformation(String msg) {
        showInformation(new JFrame(), "Information:", msg);
    }

    public static void showInformation(String title, String msg) {
        showInformation(new JFrame(), title, msg);
    }

    public static void showInformation(Component parent, String title, String msg) {
        showMessageDialog(parent, MsgType.INFORMATION, title, msg);
    }

    public static void showError(Component parent, String msg) {
        showMessageDialog(parent, MsgType.ERROR, msg);
    }

    public static void showError(String msg) {
        showError(null, "Error:", msg);
    }

    public static void showError(String title, String msg) {
        showError(null, title, msg);
    }

    public static void showError(Component parent, String title, String msg) {
        showMessageDialog(parent, MsgType.ERROR, title, msg);
    }

    public static void showMessageDialog(MsgType type, String msg) {
        showMessageDialog(null, type, type.getTitle(), msg);
    }

    public static void showMessageDialog(Component parent, MsgType type, String msg) {
        showMessageDialog(parent, type, type.getTitle(), msg);
    }

    public static void showMessageDialog(Component parent,
        MsgType type, String title, String msg) {
        showMessageDialog(parent, type, title, msg, true);
    }

    /**
     * With modal true, setVisible blocks until the user closes the dialog, so the cursor reset and
     * the console restore run afterwards. With modal false they run while the dialog is still
     * open.
     */
    public static JDialog showMessageDialog(Component parent,
        MsgType type, String title, String msg, boolean modal) {
        GUIConsole.saveState();
        setBusyCursor(parent);
        JOptionPane pane = new JOptionPane(setupMessage(msg), type.getOptionType());
        JDialog dialog = pane.createDialog(parent, title);
        Utils.fixWindow(dialog, false, true);
        dialog.setModal(modal);
        dialog.setVisible(true);
        // The busy cursor is reset only for a non-null parent.
        if (parent != null) {
            resetBusyCursor(parent);
        }
        GUIConsole.restoreState();
        return dialog;
    }

    /**
     * Styles a read-only, word-wrapping JTextArea with a label's font and colours, so the message
     * looks like label text but can wrap and scroll.
     */
    private static final Component setupMessage(String msg) {
        JTextArea msgArea = new JTextArea();
        JLabel label = new JLabel(" ");
        msgArea.setLineWrap(true);
        msgArea.setWrapStyleWord(true);
        msgArea.setEditable(false);
        msgArea.setText(msg);
        msgArea.setColumns(STD_COLUMNS);
        msgArea.setCaretPosition(0);
        msgArea.setFont(label.getFont());
        msgArea.setForeground(label.getForeground());
        msgArea.setBackground(label.getBackground());
        FontMetrics metrics = msgArea.getFontMetrics(msgArea.getFont());
        // The width of 'M' is used as the column unit for every width computed below.
        int emSize = metrics.charWidth('M');
        Dimension max = Utils.getMaxScreenSize(0.75);
        int stdWidth = STD_COLUMNS * emSize;
        // For example, an 8-pixel 'M' gives 80 × 8 = 640 pixels; if 75% of the screen width were
        // only 600, the width becomes 600.
        stdWidth = Math.min(stdWidth, max.width);
        msgArea.setMinimumSize(new Dimension(stdWidth, 10));
        // Giving the area this width before asking for its preferred size makes the preferred
        // height reflect the wrapped lines at that width.
        msgArea.setSize(msgArea.getMinimumSize());
        msgArea.setMaximumSize(msgArea.getPreferredSize());
        Dimension size = msgArea.getPreferredSize();
        int height = metrics.getHeight();
        int width = emSize;
        // Columns are recomputed from the possibly capped width: 640 / 8 = 80 columns, or 600 / 8
        // = 75 when capped.
        msgArea.setColumns(stdWidth / width);
        // A message taller than 75% of the screen is cut to as many rows as fit; for example, 810
        // / 16 = 50 rows, and the scroll pane scrolls the rest.
        if (size.height > max.height) {
            msgArea.setRows(max.height / height);
        }
        if (debugging) {
            System.out.println("MessageUtils: msgArea prefSize " + msgArea.getPreferredSize());
            System.out.println("MessageUtils: msgArea maxSize  " + msgArea.getMaximumSize());
            System.out.println("MessageUtils: msgArea minSize  " + msgArea.getMinimumSize());
        }
        JScrollPane sp = new JScrollPane(msgArea);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        if (debugging) {
            System.out.println("MessageUtils: scrollpane prefSize orig " + sp.getPreferredSize());
            System.out.println("MessageUtils: scrollpane maxSize orig  " + sp.getMaximumSize());
            System.out.println("MessageUtils: scrollpane minSize orig  " + sp.getMinimumSize());
        }
        // The scroll pane's maximum size is clamped separately, to 80% of the screen in each
        // dimension.
        max = Utils.getMaxScreenSize(0.8);
        size = sp.getPreferredSize();
        size.width = Math.min(max.width, size.width);
        size.height = Math.min(max.height, size.height);
        sp.setMaximumSize(size);
        if (debugging) {
            System.out.println("MessageUtils: scrollpane prefSize now  " + sp.getPreferredSize());
            System.out.println("MessageUtils: scrollpane maxSize now   " + sp.getMaximumSize());
            System.out.println("MessageUtils: scrollpane minSize now   " + sp.getMinimumSize());
        }
        return sp;
    }

    /**
     * Only a JFrame or JDialog ancestor gets the busy cursor; any other window is left alone.
     */
    private static final void setBusyCursor(Component parent) {
        Window w = Utils.getWindowParent(parent);
        if (w instanceof JFrame) {
            Utils.setBusyCursor((JFrame) w);
        } else if (w instanceof JDialog) {
            Utils.setBusyCursor((JDialog) w);
        }
    }

    private static final void resetBusyCursor(Component parent) {
        Window w = Utils.getWindowParent(parent);
        if (w instanceof JFrame) {
            Utils.resetBusyCursor((JFrame) w);
        } else if (w instanceof JDialog) {
            Utils.resetBusyCursor((JDialog) w);
        }
    }

    public static void setDebugging(boolean debugging) {
        MessageUtils.debugging = debugging;
    }

    /**
     * Each pass adds five more lines of three sentences, so eight dialogs appear with 5, 10 and up
     * to 40 lines, exercising wrapping and scrolling.
     */
    static public void main(String [] args) {
        String x = "Now is the time for all good men to come to the aid of their party.  ";
        String xxx = x + x + x + "\n";
        StringBuffer buf = new StringBuffer();
        setDebugging(true);
        for (int i=0; i<8; i++) {
            for (int j=0; j<5; j++) {
                buf.append(xxx);
            }
            showMessageDialog(null, MsgType.WARNING, buf.toString());
        }
        System.exit(0);
    }
}
