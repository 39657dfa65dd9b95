/*
 * Shows one component at a time, like a tabbed pane, with a scrolling column of toggle buttons on
 * the left and a card panel in the centre. addTab records each item in list, in map keyed by its
 * component, and as a card under its name. Pressing a button, or Up and Down on a focused button,
 * calls showTab, which toggles that button on, scrolls it into view if needed and shows its card.
 * lastIndex holds the selected position in list, or -1 when none, and the remove methods adjust it
 * to match.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/*
 * Bar pane that looks something like this:
 *  ______________________
 * |   |                  |
 * | A |                  |
 * |___|                  |
 * |   |                  |
 * | B |                  |
 * |___|                  |
 * |   |                  |
 * | C |                  |
 * |___|                  |
 * |   |                  |
 *  ______________________
 * The interface is something like JTabbedPane.
 */
public class OBarPane extends JPanel implements SwingConstants {
    protected Vector list = new Vector();
    protected Hashtable map = new Hashtable();
    /**
     * Tallest preferred height among the added components; it sets the scroll pane's preferred
     * height.
     */
    protected int maxHeight = 0;
    protected int lastIndex = -1;
    /**
     * Tallest button height plus 2; used as the scroll unit, so one arrow click moves about one
     * button.
     */
    protected int itemSize = -1;

    protected CardPanel cardPanel = new CardPanel();
    protected JPanel tabPanel = new JPanel(new GridLayout(0, 1, 2, 0));
    protected JScrollPane sp = new JScrollPane(tabPanel);

    public OBarPane(){
        super(new BorderLayout());
        add(sp, BorderLayout.WEST);
        add(cardPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    protected class OBarItem {
        public String name = null;
        public Icon icon = null;
        public Component component = null;
        public String tip = null;
        public JToggleButton tab = null;

        public OBarItem(String c_name, Icon c_icon, Component c_component, String c_tip){
            name = c_name;
            icon = c_icon;
            component = c_component;
            tip = c_tip;
            tab = null;
        }
    }

    protected ActionListener nav_up = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            // Does nothing at the first tab or when no tab is selected.
            if(lastIndex <= 0)
                return;
            OBarItem item = (OBarItem)list.get(lastIndex -1);
            showTab(item);
        }
    };

    protected ActionListener nav_down = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            // Does nothing at the last tab; with no selection (-1) and three tabs, -1 >= 2 fails,
            // so item 0 is shown.
            if(lastIndex >= list.size() - 1)
                return;
            OBarItem item = (OBarItem)list.get(lastIndex + 1);
            showTab(item);
        }
    };

    protected void showTab(OBarItem item){
        // Turns the previous button off, so only the shown tab stays toggled on.
        if(lastIndex != -1){
            OBarItem last_item = (OBarItem)list.get(lastIndex);
            last_item.tab.setSelected(false);
        }
        item.tab.setSelected(true);

        // A button at y=300 with height 40, in a view spanning 0 to 200, ends at 340 > 200, so it
        // gets scrolled.
        Rectangle r1 = item.tab.getBounds();
        Rectangle r2 = sp.getViewport().getViewRect();
        if(r1.y < r2.y || r1.y + r1.height > r2.y + r2.height){
            // scrollRectToVisible takes the button's own coordinates, so moving the origin to 0,0
            // makes r1 cover the button itself.
            r1.y = 0;
            r1.x = 0;
            item.tab.scrollRectToVisible(r1);
        }

        lastIndex = list.indexOf(item);
        cardPanel.show(item.name);
    }

    private String prect(Rectangle r){
        return "[y=" + r.y + "; height=" + r.height + "]";
    }

    public void addTab(String name, Icon icon, Component component, String tip){
        final OBarItem item = new OBarItem(name, icon, component, tip);
        list.add(item);
        map.put(component, item);

        // The first tab counts as selected, although its button is not toggled on until showTab
        // runs.
        if(list.size() == 1 && lastIndex == -1){
            lastIndex = 0;
        }

        cardPanel.add(component, name);

        JToggleButton btn = new JToggleButton(name, icon);
        btn.setHorizontalTextPosition(SwingConstants.CENTER);
        btn.setVerticalTextPosition(SwingConstants.BOTTOM);
        item.tab = btn;
        btn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                showTab(item);
            }
        });
        tabPanel.add(btn);

        Dimension dim = component.getPreferredSize();
        int height = dim.height;
        maxHeight = Math.max(height, maxHeight);

        tabPanel.add(btn, name);

        dim = sp.getPreferredSize();
        dim.width += 5;
        dim.height = maxHeight + 5;
        sp.setPreferredSize(dim);
        btn.registerKeyboardAction(nav_up, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
        btn.registerKeyboardAction(nav_down, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
        itemSize = Math.max(btn.getPreferredSize().height + 2, itemSize);
        sp.getVerticalScrollBar().setUnitIncrement(itemSize);

        reinit();
    }

    /**
     * Marks the three parts invalid and validates this panel, so added or removed tabs are laid
     * out at once.
     */
    protected void reinit(){
        cardPanel.invalidate();
        tabPanel.invalidate();
        sp.invalidate();
        validate();
    }

    public void setSelectedIndex(int num){
        showTab((OBarItem)list.get(num));
    }

    public int getSelectedIndex(){
        return lastIndex;
    }

    public void remove(Component component){
        OBarItem item = (OBarItem)map.get(component);
        if(item != null){
            remove(item);
        }
    }

    /**
     * Removing an item before the selection shifts it down (selected 3, remove 1, gives 2).
     * Removing the selected item leaves none selected, and removing a later item leaves it alone.
     */
    protected void remove(OBarItem item){
        int index = list.indexOf(item);
        list.remove(item);
        if(index != -1 && index < lastIndex)
            lastIndex--;
        else if(index == lastIndex)
            lastIndex = -1;
        map.remove(item.component);
        tabPanel.remove(item.tab);
        cardPanel.remove(item.component);
        reinit();
    }

    public void remove(int index){
        // An index out of range throws from Vector.get before the null check is reached.
        OBarItem item = (OBarItem)list.get(index);
        if(item != null){
            remove(item);
        }
    }

}
