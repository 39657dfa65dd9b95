/*
 * Holds the name, icon, PropertyPanel and tool tip of one tab for PropTabPane, which keeps these
 * items so it can rebuild its tabs.
 */
package org.dalvibex.swing;

import javax.swing.Icon;

/**
 * The accessors are final, so subclasses cannot change them; PropTabPane reads the fields
 * directly.
 */
public class PropTabItem {
    protected String name;
    protected Icon icon;
    protected PropertyPanel panel;
    protected String tip;

    public PropTabItem(String name, Icon icon, PropertyPanel panel, String tip){
        this.name = name;
        this.icon = icon;
        this.panel = panel;
        this.tip = tip;
    }

    public final String getName(){
        return name;
    }

    public final void setName(String name){
        this.name = name;
    }

    public final Icon getIcon(){
        return icon;
    }

    public final void setIcon(Icon icon){
        this.icon = icon;
    }

    public final PropertyPanel getPanel(){
        return panel;
    }

    public final void setPanel(PropertyPanel panel){
        this.panel = panel;
    }

    public final String getTip(){
        return tip;
    }

    public final void setTip(String tip){
        this.tip = tip;
    }

}
