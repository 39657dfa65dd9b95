/*
 * Presents a boolean as two mutually exclusive radio buttons, where the Yes button selected means
 * true. A ButtonGroup keeps exactly one of the two selected when the user clicks. Each button
 * reports its clicks to this panel, which re-sends them with itself as the source to its own
 * listeners. The add overloads are blocked, so the panel only ever holds the two buttons.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Checkbox that looks like two radio buttons
 *
 **/

public class RadioCheckBox extends JPanel implements ActionListener {
    protected JRadioButton rbYes;
    protected JRadioButton rbNo;
    
    /**
     * Duplicates are kept, so a listener added twice is called twice per click.
     */
    ArrayList listenerList = new ArrayList();


    public RadioCheckBox (String textYes, String textNo, boolean initial) {
        // A single column, so the Yes button sits above the No button.
        super (new GridLayout (0, 1));

        rbYes = new JRadioButton (textYes, initial);
        rbNo = new JRadioButton (textNo, !initial);

        ButtonGroup gbox = new ButtonGroup();
        gbox.add (rbYes);
        gbox.add (rbNo);

        // super.add is used because this class's own add overloads throw.
        super.add (rbYes);
        super.add (rbNo);

        rbYes.addActionListener (this);
        rbNo.addActionListener (this);

    } // Constructor


    public RadioCheckBox (boolean initial) {
        this ("Yes", "No", initial);

    } // Constructor


    public RadioCheckBox () {
        this (true);

    } // Constructor


    public void setToolTipText (String text) {
        rbYes.setToolTipText (text);
        rbNo.setToolTipText (text);

    } // setToolTipText(String)

        
    /**
     * Every public add overload throws an Error, so a caller can't put other components into the
     * pair.
     */
    public Component add(Component c) {
        throw new Error  ("RadioCheckBox.add() not allowed");
    }


    public Component add(String name, Component c) {
        throw new Error  ("RadioCheckBox.add() not allowed");
    }


    public Component add(Component c, int index) {
        throw new Error  ("RadioCheckBox.add() not allowed");
    }


    public void add(Component c, Object obj) {
        throw new Error  ("RadioCheckBox.add() not allowed");
    }


    public void add(Component c, Object obj, int index) {
        throw new Error  ("RadioCheckBox.add() not allowed");
    }


    public boolean isSelected() {
        return rbYes.isSelected();

    } // isSelected()


    /**
     * Both buttons are set so the pair ends in the requested state for either value. This sets the
     * state without a click, so listeners registered here are not notified.
     */
    public void setSelected (boolean sel) {
        rbYes.setSelected (sel);
        rbNo.setSelected (!sel);
        
    } // setSelected(boolean)

    
    public void addActionListener (ActionListener al) {
        listenerList.add (al);

    } // addActionListener(ActionListener)


    public void removeActionListener (ActionListener al) {
        // Removes only the first matching registration; a listener that was never added is
        // ignored.
        int ind = listenerList.indexOf (al);
        if (ind >= 0)
            listenerList.remove (ind);

    } // removeActionListener(ActionListener)

    
    private void fireListeners (ActionEvent e) {
        int max = listenerList.size();

        for (int i=0; i<max; i++) {
            ActionListener al = (ActionListener) listenerList.get (i);

            al.actionPerformed (e);

        } // for

    } // fireListeners(ActionEvent)


    /**
     * Fires for a click on either button, even one that is already selected, and keeps that
     * button's action command, which is its text by default, for example "Yes". Listeners should
     * read isSelected() for the value.
     */
    public void actionPerformed (ActionEvent e) {
        ActionEvent myEvent = new ActionEvent (this,
                                               e.getID(),
                                               e.getActionCommand(),
                                               e.getModifiers());
        fireListeners (myEvent);
            
    } // actionPerformed(ActionEvent)


    /**
     * Changing the text also changes the default action command that listeners receive.
     */
    public void setYesText (String text) {
        rbYes.setText (text);

    } // setYesText(String)


    public void setNoText (String text) {
        rbNo.setText (text);

    } // setNoText(String)


} // class RadioCheckBox
