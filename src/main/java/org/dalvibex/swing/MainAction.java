package org.dalvibex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * This is a generic class that can act as both event listener
 * and the source of widgets - menus and buttons - that can be
 * connected to that listener.
 * <p>
 * Each instance contains a list of all of the widgets that have been
 * connected.  This list can be used to activate or deactivate (i.e.
 * setEnabled() calls get propagated down) all of the connected widgets.
 * It is assumed that every widget connected also shares the listener
 * interface.
 *
 */
public abstract class MainAction implements ActionListener {
    /** The default name to call this action */
    protected String name = null;

    /** The connected buttons and the state for the name */
    private TriState triState = TriState.NONE;

    /** The list of connected AbstractButtons (JButton, JMenuItem, etc) */
    private ArrayList<AbstractButton> list = new ArrayList<AbstractButton>();

    /** The hash map used by putValue() and getValue() */
    private HashMap hash = new HashMap();

    /** The attribute name for the menu name or label */
    public static final String MENU_NAME = "MenuName";
    /** The attribute name for the tool bar button name or label */
    public static final String TOOL_NAME = "ToolName";
    /** The attribute name for the tool tip text */
    public static final String TIP_TEXT = "TipText";
    /** The attribute name for the associated icon */
    public static final String ICON = "Icon";
    /** The attribute name for the key code */
    public static final String KEYCODE = "KeyCode";

    /**
     * Private so every subclass must go through a constructor that fills in the attributes.
     */
    private MainAction() {
        // Private to prevent default constructor
    }

    /**
     * Create a new MainAction with as much information as we know.
     * @param menuName is the name used in the menu item
     * @param icon is the icon used for buttons
     * @param toolName is the name used for buttons
     * @param tipText the text used for the tip.
     * @param key is the accelerator key for the menu
     */
    public MainAction(String menuName, Object icon, String toolName,
        String tipText, KeyStroke key) {
        // name is kept apart from MENU_NAME; toString and the copy constructor read name, not the
        // menu attribute.
        name = menuName;
        setMenuName(menuName);
        setToolName(toolName);
        setToolTip(tipText);
        setAccelerator(key);
        // icon may be an Icon or a String path loaded through Utils; any other type throws Error,
        // and null leaves no icon.
        if (icon != null) {
            if (icon instanceof Icon) {
                setIcon((Icon)icon);
            } else if (icon instanceof String) {
                setIcon((String) icon);
            } else {
                throw new Error("Unknown icon class: " + icon.getClass());
            }
        }
        // init() runs last, once all attributes are set; an override runs before the subclass
        // constructor body and its field initializers.
        init();
    }

    /**
     * Create a new MainAction with as much information as we know.
     * @param menuName is the name used in the menu item
     * @param icon is the icon used for buttons
     * @param toolName is the name used for buttons
     * @param tipText the text used for the tip.
     * @param code is the accelerator key code for the menu where
     *      control is wanted (or Command on the Mac)
     */
    public MainAction(String menuName, Object icon, String toolName,
        String tipText, int code) {
        // The modifier comes from Utils.getMenuMask(), the same one setAccelerator(int) uses.
        this(menuName, icon, toolName, tipText,
            KeyStroke.getKeyStroke(code, Utils.getMenuMask()));
    }

    /**
     * Create a new MainAction with as much information as we know.
     * @param menuName is the name used in the menu item
     * @param icon is the icon used for buttons
     * @param toolName is the name used for buttons
     * @param tipText the text used for the tip.
     * @param code is the accelerator key code for the menu
     * @param event is the key event control code (CTRL_MASK, etc)
     */
    public MainAction(String menuName, Object icon, String toolName,
        String tipText, int code, int event) {
        this(menuName, icon, toolName, tipText,
            KeyStroke.getKeyStroke(code, event));
    }

