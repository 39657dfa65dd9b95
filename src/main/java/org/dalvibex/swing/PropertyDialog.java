/*
 * Builds a modal dialog that gathers property panels from a subclass and saves them together. The
 * constructor calls the subclass hooks isUsingTabs and addAllTabs, lays the panels out above an
 * OK, Cancel and Revert button row, then loads every panel's values with revertAll. OK checks
 * every panel first and stops at the first failing panel, so values are stored only when all
 * panels pass; after storing, writePrefs runs and the dialog is disposed. The hooks run inside
 * this class's constructor, so a subclass's own field initializers have not run yet when they are
 * called.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Provides a property editor window composed of a set of tabs
 * derived from the PropertyPanel class.
 *
 *
 **/

/**
 *
 * To use, create a new PropertyDialog as you would any frame type window.
 *
 **/

public abstract class PropertyDialog extends JDialog {
    /**
     * containers for panels of function
     **/
    protected PropTabPane tab = new PropTabPane();

    protected boolean expertMode = false;

    /**
     * Holds the PropTabItem objects in the order addTab received them, so index i here is also tab
     * index i in the OK handler.
     */
    protected Vector panels = new Vector();
                                        
    /**
     * Throws ArrayIndexOutOfBoundsException when i is not below getPanelCount().
     */
    public final PropertyPanel getPanel (int i) {
        return ((PropTabItem) panels.get(i)).getPanel();
    }

    public final int getPanelCount() {
        return panels.size();
    }

    private void debug (String msg) {
        System.out.println(msg);
    }


    /**
     * No owner frame and the default title "Property Editor".
     */
    public PropertyDialog () {
        this (null, "Property Editor");

    } // PropertyDialog

    public PropertyDialog (Frame parent, String title) {
        // Modal, so a caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
        super (parent, title, true);

        setVisible(false);

        /*
         * lay out the main panel
         */

        //
        // top
        //
        tab = new PropTabPane (isUsingTabs());
        // The tab pane goes in the centre and the button row in the south.
        JPanel p = new JPanel(new BorderLayout());


        // create the different tabs
        //
        addAllTabs();

        p.add(tab, "Center");

        //
        // bottom
        //
        JPanel p1 = new JPanel (new FlowLayout());

        JPanel p2 = new JPanel(new GridLayout(1, 0, 10, 5));

        JButton b = new JButton("OK");
        b.setActionCommand("ok");

        b.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Declared outside the loop so the catch block still knows which panel failed.
                    // Example: with three panels where panel 1 throws, tab 1 is selected and no
                    // panel gets setValues.
                    int i = 0;

                    try {
                        for (i=0; i<getPanelCount(); i++) {
                            getPanel(i).checkValues();
                        } // for
                    } catch (Exception exc) {
                        Utils.showWarningMessage(exc.getMessage());

                        // switch to appropriate tab panel displaying error
                        //
                        tab.setSelectedIndex(i);
                        
                        return;
                    }

                    // Reached only when every checkValues call returned normally.
                    for (i=0; i<getPanelCount(); i++) {
                        getPanel(i).setValues();
                    } // for

                    // Runs after every panel has stored its values, so writePrefs sees the
                    // complete new set.
                    writePrefs();
                    PropertyDialog.this.dispose();
                }
            });

        p2.add(b);

        b = new JButton("Cancel");
        b.setActionCommand("cancel");

        b.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PropertyDialog.this.dispose();
                }
            });

        p2.add(b);

        b = new JButton("Revert");
        b.setActionCommand("revert");

        b.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Reloads every panel's values; the dialog stays open.
                    revertAll();
                }
            });

        p2.add(b);

        p1.add(p2);
        p.add(p1, "South");


        // force components to the design default values
        //
        revertAll();

        // Panels already hold their reverted values here, so pack below sizes them with real
        // content.
        setContentPane(p);

        pack();

        // Placed after pack so the window's final size is known when it is centred.
        Utils.centerWindow (this);

    } // ctor(Frame)


    public boolean isExpert() {
        return (expertMode);

    } // isExpert()


    public abstract void addAllTabs();

    
    public abstract void writePrefs();

    
    public abstract boolean isUsingTabs();


    /**
     * Adds to panels and to the tab pane together; keeping both in the same order is what lets the
     * OK handler select the failing tab by panel index.
     */
    protected final void addTab (PropTabItem item) {
        panels.add(item);
        tab.addTab(item);
    }

    /**
     * The content pane is invalidated, validated and repainted so the new layout of the tab pane
     * shows at once.
     */
    public void setUsingTabs (boolean usingTabs) {
        tab.setUsingTabs(usingTabs);
        Component c = getContentPane();

        c.invalidate();
        c.validate();
        c.repaint();
        } // setUsingTabs


    /**
     * Stores the flag for isExpert and passes it to every panel in insertion order.
     */
    public void toggleExpert (boolean expertMode) {
        this.expertMode = expertMode;

        for (Iterator iter = panels.iterator(); iter.hasNext(); ) {
            ((PropTabItem)iter.next()).getPanel().resetAdvancedMode (expertMode);
        } // for

    } // toggleExpert(boolean)


    /**
     * Also called from the constructor right after addAllTabs, so each panel's revertValues must
     * work before the dialog is shown.
     */
    public final void revertAll() {
        for (Iterator iter = panels.iterator(); iter.hasNext(); ) {
            ((PropTabItem)iter.next()).getPanel().revertValues();
        } // for

    } // revertAll()



} // class PropertyDialog
