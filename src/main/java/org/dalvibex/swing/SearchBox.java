package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dalvibex.swing.event.SearchAdapter;
import org.dalvibex.swing.event.SearchEvent;
import org.dalvibex.swing.event.SearchListener;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.OSXSupport;

/**
 * A search text field with a clear button and an optional popup of
 * search modifiers (fields to search). Listeners are told when the
 * text or the selected modifiers change.
 */

public class SearchBox extends JPanel implements DocumentListener {
    /**
     * The modifier icon opens the field popup. The clear icon empties the text.
     */
    JLabel modLabel;
    JTextField searchText;
    JLabel clearLabel;
    JPanel searchPanel;
    JPanel modList;
    JDialog modDialog;

    // This could be an event queue
    Vector<SearchListener> listenerList = new Vector<SearchListener>();

    /**
     * Both stay null until the constructor has measured the text field.
     */
    Icon clearIcon = null;
    Icon blankIcon = null;

    Icon searchIcon = Utils.loadImageIcon("amber3/s-search.png");
    Icon menuIcon = Utils.loadImageIcon("amber3/s-menu.png");

    Map<String, JCheckBox> modHash = new HashMap<String, JCheckBox>();
    JCheckBox allItem;
    /**
     * False while text or boxes change internally. Listeners are then skipped, but encodedFilter
     * is still rebuilt.
     */
    boolean notifyEnabled = true;
    String[] modifiers;
    
    // Do we allow the user to "check all"
    boolean allModifiers = true;

    /**
     * Read once at construction.
     */
    boolean isAqua = OSXSupport.isMacOSXAqua();

    public static final int LEFT = 0;
    public static final int RIGHT = 2;
    public static final int CENTER = 1;
    public static final int STRETCH = -1;

