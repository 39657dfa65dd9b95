package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * <p>A text pane that maintains a copy buffer and will place the contents
 * in the copy buffer when invoked.  This class also also manipulates the
 * styled document to appear to log messages of different "types", which
 * appear as bold blue for warning messages, bold red for errors,
 * and regular (with the type expressed as part of the message) for
 * normal information.
 *
 */
public class LoggingPane extends JTextPane implements ClipboardOwner {
    private Style regular, bold, error, warning;
    private Document doc;
    Clipboard clipboard;

    /**
     * Creates a new instance of LoggingPane
     */
    public LoggingPane() {
        /* Create a non-editable sub class of JTextPane and set up the default styles */
        setEditable(false);
        // bold, error and warning all derive from regular, so a change to regular carries into
        // every style.
        Style def = StyleContext.getDefaultStyleContext().
            getStyle(StyleContext.DEFAULT_STYLE);
        regular = addStyle("regular", def);
        bold = addStyle("bold", regular);
        StyleConstants.setBold(bold, true);
        error = addStyle("error", regular);
        StyleConstants.setForeground(error, Color.RED);
        StyleConstants.setBold(error, true);
        warning = addStyle("warning", regular);
        StyleConstants.setForeground(warning, Color.BLUE);
        StyleConstants.setBold(warning, true);
        // The styled document is cached once; every insert goes through it.
        doc = getStyledDocument();
    }

    /** Insert the text into the document according to the style passed in */
    private void insertString(String text, Style style) {
        try {
            // Text is always appended at the end of the document.
            doc.insertString(doc.getLength(), text, style);
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
    }

    /** Log a message and type. The prefix that is passed in is prepended to the
     * text and is also bold.  The text is inserted according the style passed in.
     */
    private void log(String prefix, Style ptype, String text, Style type) {
        // Null or empty text throws, so every entry has content after its prefix.
        if (text == null || text.length() == 0)
            throw new RuntimeException("FinishPanel.log() called with empty text");

        // The newline goes only between entries, so the first entry has no leading blank line.
        if (doc.getLength() > 0)
            /* new output starts on new blank logical line */
            insertString("\n", regular);
        insertString(prefix, ptype);
        insertString(text, type);
        // Moving the caret to the end keeps the newest entry in view when the pane is scrolled.
        getCaret().setDot(doc.getLength());
    }

    /** Log as info.
     *@param text is the text to log.
     */
    public void logInfo(String text) {
        // Only the "INFO: " prefix is bold; the message itself stays regular.
        log("INFO: ", bold, text, regular);
    }

    /** Log as an error.
     *@param text is the text to log.
     */
    public void logError(String text) {
        log("ERROR: ", error, text, error);
    }

    /** Log as a warning.
     *@param text is the text to log.
     */
    public void logWarning(String text) {
        log("WARNING: ", warning, text, warning);
    }

    /** Copy the pane to the clipboard */
    public void copyToClipboard() {
        // The clipboard is looked up on first copy and reused after that.
        initClipboardHook(this);
        setClip(this.getText());
    }

    /** Print out the contents of the text pane to standard output.
     * This is mainly used for debugging purposes
     */
    public void doDebug() {
        System.out.println("LoggingPane: " + this.getText());
    }

    public String getClip() {
        String result = "";
        return result;
    }

    /**
     * A null string is ignored; clipboard must already be set by initClipboardHook.
     */
    public void setClip(String s) {
        if (s != null ) {
            StringSelection contents = new StringSelection(s);
            clipboard.setContents(contents, this);
        }
    }

    /**
     * Nothing is held for the clipboard, so losing ownership needs no cleanup.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents){
        /* Do nothing */
    }

    void initClipboardHook(Component owner) {
        // If the toolkit is null, clipboard stays null.
        if (clipboard == null) {
            Toolkit t  = owner.getToolkit();
            if (t != null) {
                clipboard = t.getSystemClipboard();
            }
        }
    }
}
