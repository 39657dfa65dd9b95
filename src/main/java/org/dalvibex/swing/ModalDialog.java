package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/** This creates a simple, one-use, modal dialog that is useful for gathering
 * input from a user such as the rename panel or other single file input.
 *
 */
public class ModalDialog implements ActionListener {
    JDialog dialog = null;
    String buttonHit = null;
    Window parent = null;

    /**
     * With the three-argument constructor, index 0, "OK", becomes the default button.
     */
    private static String [] defButtons = {"OK", "Cancel"};

    public ModalDialog(Window parent, String title, JPanel dPanel) {
        this(parent, title, dPanel, defButtons, 0);
    }

    /** Create a modal dialog panel
     *@param parent is the parent panel, if any
     *@param title is the title of the panel
     *@param dPanel is the JPanel that contains whatever
     *      input widgets are needed to make up the dialog.
     */
    public ModalDialog(Window parent, String title, JPanel dPanel, String[] buttons) {
        // -1 matches no button index, so no default button is set.
        this(parent, title, dPanel, buttons, -1);
    }


    /** Create a modal dialog panel
     *@param parent is the parent panel, if any
     *@param title is the title of the panel
     *@param dPanel is the JPanel that contains whatever
     *      input widgets are needed to make up the dialog.
     *@param buttons is a string array of buttons.
     *@param defButton is the index of the default button [0..length).
     *      Note that -1 means there is no default.
     */
    public ModalDialog(Window parent, String title, JPanel dPanel, String[] buttons, int defButton) {
        this.parent = parent;
        // The parent shows a busy cursor until show() returns; a parent that is neither JFrame nor
        // JDialog gets an unowned dialog.
        if (parent != null) {
            if (parent instanceof JFrame) {
                Utils.setBusyCursor((JFrame) parent);
                dialog = new JDialog((JFrame) parent);
            } else if (parent instanceof JDialog) {
                Utils.setBusyCursor((JDialog) parent);
                dialog = new JDialog((JDialog) parent);
            }
        }
        if (dialog == null) {
            // The cast picks the JDialog(Frame) constructor for an unowned dialog.
            dialog = new JDialog((JFrame) null);
        }
        dialog.setVisible(false); // BUG? shouldn't have to
        // Modal, so show() blocks until actionPerformed disposes the dialog.
        dialog.setModal(true);

        dialog.setTitle(title);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout());
        JPanel p = new JPanel(new FlowLayout());
        JPanel b = new JPanel(new GridLayout(1, 0, 10, 10));
        for (int i=0; i<buttons.length; i++) {
            JButton btn = new JButton(buttons[i]);
            // show() returns this lower-cased label, e.g. "OK" gives "ok" and "Cancel" gives
            // "cancel".
            btn.setActionCommand(buttons[i].toLowerCase());
            btn.addActionListener(this);
            if (i == defButton) {
                dialog.getRootPane().setDefaultButton(btn);
            }
            b.add(btn);
        }
        // Actions from an ActionMaker panel also close the dialog, and their command becomes the
        // result.
        if (dPanel instanceof ActionMaker) {
            ActionMaker a = (ActionMaker) dPanel;
            a.addActionListener(this);
        }
        p.add(b);
        p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        panel.add(p, BorderLayout.SOUTH);
        panel.add(dPanel, BorderLayout.CENTER);
        dialog.setContentPane(panel);
    }

    public String show() {
        // Cleared so that closing from the title bar, which fires no action, returns null.
        buttonHit = null;
        dialog.pack();
        Utils.positionWindow(parent, dialog);
        dialog.show();

        if (parent != null) {
            if (parent instanceof JFrame) {
                Utils.resetBusyCursor((JFrame) parent);
            } else if (parent instanceof JDialog) {
                Utils.resetBusyCursor((JDialog) parent);
            }
        }

        return buttonHit;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(200);
        buf.append("ModalDialog: dialog=");
        buf.append(dialog == null ? "null" : dialog.toString());
        buf.append(", buttonHit =");
        buf.append(String.valueOf(buttonHit));
        return buf.toString();
    }

    @Override
    public void actionPerformed (ActionEvent e) {
        buttonHit = e.getActionCommand();
        // Disposing ends the modal wait in show().
        dialog.dispose();
    }
}