    /**
     * Set the menu name and accelerator key.  The control accelerator key is used.
     * If you want a different accelerator, then you must use the 5 arg constructor.
     * @param menuName the name for menu
     * @param code is the accelerator key code for the menu where
     *      control is wanted (or Command on the Mac)
     */
    public MainAction(String menuName, int code) {
        // The tool name repeats the menu name; there is no icon or tip text.
        this(menuName, null, menuName, null, code);
    }

    /**
     * Create a new MainAction with as much information as we know.
     * @param menuName is the name used in the menu item
     * @param icon is the icon used for buttons
     * @param toolName is the name used for buttons
     * @param tipText the text used for the tip.
     */
    public MainAction(String menuName, Object icon, String toolName,
        String tipText) {
        // No accelerator is set.
        this(menuName, icon, toolName, tipText,
            (KeyStroke) null);
    }

    /** Create a new MainAction with just a menu name */
    public MainAction(String menuName) {
        this(menuName, null, menuName, null, null);
    }

    /** Clone/Duplicate the action, used mostly within subclasses for private copies */
    public MainAction(MainAction action) {
        // The copy takes name, not getMenuName(), and shares the icon and keystroke objects;
        // registered widgets and selection state are not copied.
        this(action.name,
            action.getIcon(),
            action.getToolName(),
            action.getToolTip(),
            action.getAccelerator()
        );
    }

    public void init() {
        // Do nothing unless overridden
    }

    /** The abstract method called when an action is registered by one of
     * the hooks this class gives out via create*() calls.
     *
     * @param e is the event passed in by actionPerformed()
     */
    public abstract void doAction(ActionEvent e);

    /**
     * The default implementation of the ActionListener interface.
     * This allows a class that extends this to be hooked up directly
     * into Menu and ActionListeners.  The default implementation extracts
     * the current state if the source is a {@link TriStateComponent} or
     * an AbstractButton and then calls the {@link #doAction(ActionEvent)}.
     *
     * @param e is the event to handle
     */
    public void actionPerformed(ActionEvent e) {
        // The state is read from the source before doAction, and it is pushed to every registered
        // widget so they stay in step.
        if (e.getSource() instanceof TriStateComponent) {
            setTriState(((TriStateComponent) e.getSource()).getTriState());
        } else if (e.getSource() instanceof AbstractButton) {
            setSelected(((AbstractButton) e.getSource()).isSelected());
        }
        doAction(e);
    }

    /**
     * Print out the contents of the MainAction.  This is mainly
     * used for debugging purposes
     *
     *@return the strings necessary for debugging
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(200);
        buf.append("[MainAction: ");
        buf.append(name);
        buf.append("]");
        return buf.toString();
    }

    /**
     * Every registered button gets the value first, then the stored state follows it.
     */
    public void setSelected(boolean selected) {
        for (AbstractButton b : list) {
            b.setSelected(selected);
        }
        triState = TriState.convertBoolean(selected);
    }

    public boolean isSelected() {
        return triState.isSelected();
    }

    /**
     * Set the state for all of the connections.  How this works is
     * dependent on the implementation.  By default, any AbstractButton
     * that is not also a TriStateComponent will have {@link AbstractButton#setSelected}
     * called.
     *
     * @param triState - the tristate as defined via {@link TriState}
     */
    public void setTriState(TriState triState) {
        // TriState widgets take the full state; plain buttons take only its boolean form.
        for (AbstractButton b : list) {
            if (b instanceof TriStateButton) {
                ((TriStateButton) b).setTriState(triState);
            } else if (b instanceof TriStateMenuItem) {
                ((TriStateMenuItem) b).setTriState(triState);
            } else {
                b.setSelected(triState.isSelected());
            }
        }
        this.triState = triState;
    }


    /**
     * Duplicates are allowed, and this does not add the listener; the caller must hook the button
     * up itself.
     */
    public void register(AbstractButton b) {
        list.add(b);
    }

    public void unregister(AbstractButton b) {
        // Only the first occurrence is removed.
        int index = list.indexOf(b);
        if (index >= 0) {
            list.remove(index);
        }
    }

    /**
     * Widgets leave the list but keep this as their action listener.
     */
    public void unregisterAll(){
        list.clear();
    }