    static KeyStroke clearKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);

    /**
     * Clearing goes through the document, so documentUpdate blanks the clear icon and notifies
     * listeners.
     */
    AbstractAction clearAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            searchText.setText("");
        }
    };

    /**
     * Creates a natural length search box component, with default
     * clear key combination.
     */
    public SearchBox() {
        this(0);
    }

    /**
     * A search box component
     *
     * @param numChars determines the width of the box
     */
    public SearchBox(int numChars) {
        // The default clear key is Escape with no modifiers.
        this(numChars, clearKey);
    }
    /**
     * A search box component
     *
     * @param numChars determines the width of the box 
     */
    public SearchBox(int numChars, KeyStroke clearKey) {
        setOpaque(false);
        setLayout(new SGLayout(1, 1, SGLayout.FILL, SGLayout.CENTER, 0, 0));

        modLabel = new JLabel("", SwingConstants.CENTER);
        clearLabel = new JLabel("", SwingConstants.CENTER);
        searchText = new JTextField("");
        searchText.getDocument().addDocumentListener(this);

        removeClearKey(clearKey);
        addClearKey(clearKey);
        

        modLabel.setOpaque(false);
        clearLabel.setOpaque(false);

        clearLabel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                searchText.setText("");
            }
        });

        // One radius sizes both the drawn close icon and the rounded border, so the two match.
        int size = CloseIcon.radiusForComponent(searchText);

        clearLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        searchText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        modLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // blankIcon is still null here. setClearIcon below sets the real icon once both icons
        // exist.
        clearLabel.setIcon(blankIcon);
        searchText.setOpaque(false);
        searchText.setBackground(Color.white);
        searchText.setForeground(Color.black);
        modLabel.setIcon(searchIcon);
        modLabel.addMouseListener(modListener);
        
        // Allow for a different or absent icon
        URL icon = getClass().getResource("/images/amber3/clearSearch.png");
        // The image is looked up on the classpath. Without it, a close icon is drawn in the
        // field's own colours.
        if (icon == null) {
            clearIcon = new CloseIcon(searchText.getBackground(), searchText.getForeground(), size);
        } else {
            clearIcon = new ImageIcon(icon);
        }
        // The blank icon has exactly the clear icon's size, so swapping them never changes the
        // field width.
        blankIcon = new BlankIcon(clearIcon.getIconWidth(), clearIcon.getIconHeight());
        setClearIcon(getSearchText());
        
        searchPanel = new JPanel(new BorderLayout(5, 0));
        searchPanel.setOpaque(true);
        searchPanel.setBackground(Color.white);

        searchPanel.add(modLabel, BorderLayout.WEST);
        searchPanel.add(searchText, BorderLayout.CENTER);
        searchPanel.add(clearLabel, BorderLayout.EAST);

        searchPanel.setBorder(new RoundedBevelBorder(1, size));
        
        add(searchPanel);
        
        setSearchWidth(numChars);

        // Builds the filter once here, so getEncodedFilter returns a value before any edit.
        encodeFilter();
    }

    /**
     * Add a clear key action to the search box
     */
    public void addClearKey(KeyStroke key) {
        // The binding fires while focus is in the text field or a component inside it.
        searchText.unregisterKeyboardAction(key);
        searchText.registerKeyboardAction(clearAction, key, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    
    public void removeClearKey(KeyStroke key) {
        searchText.unregisterKeyboardAction(key);
    }

    ActionListener itemListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Clicking "All" checks every box. Clicking any other box resyncs "All" to whether
            // every box is checked.
            if (allItem != null && e.getSource() == allItem) {
                checkAllItems(allItem.isSelected());
            } else {
                if (allItem != null) {
                    checkAllItems(false);
                }
            }
            notifyListeners(SearchEvent.createModifiersEvent(this, getSelectedModifiers()));
        }
    };

    /**
     * With true, checks every box. With false, only sets "All" to whether every box is checked.
     * Does nothing when there is no "All" box. setSelected fires no ActionEvent, so this never
     * re-enters itemListener.
     */
    protected void checkAllItems(boolean setAll) {
        if (allItem == null) {
            return;
        }
        for (JCheckBox cbox : modHash.values()) {
            if (setAll) {
                cbox.setSelected(true);
            } else {
                if (!cbox.isSelected()) {
                    allItem.setSelected(false);  // TODO unset the listener
                    return;
                }
            }
        }
        if (!setAll) {
            allItem.setSelected(true);  // TODO unset the listener
        }
    }

    /**
     * The dialog opens at the click point in screen coordinates. It is modal, so setVisible(true)
     * blocks until OK or close. The busy cursor is shown on the owning JFrame only for that time.
     * With no modifiers this does nothing.
     */
    MouseAdapter modListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            setupModDialog();
            if (modDialog != null) {
                Window parent = Utils.getWindowParent(SearchBox.this);
                JFrame frame = ((parent != null) && parent instanceof JFrame) ? (JFrame) parent: null;
                Point loc = e.getComponent().getLocationOnScreen();
                int x = loc.x + e.getX();
                int y = loc.y + e.getY();

                modDialog.pack();
                Utils.moveWindow(modDialog, x, y);
                if (frame != null) {
                    Utils.setBusyCursor(frame);
                }
                modDialog.setVisible(true);
                if (frame != null) {
                    Utils.resetBusyCursor(frame);
                }
            }
        }
    };

    //TODO: Is this broken?
    public boolean requestFocus(boolean reselect) {
        // Make the textbox request focus
        if (reselect) {
            searchText.selectAll();
        }
        searchText.requestFocusInWindow();
        return true;
    }

    public void requestFocus() {
        requestFocus(false);
    }

    /**
     * Turn the search on or off. When off, the search text field is disabled.
     */
    public void enableSearch(boolean enabled) {
        searchText.setEnabled(enabled);
    }

    /**
     * Set the modifiers for this search box. Null or a zero length array will remove the modifier.
     */
    public void setModifierNames(String[] modifiers) {
        // Keeps the caller's array itself, not a copy. allModifiers is read only here, so
        // setAllModifiers must come first to take effect.
        this.modifiers = modifiers;
        modHash.clear();

        if (modifiers == null || modifiers.length == 0) {
            modList = null;
            modDialog = null;
            // Null or empty drops the popup and restores the plain search icon.
            modLabel.setIcon(searchIcon);
            return;
        }

        // Make a panel with the modifier list
        if (modList == null) {
            // modList is reused, so a dialog already built around it shows the new boxes.
            modList = new JPanel(new GridLayout(0,1));
        } else {
            modList.removeAll();
        }

        modLabel.setIcon(menuIcon);
        modList.add(new JLabel("Search Fields"));
        if (allModifiers) {
            JCheckBox cbox = new JCheckBox("All");
            cbox.setSelected(true);
            cbox.addActionListener(itemListener);
            modList.add(cbox);
            modList.add(new JLabel(" "));
            allItem = cbox;
        } else {
            // don't use modifier
            allItem = null;
        }
        for (int i = 0; i < modifiers.length; i++) {
            JCheckBox cbox = new JCheckBox(modifiers[i]);  
            cbox.setSelected(true);
            cbox.addActionListener(itemListener);
            // With duplicate names, both boxes are shown but only the last is reachable by name.
            modHash.put(modifiers[i], cbox);  //TODO: Lower case?
            modList.add(cbox);
        }
    }

    /**
     * Turn a search modifier on or off
     */
    public void setModifierSelected(String modifier, boolean selected) {
        // Unknown names are ignored. No event fires and the encoded filter is not rebuilt.
        JCheckBox cbox = modHash.get(modifier);
        if (cbox != null) {
            cbox.setSelected(selected);
        }
    }

    /**
     * Return true if this search modifier is selected
     */
    public boolean isModifierSelected(String modifier) {
        JCheckBox cbox = modHash.get(modifier);
        if (cbox == null) {
            return false;
        }
        return cbox.isSelected();
    }

    /**
     * Refreshed by every notifyListeners and by setSelectedModifiers.
     */
    public String getEncodedFilter() {
        return encodedFilter;
    }

    // We will rebuild this any time anything changes
    private String encodedFilter = null;

    /**
     * For text "abc" with Col1 and Col2 selected, this gives "abc@@" followed by those names
     * joined with "%%". Their order follows getSelectedModifiers.
     */
    private void encodeFilter() {
        // Our filter will be the text followed by all selected modifiers
        encodedFilter = getSearchText() + "@@" +
                StringUtils.join(getSelectedModifiers(), "%%");
    }
    
    /**
     * Return an array of selected modifiers--strings in the modList
     * that are currently enabled.
     */
    public String[] getSelectedModifiers() {
        // The order follows HashMap iteration, not the order given to setModifierNames. "All" is
        // not in modHash, so it is never listed.
        List<String> selectedNames = new ArrayList<String>();
        for (JCheckBox cbox : modHash.values()) {
            if (cbox.isSelected()) {
                selectedNames.add(cbox.getText());
            }
        }

        return selectedNames.toArray(new String[selectedNames.size()]);
    }

    /**
     * Set the selected modifiers to the passed array
     *
     * @param sel a list of modifier names that should be selected
     */
    public void setSelectedModifiers(String[] sel) {
        // don't fire events while doing this
        notifyEnabled = false;
        
        // Null selects nothing. Names that match no box are ignored. Listeners get no event, but
        // the filter is rebuilt at the end.
        if (sel == null) {
            sel = new String[0];
        }
        // TODO: Get rid of allBox 
        for (JCheckBox cbox : modHash.values()) {
            cbox.setSelected(false);
        }
        for (int i = 0; i < sel.length; i++) {
            JCheckBox cbox = modHash.get(sel[i]);
            if (cbox != null) {
                cbox.setSelected(true);
            }
        }
        // Resyncs the "All" box to the new selection.
        checkAllItems(false);
        notifyEnabled = true;
        encodeFilter();
    }

    /**
     * Return an array of possible modifiers we might search on
     * If you just want the selected ones, call getSelectedModifiers(). 
     */
    public String[] getModifiers() {
        return modifiers;
    }

    /**
     * Does this search box use all? modifiers
     */
    public boolean hasAllModifiers() {
        return allModifiers;
    }

    /**
     * Should we add "check all" to the modifier menu?
     */
    public void setAllModifiers(boolean enabled) {
        // Takes effect only at the next setModifierNames call.
        allModifiers = enabled;
    }

    /**
     * Completely show or hide the modifiers function of this search
     * box.
     */
    public void enableModifiers(boolean enabled) {
        modLabel.setVisible(enabled);
        modLabel.invalidate();
        validate();
    }

    /** Return true if the modifier popup is enabled (visible) */
    public boolean isModifiersEnabled() {
        return modLabel.isVisible();
    }

    /**
     * Completely show or hide the clear
     * feature of this search box.
     */
    public void enableClear(boolean enabled) {
        clearLabel.setVisible(enabled);
        clearLabel.invalidate();
        validate();
    }

    /** Return true if the clear feature is enabled (visible) */
    public boolean isClearEnabled() {
        return clearLabel.isVisible();
    }


    public void setSearchText(String text) {
        searchText.setText(text);
        // Also moves focus into the field. Listeners get text events through the document.
        searchText.requestFocusInWindow();
    }

    public String getSearchText() {
        return searchText.getText();
    }

    /** Convenience function */
    public void clearSearch() {
        setSearchText("");
    }

    /** 
     * Set the width of the search box, but don't set the width of the text box.
     * This can also be called at runtime to resize the textbox.
     */
    public void setSearchWidth(int numChars) {
        // use the widest character
        String widthText = StringUtils.stringRepeat(numChars, 'M');
        String save = getSearchText();

        // Cleared so that a resize at runtime is measured afresh.
        searchPanel.setPreferredSize(null);
        searchPanel.setMinimumSize(null);

        // temporarily replace the text and see how big it would get
        // this is the easiest way to do it
        notifyEnabled = false;  // don't generate all sorts of events at this stage
        searchText.setText(widthText);
        Dimension d = searchPanel.getLayout().preferredLayoutSize(searchPanel);
        if (OSXSupport.isMacOSX()) {
            // On Mac OS X the box is made 6 pixels taller.
            d.height += 6;
        }
        searchText.setText(save);
        searchPanel.setMinimumSize(d);
        searchPanel.setPreferredSize(d);
        notifyEnabled = true;

        // have to relayout the whole thing
        invalidate();
        searchPanel.invalidate();
        validate();

        Component parent = getParent();

        // The parent is validated too, because its layout depends on this box's new preferred
        // size.
        if (parent != null)	 {
            parent.validate();
        }
    }

    public void addSearchListener(SearchListener l) {
        listenerList.add(l);
    }

    public void removeSearchListener(SearchListener l) {
        listenerList.remove(l);
    }

    protected void notifyListeners(SearchEvent e) {
        // rebuild our encoded filter
        encodeFilter();
        
        // don't fire events if notifiers are off
        if (!notifyEnabled) {
            return;
        }
        // The Vector iterator is fail-fast. A listener must not add or remove listeners during
        // this loop.
        for (SearchListener listener: listenerList) {
            if (e.isSearchTextEvent()) {
                listener.searchTextChanged(e);
            } else if (e.isModifiersEvent()) {
                listener.searchModifiersChanged(e);
            }
        }
    }
    public void removeAllListeners() {
        listenerList.clear();
    }

    protected void setClearIcon(String text) {
        // This is delicate.  The layout should be stable. So if the clear
        // thing visible or not...we can't have the the textfield size change.
        // So, we are just going to change the icon depending on stuff
        if ((text == null) || (text.length() == 0)) {
            clearLabel.setIcon(blankIcon);
        } else {
            clearLabel.setIcon(clearIcon);
        }
    }
    
    /**
     * Runs on every insert, remove or attribute change. Replacing non-empty text can fire a remove
     * then an insert, so listeners may first see an empty string.
     */
    protected void documentUpdate() {
        String text = getSearchText();
        setClearIcon(text);
        Utils.requestFocus(searchText);
        notifyListeners(SearchEvent.createTextEvent(this, text));
    }


    public void insertUpdate(DocumentEvent e) {
        documentUpdate();
    }
    public void changedUpdate(DocumentEvent e) {
        documentUpdate();
    }
    public void removeUpdate(DocumentEvent e) {
        documentUpdate();
    }


    /**
     * The dialog is built once and reused. It is dropped when the modifier list is cleared. With a
     * null owner it is not tied to this box's window.
     */
    private void setupModDialog() {
        if (modList == null) {
            modDialog = null;
            return;
        }

        if (modDialog != null) {
            return;
        }

        modDialog = new JDialog((JFrame) null, "Fields to search");
        modDialog.setVisible(false);
        modDialog.setModal(true);

        modDialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        modList.setBorder(BorderFactory.createEtchedBorder());

        JPanel modPanel = new JPanel(new BorderLayout());

        JScrollPane sp = new JScrollPane(modList);

        modPanel.add(sp, BorderLayout.CENTER);

        JPanel bPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton("OK");

        okButton.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent e) {
                                           modDialog.setVisible(false);
                                       }
                                   });

        bPanel.add(okButton);
        modPanel.add(bPanel, BorderLayout.SOUTH);

        modDialog.setContentPane(modPanel);
    }

    /**
     * Demo window with four fields and a listener that prints each text change.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("Test");
        SearchBox search = new SearchBox(15);

        search.clearSearch();
        search.enableModifiers(true);

        search.setModifierNames(new String[] {"Col1", "Col2", "Col3", "Col4"});
        search.setAllModifiers(true);
        search.enableSearch(true);

        search.addSearchListener(new SearchAdapter() {
            public void searchTextChanged(SearchEvent e) {
                System.out.println(e.getSearchData());
            }
        });

        JPanel p = new JPanel(new BorderLayout());

        JPanel cp = new JPanel();
        cp.setPreferredSize(new Dimension(400, 400));
        cp.setMinimumSize(new Dimension(400, 400));
        p.add(cp, BorderLayout.CENTER);

        JToolBar box = new JToolBar();
        box.add(new JButton(new BlankIcon(40)));
        box.add(Box.createHorizontalGlue());
        box.add(new JLabel("Search: "));
        box.add(search);
        p.add(box, BorderLayout.NORTH);
        frame.setContentPane(p);
        frame.pack();
        search.requestFocus();
        frame.setVisible(true);

        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }
}
