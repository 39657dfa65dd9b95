/*
 * Base for calculator key actions. Each action keeps a list of key codes and binds them to a
 * component as key-release keystrokes under several modifier combinations. When fired, it shows
 * its buttons as pressed for the duration of the action.
 */
package org.dalvibex.calc;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.dalvibex.swing.VersatileAction;

abstract class CalcKeyAction extends VersatileAction {

    /**
     * Modifiers each key is bound with: Alt, Ctrl, Meta and none; Shift is added per action, only
     * through shiftAllowed.
     */
    public static int[] masks = {KeyEvent.ALT_MASK, KeyEvent.CTRL_MASK, KeyEvent.META_MASK, 0};

    private boolean shiftAllowed = false;

    public ArrayList keyList = new ArrayList();

    public CalcKeyAction(String display) {
        super(display);
    }

    public void addKeyCode(int keyCode) {
        keyList.add(new Integer(keyCode));
    }

    /**
     * Sets the pressed look on each AbstractButton that componentIterator yields. The release is
     * queued with invokeLater, so it happens after the current event has been handled.
     */
    private void setArmed(final boolean armed) {
        Iterator iter = componentIterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof AbstractButton) {
                final ButtonModel bm = ((AbstractButton) obj).getModel();
                if (armed) {
                    bm.setArmed(true);
                    bm.setPressed(true);
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            bm.setArmed(false);
                            bm.setPressed(false);
                        }
                    });
                }
            }
        }
    }


    public void actionPerformed(ActionEvent e) {
        setArmed(true);
        super.actionPerformed(e);
        setArmed(false);
    }

    /**
     * To have shift key + keycode be allowed.
     *
     * @return Returns the shiftAllowed.
     */
    public boolean isShiftAllowed() {
        return shiftAllowed;
    }

    /**
     * To have shift key + keycode be allowed.
     *
     * @param shiftAllowed The shiftAllowed to set.
     */
    public void setShiftAllowed(boolean shiftAllowed) {
        this.shiftAllowed = shiftAllowed;
    }

    /**
     * Binds every stored key code, on key release, under each mask, plus Shift when it is allowed
     * at call time; changing shiftAllowed afterwards does not alter existing bindings.
     */
    public void registerKey(JComponent comp) {
        Iterator iter = keyList.iterator();
        while (iter.hasNext()) {
            int keyCode = ((Integer) iter.next()).intValue();
            for (int i = 0; i < masks.length; i++) {
                KeyStroke key = KeyStroke.getKeyStroke(keyCode, masks[i], true);
                registerKey(comp, key);
            }
            if (shiftAllowed) {
                KeyStroke key = KeyStroke.getKeyStroke(keyCode, KeyEvent.SHIFT_MASK, true);
                registerKey(comp, key);
            }
        }
    }

    /**
     * Drops any earlier binding of the keystroke on this component first, so the last action
     * registered for a keystroke wins; the binding fires whenever the component's window has
     * focus.
     */
    public final void registerKey(JComponent comp, KeyStroke key) {
        comp.unregisterKeyboardAction(key);
        comp.registerKeyboardAction(this, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
}
