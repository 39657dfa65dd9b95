/*
 * Shows a JPopupMenu when a mouse event is the platform's popup trigger, or at the focused
 * component when used as an action listener. Both press and release are checked because platforms
 * differ on which one is the trigger. fixPopup is a hook run on the target component before each
 * show.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class PopupListener
      extends MouseAdapter implements ActionListener {
    JPopupMenu popup;

    public PopupListener(JPopupMenu popup){
        this.popup = popup;
    }

    public void mousePressed(MouseEvent e){
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e){
        maybeShowPopup(e);
    }

    public void showPopup(Component comp, int x, int y){
        fixPopup(comp);
        popup.show(comp, x, y);
    }

    public void showPopup(MouseEvent e){
        if(e != null){
            // Consumes the event so later listeners see it as handled. fixPopup runs here and
            // again inside showPopup, so it runs twice for each mouse popup.
            e.consume();
            fixPopup(e.getComponent());
            showPopup(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void fixPopup(Component comp){
        /* Subclasses should override this if necessary */
    }

    private void maybeShowPopup(MouseEvent e){
        if(e.isPopupTrigger()){
            showPopup(e);
        }
    }

    public void actionPerformed(ActionEvent e){
        // For a table the menu opens at the top-left of the selected cell; with no focus owner
        // nothing is shown.
        Component comp = SwingUtilities.findFocusOwner((Component)e.getSource());
        if(comp instanceof JTable){
            JTable table = (JTable)comp;
            Rectangle rect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
            showPopup(table, rect.x, rect.y);
        }else if(comp != null){
            showPopup(comp, comp.getX(), comp.getY());
        }
    }
}
