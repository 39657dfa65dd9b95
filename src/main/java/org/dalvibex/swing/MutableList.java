/*
 * A JList whose DefaultListModel is kept in myModel, so elements can be added, replaced, counted
 * and cleared through the list itself.
 */
package org.dalvibex.swing;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class MutableList extends JList {
    private DefaultListModel myModel;

    public MutableList() {
        super(new DefaultListModel());
        this.myModel = (DefaultListModel) super.getModel();
    }

    public void addElement(Object s) {
        myModel.addElement(s);
    }

    public void addCollection(List l) {
        // A fresh model replaces the old one, so the list then holds only the elements of l, and a
        // model fetched earlier keeps the old contents.
        setModel(myModel = new DefaultListModel());
        Iterator iter = l.iterator();
        while (iter.hasNext()) {
            myModel.addElement(iter.next());
        }
        this.revalidate();
    }

    public void setElementAt(Object e, int i) {
        myModel.setElementAt(e, i);
    }

    public int getListCount() {
        return myModel.getSize();
    }

    public void clear() {
        setModel(myModel = new DefaultListModel());
        this.revalidate();
    }

}
