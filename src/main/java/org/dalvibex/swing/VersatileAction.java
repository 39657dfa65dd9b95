package org.dalvibex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * A versatile action. This is an abstract class. Just at least define 
 * the doAction method, define a constructor and override whatever 
 * methods are needed.
 *
 */
public abstract class VersatileAction 
extends AbstractAction
implements ActionListener
{
    /**
     * Private so every subclass has to pass a name through one of the public constructors.
     */
    private VersatileAction () {
    }

    private String name = null;
    private boolean selected = false;

    private ArrayList list = new ArrayList();


    /**
     * Value for getValue to return the Icon for when the button is selected.
     */
    public static final String SELECTED_ICON = "SelectedIcon";


    /**
     * Value for getValue to return the Icon for when the button is not selected.
     */
    public static final String UNSELECTED_ICON = "UnselectedIcon";


    public VersatileAction (String name) {
        this(name, (Icon)null);
    }
    

    /**
     * All public constructors run through here. init runs before a subclass's own field
     * initializers, and the three- and five-argument constructors call it again, so overrides must
     * tolerate repeated calls.
     */
    private VersatileAction (String name, Icon icon) {
        super (name, icon);
        this.name = name;
        setEnabled (true);
        init();
    }

    /**
     * Convenience class supplying a name and creates a keystroke
     * accelerator for the action using the keyboard commands for showing a menu.
     * @param name the name of the action
     * @param code the keyboard code without ctrl|command
     */
    public VersatileAction (String name, int code) {
        this (name, (Icon)null);
        setAccelerator (code);
    }


    /**
     * @param iconName the name of the icon to load
     * @param toolTip the tool tip to assign
     */
    public VersatileAction (String name, String iconName, String toolTip) {
        this(name, Utils.loadImageIcon(iconName));
        setToolTip(toolTip);
        init();
    }


    /**
     * Similar to VersatileAction(name,iconName,toolTip) but also
     * loads the respective selected & unselected Icons.
     */
    public VersatileAction (String name, String icon, String selectedIcon, 
            String unselectedIcon, String toolTip) {
        this (name, icon, toolTip);
        putValue (SELECTED_ICON, Utils.loadImageIcon(selectedIcon));
        putValue (UNSELECTED_ICON, Utils.loadImageIcon(unselectedIcon));
        init ();
    }

    /**
     * Called at the end of the constructor.
    */
    public void init () {}

    /**
     * Perform the specified action.
     */
    public abstract void doAction (ActionEvent e);

    /**
     * Calls doAction.
     * @see #doAction
     */
    public void actionPerformed (ActionEvent e) {
        // Copy the clicked button's state to every registered button first, so doAction sees the
        // new isSelected(). Events from non-buttons leave the selection alone.
        if (e.getSource() instanceof AbstractButton) {
            setSelected(((AbstractButton)e.getSource()).isSelected());
        }
        doAction (e);
    }

    public String toString () {
        return "[VersatileAction: " + name + "]";
    }
    
    /**
     * Covers every registered button, including plain ones from createJButton and createJMenuItem.
     * Setting selection does not fire action events, so this does not re-enter actionPerformed.
     */
    public void setSelected (boolean selected) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next ();
            if (obj instanceof AbstractButton) {
                ((AbstractButton)obj).setSelected(selected);
            }
        }
        this.selected = selected;
    }

    public boolean isSelected () {
        return selected;
    }

    /**
     * Iterates the live register list, so removing through it unregisters the button.
     */
    protected Iterator componentIterator () {
        return list.iterator();
    }


    /**
     * Add a button that is currently on the screen to the register
     * list. This allows buttons already on the screen to be properly
     * enabled and disabled.
     */
    public void register (AbstractButton b) {
        // No listener is added; the button only follows enable and selection changes. Duplicates
        // are kept, and unregister removes one occurrence per call.
        list.add (b);
    }


    /**
     * Remove a button from the register list.
     */
    public void unregister (AbstractButton b) {
        int index = list.indexOf(b);
        if (index >= 0) list.remove (index);
    }

    public void unregisterAll () {list.clear();}

    /**
     * Set the enabled attribute of all the components associated
     * with this action, as well
     * as calling <code>super.setEnabled</code>.
     */
    public void setEnabled (boolean enabled){
        super.setEnabled (enabled);
        // Every entry comes from register or a create method, so the cast holds.
        for (int i = list.size()-1; i >= 0; i--) {
            AbstractButton b = (AbstractButton)list.get(i);
            b.setEnabled (enabled);
        }
    }


    /**
     * @return a JButton with a text name returned by getName(). 
     * If the text name should not be used the caller should setText("")
     */
    public JButton createJButton() {
	// Properties are copied once here, so later putValue calls do not reach buttons already
	// created. No icon is set on this button.
	JButton b = new JButton ((String)getValue(NAME));
	b.addActionListener (this);
	b.setToolTipText ((String)getValue(SHORT_DESCRIPTION));
	list.add (b);
        return b;
    }


    public JMenuItem createJMenuItem() {
	JMenuItem mi = new JMenuItem ((String)getValue(NAME));
	mi.addActionListener (this);
        // With no accelerator set this passes null, and the item gets none.
        mi.setAccelerator (getAccelerator());
	list.add(mi);
        return mi;
    }


    public JRadioButtonMenuItem createJRadioButtonMenuItem () {
	JRadioButtonMenuItem mi = new JRadioButtonMenuItem ((String)getValue(NAME));
	mi.addActionListener (this);
	mi.setAccelerator (getAccelerator());
	list.add(mi);
        return mi;
    }


    public JCheckBoxMenuItem createJCheckBoxMenuItem () {
	JCheckBoxMenuItem mi = new JCheckBoxMenuItem ((String)getValue(NAME));
	mi.addActionListener (this);
	mi.setAccelerator (getAccelerator());
	list.add(mi);
        return mi;
    }

    public JToggleButton createJToggleButton () {
	JToggleButton cb = new JToggleButton ();
        cb.addActionListener (this);
	cb.setText ((String)getValue(NAME));
	cb.setIcon ((Icon)getValue(UNSELECTED_ICON));
	cb.setSelectedIcon ((Icon)getValue(SELECTED_ICON));
	cb.setToolTipText ((String)getValue(SHORT_DESCRIPTION));
        // Starts in the action's current selection. The icons are null unless the five-argument
        // constructor supplied them.
        cb.setSelected (isSelected());
        list.add (cb);
        return cb;
    }


    public JCheckBox createJCheckBox () {
	JCheckBox cb = new JCheckBox ();
        cb.addActionListener (this);
	cb.setText ((String)getValue(NAME));
	cb.setToolTipText ((String)getValue(SHORT_DESCRIPTION));
        cb.setSelected (isSelected());
        list.add (cb);
        return cb;
    }


    public void setAccelerator (int code) {
	// The modifier comes from Utils.getMenuMask, so callers pass only the key code.
	setAccelerator (KeyStroke.getKeyStroke (code, Utils.getMenuMask()));
    }


    public void setAccelerator (KeyStroke key) {putValue (ACCELERATOR_KEY, key);}
    public KeyStroke getAccelerator () {return (KeyStroke)getValue(ACCELERATOR_KEY);}


    public void setToolTip (String toolTip) {putValue (SHORT_DESCRIPTION, toolTip);}
    /**
     * Returns the constructor's name; changing NAME through putValue does not affect it.
     */
    public final String getName () {return name;}
}