    public void setEnabled(boolean enabled) {
        for (int i = list.size() - 1; i >= 0; i--) {
            AbstractButton b = (AbstractButton) list.get(i);
            b.setEnabled(enabled);
        }
    }


    /**
     * Each create* method adds this as listener and registers the widget, so it follows setEnabled
     * and setSelected.
     */
    public JButton createJButton() {
        JButton b = new JButton(getToolName(), getIcon());
        b.addActionListener(this);
        b.setToolTipText(getToolTip());
        list.add(b);
        return b;
    }

    public JMenuItem createJMenuItem() {
        JMenuItem mi = new JMenuItem(getMenuName());
        mi.addActionListener(this);
        mi.setAccelerator(getAccelerator());
        list.add(mi);
        return mi;
    }

    public JRadioButtonMenuItem createJRadioButtonMenuItem() {
        JRadioButtonMenuItem mi = new JRadioButtonMenuItem(getMenuName());
        mi.addActionListener(this);
        mi.setAccelerator(getAccelerator());
        // New selectable items start with the current selection state.
        mi.setSelected(triState.isSelected());
        list.add(mi);
        return mi;
    }

    public JCheckBoxMenuItem createJCheckBoxMenuItem() {
        JCheckBoxMenuItem mi = new JCheckBoxMenuItem(getMenuName());
        mi.addActionListener(this);
        mi.setAccelerator(getAccelerator());
        mi.setSelected(triState.isSelected());
        list.add(mi);
        return mi;
    }

    public TriStateMenuItem createTriStateMenuItem() {
        TriStateMenuItem mi = new TriStateMenuItem(getMenuName());
        mi.addActionListener(this);
        mi.setAccelerator(getAccelerator());
        list.add(mi);
        return mi;
    }

    public JCheckBox createJCheckBox() {
        JCheckBox cb = new JCheckBox(getMenuName());
        cb.addActionListener(this);
        cb.setToolTipText(getToolTip());
        cb.setSelected(triState.isSelected());
        list.add(cb);
        return cb;
    }

    public TriStateButton createTriStateButton() {
        TriStateButton b = new TriStateButton(getToolName());
        b.addActionListener(this);
        b.setToolTipText(getToolTip());
        b.setTriState(triState);
        list.add(b);
        return b;
    }

    protected final void putValue (String attribute, Object value)
    {
        // A null value is stored, not removed; getValue returns null either way.
        if (attribute != null) {
            hash.put(attribute, value);
        } else {
            hash.remove(attribute);
        }
    }

    protected final Object getValue (String attribute)
    {
        return hash.get(attribute);
    }

    public String getMenuName () {
        // The getters cast, so a value put under a key must match the getter's type or a
        // ClassCastException follows.
        return (String) getValue(MENU_NAME);
    }

    public String getToolName () {
        return (String) getValue(TOOL_NAME);
    }

    public String getToolTip () {
        return (String) getValue(TIP_TEXT);
    }

    public Icon getIcon () {
        return (Icon) getValue(ICON);
    }

    public KeyStroke getAccelerator () {
        return (KeyStroke) getValue(KEYCODE);
    }

    public void setMenuName (String v) {
        putValue (MENU_NAME, v);
    }

    public void setToolName (String v) {
        putValue (TOOL_NAME, v);
    }

    public void setToolTip (String v) {
        putValue (TIP_TEXT, v);
    }

    public void setIcon (Icon v) {
        putValue (ICON, v);
    }

    /**
     * The path is loaded through Utils, the same as a String icon passed to the constructor.
     */
    public void setIcon (String s) {
        setIcon(Utils.loadImageIcon(s));
    }

    /**
     * Uses the same modifier mask as the int-code constructor.
     */
    public void setAccelerator (int code) {
        setAccelerator(KeyStroke.getKeyStroke(code, Utils.getMenuMask()));
    }

    public void setAccelerator (KeyStroke key) {
        putValue (KEYCODE, key);
    }
}
