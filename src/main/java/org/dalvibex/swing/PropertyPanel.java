/*
 * Base for one page of editable properties that follows a check, store and reload contract. A
 * subclass fills the panel with addMainPanel and implements checkValues, setValues and
 * revertValues. The panel can sit in PropertyDialog or be shown alone with showDialog, which wraps
 * it in a modal dialog with OK, Revert and Cancel buttons. In both cases checkValues runs before
 * setValues, and a thrown exception's message is shown as a warning.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.dalvibex.util.FontFactory;

/**
 *
 * A panel that is provide as an extension to the PropertyDialog class.
 *
 **/

public abstract class PropertyPanel extends JPanel {
    /**
     * Shown as the bold header by addMainPanel, so it must be set before that call.
     */
    protected String title;

    public abstract void revertValues();

    public abstract void setValues();

    /**
     * Should throw with a message for the user when input is invalid; setValues is called only
     * after this returns normally.
     */
    public abstract void checkValues() throws Exception;

    /**
     * Does nothing by default; PropertyDialog.toggleExpert calls it on every panel.
     */
    public void resetAdvancedMode (boolean expertMode) {

    } // resetAdvancedMode(boolean)
    

    public PropertyPanel (String title) {
        this.title = title;

    } // Constructor


    public PropertyPanel () {
        // Placeholder title used until a subclass sets its own.
        this ("*** UNSET ***");

    } // Constructor


    /**
     * Replaces the layout with a BorderLayout and puts the grid in the north, so the content keeps
     * its preferred height instead of stretching.
     */
    public void addMainPanel (JComponent comp) {
        GridPanel p = new GridPanel();

        JLabel l = new JLabel(title, SwingConstants.CENTER);
        l.getForeground();
        l.getBackground();
        l.setOpaque(true);
        // The header background is a darker shade of the label's current background.
        l.setBackground(l.getBackground().darker());
        l.setFont(FontFactory.getFont("SansSerif", Font.BOLD, 18));

        p.addLine(l, true);
        p.addLine(GridPanel.SPACER);
        p.addLine (comp, true);
        p.addLine(GridPanel.SPACER);

        setLayout(new BorderLayout());
        add(p, "North");

    } // addMainPanel(JComponent)


    /**
     * Result of the last showDialog call; true only when OK passed checkValues.
     */
    public boolean okHit = false;


    /**
     * Adding this panel to the new content panel moves it out of any container it was in before.
     * The dialog is hidden, not disposed, when a button closes it.
     */
    public boolean showDialog (javax.swing.JFrame parent, String title) {
        final JDialog dialog = new JDialog (parent, title);
       
        dialog.setVisible(false);
        // Set before setVisible(true), so that call blocks until a button hides the dialog.
        dialog.setModal(true);

        // Cleared so a true from an earlier call can't leak into this one.
        okHit = false;

        JPanel panel = new JPanel (new BorderLayout());
        panel.add(PropertyPanel.this, "Center");

        JButton ok = new JButton("OK");
        JButton revert = new JButton("Revert");
        JButton cancel = new JButton("Cancel");

        ok.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        checkValues();
                    }
                    catch (java.lang.Exception exc) {
                        Utils.showWarningMessage(exc.getMessage());

                        // The dialog stays open so the user can correct the input.
                        return;
                    }

                    setValues();

                    okHit = true;

                    dialog.setVisible(false);
                }
            });

        cancel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okHit = false;
                    dialog.setVisible(false);
                }
            });
            
        revert.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    revertValues();
                }
            });

        ButtonPanel bp = new ButtonPanel(new JButton[] {ok,
                                                        revert,
                                                        cancel},
                                         ButtonPanel.RIGHT);

        bp.setBorder(BorderFactory.createRaisedBevelBorder());

        panel.add(bp, BorderLayout.SOUTH);

        dialog.setContentPane(panel);
        dialog.pack();
        Utils.centerWindow (dialog);
        Utils.fixWindow(dialog);

        dialog.setVisible(true);

        // Read after the modal setVisible(true) has returned, so it holds the button the user
        // chose.
        return okHit;

    } // showDialog(javax.swing.JFrame, String)

} // class
