/*
 * Presents PropertyPanels either as tabs of a JTabbedPane or as buttons of an OBarPane, and the
 * choice can change at run time. Every added item is kept in alist, and init builds a fresh
 * container of the chosen kind, re-adds each item from alist and packs the enclosing frame or
 * dialog. Selection and removal calls go to whichever container is current.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PropTabPane extends JPanel {
    protected JTabbedPane tabPane = null;
    protected OBarPane obarPane = null;

    protected boolean usingTabs = false;

    ArrayList alist = new ArrayList();

    public PropTabPane(){
        this(true);
    }

    public PropTabPane(boolean usingTabs){
        super(new BorderLayout());
        this.usingTabs = usingTabs;
        init();
    }

    public void setUsingTabs(boolean usingTabs){
        if(this.usingTabs == usingTabs){
            return;
        }

        // The index is read before the rebuild and applied again after it, since each rebuild
        // starts a new container.
        int index = getSelectedIndex();
        this.usingTabs = usingTabs;
        init();
        setSelectedIndex(index);
    }

    public boolean isUsingTabs(){
        return usingTabs;
    }

    protected void init(){
        // Calls super because this class's removeAll clears the tabs and alist instead of the
        // child components.
        super.removeAll();
        if(usingTabs){
            tabPane = new JTabbedPane();
            obarPane = null;
            add(tabPane, BorderLayout.CENTER);
        }else{
            obarPane = new OBarPane();
            tabPane = null;
            add(obarPane, BorderLayout.CENTER);
        }
        Iterator iter = alist.iterator();
        while(iter.hasNext()){
            PropTabItem item = (PropTabItem)iter.next();
            doAddTab(item);
        }
        invalidate();
        validate();
        repaint();

        /* Try to pack the parent */
        for(Component c = this; c != null; c = c.getParent()){
            if(c instanceof JFrame){
                ((JFrame)c).pack();
                break;
            }else if(c instanceof JDialog){
                ((JDialog)c).pack();
                break;
            }
        }
    }

    public int findTab(String name){
        for(int i = 0; i < alist.size(); i++){
            PropTabItem ti = (PropTabItem)alist.get(i);
            // Returns the first match in the order the tabs were added, or -1 if none matches.
            if(ti.name.equals(name)){
                return i;
            }
        }
        return -1;
    }

    public void reset(){
        init();
    }

    public void addTab(String name, Icon icon, PropertyPanel component, String tip){
        final PropTabItem item = new PropTabItem(name, icon, component, tip);
        addTab(item);
    }

    public void addTab(PropTabItem item){
        alist.add(item);
        doAddTab(item);
    }

    private final void doAddTab(PropTabItem item){
        if(usingTabs){
            // Icons are passed only to the bar, so tabs show the name alone.
            tabPane.addTab(item.name, null, item.panel, item.tip);
        }else{
            obarPane.addTab(item.name, item.icon, item.panel, item.tip);
        }
    }

    public int getSelectedIndex(){
        if(usingTabs){
            return tabPane.getSelectedIndex();
        }else{
            return obarPane.getSelectedIndex();
        }
    }

    public void setSelectedIndex(int index){
       if(usingTabs){
           tabPane.setSelectedIndex(index);
       }else{
           obarPane.setSelectedIndex(index);
       }
    }

    /**
     * Only the current container changes, and alist keeps the item, so a later init, reset or
     * setUsingTabs adds it again.
     */
    public void remove(PropertyPanel comp){
        if(usingTabs){
            tabPane.remove(comp);
        }else{
            obarPane.remove(comp);
        }
    }

    public void remove(int index){
        if(usingTabs){
            tabPane.remove(index);
        }else{
            obarPane.remove(index);
        }
    }

    public void removeAll(){
        if(usingTabs && tabPane != null){
            tabPane.removeAll();
        }else if(!usingTabs && obarPane != null){
            while(obarPane.list.size() > 0) obarPane.remove(0);
        }
        alist.clear();
    }

}
