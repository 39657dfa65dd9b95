package org.talsalor.scoring;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.dalvibex.util.ValueParser;

/**
 * As the name says, this reacts to changes to the score cells and allows the data to be recorded.
 * Or not recorded, if the text isn't a valid number...
 */
public class ScoreDocument extends PlainDocument {
    private boolean editing = true;
    private static final int MAX_DIGITS = 10;
    
    public void setEditing(boolean editing) {
        this.editing = editing;
    }
    
    public boolean isEditing() {
        return editing;
    }
    
    /**
     * With editing on, an insert is kept only when the whole resulting text stays within
     * MAX_DIGITS characters and parses with ValueParser. Removals are not checked here. With
     * editing off, any text is accepted.
     */
    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) return;
        
        String currentText = getText(0, getLength());
        String beforeOffset = currentText.substring(0, offset);
        String afterOffset = currentText.substring(offset, currentText.length());
        String proposedResult = beforeOffset + text + afterOffset;

        double dval = 0.0;
        int len = proposedResult.length();
        if (editing) {
            // Only the length limit beeps. Parse failures are dropped silently.
            if (proposedResult.length() > MAX_DIGITS) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            
            // A single character may be the start of a number that doesn't parse yet.
            if (len == 1) {
                char dig= proposedResult.charAt(0);
                if ((!Character.isDigit(dig))
                    && (dig != '.')
                    && (dig != '-')) return;
            }
            else if (len > 0) {
                try {
                    dval = ValueParser.parseDouble(proposedResult);
                }
                catch (Exception e) {
                    return;
                }
            }
        }
        super.insertString(offset, text, attributes);
    }
}
