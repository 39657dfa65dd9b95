/*
 * Builds a KeyStroke from a character and InputEvent modifier masks by writing the text form that
 * KeyStroke.getKeyStroke(String) parses. For example, CTRL_MASK|SHIFT_MASK with 's' gives "ctrl
 * shift S".
 */
package org.dalvibex.swing;

import java.awt.event.InputEvent;

import javax.swing.KeyStroke;

public class KeyUtils {
    public static KeyStroke getKeyStroke(Character c, int modifiers) {
	StringBuffer buf = new StringBuffer();
	if ((modifiers & InputEvent.META_MASK) != 0)       buf.append("meta ");
	if ((modifiers & InputEvent.CTRL_MASK) != 0)       buf.append("ctrl ");
	if ((modifiers & InputEvent.ALT_MASK) != 0)        buf.append("alt ");
	if ((modifiers & InputEvent.SHIFT_MASK) != 0)      buf.append("shift ");
	if ((modifiers & InputEvent.ALT_GRAPH_MASK) != 0)  buf.append("alt graph ");
	if ((modifiers & InputEvent.BUTTON1_MASK) != 0)    buf.append("button1 ");
	if ((modifiers & InputEvent.BUTTON2_MASK) != 0)    buf.append("button2 ");
	// The character is upper-cased because the parser reads the last token as a key name such as
	// S.
	buf.append(Character.toUpperCase(c.charValue()));
	return KeyStroke.getKeyStroke(buf.toString());
    }
}
