package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * This class is a popup menu that always appears entirely within the
 * visual screen.  To use it, simply create it and then set it on
 * a graphical component:
 *<pre>
 *    JTable thing;
 *    SmartPopupMenu popup;
 *    JMenuItem item;
 *
 *    popup = new SmartPopupMenu();
 *    item = popup.add("some command");
 *    item.addActionListener(a new command()...);
 *    thing.addMouseListener(new MouseAdapter() {
 *         public void mousePressed(MouseEvent e) {
 *             if (e.isPopupTrigger()) {
 *                  popup.show(e.getComponent(), e.getX(), e.getY());
 *             }
 *         }
 *    });
 *</pre>
 *
 */

public class SmartPopupMenu extends JPopupMenu {

     static protected Toolkit toolkit = Toolkit.getDefaultToolkit();
     
     /**
      * x and y are in c's coordinates. Only the screen point is compared with the screen size. For
      * example, a 200-wide menu at screen x 1200 on a 1280-wide screen overshoots by 120, so x
      * moves left by 120.
      */
     public void show(Component c, int x, int y) {
         Point p = new Point(x, y);
         Dimension d = toolkit.getScreenSize();
         // The preferred size is read before showing, so items must already be added. Menus past
         // the left or top edge are not moved.
         Dimension me = getPreferredSize();

         // If we're "too far to the right"
         SwingUtilities.convertPointToScreen(p, c);
         if (p.x+me.width > d.width) {
             x -= (p.x+me.width - d.width);  // adjust the right by how much we went over
         }
         // If we're "too far down"
         if (p.y+me.height > d.height) {
             y -= (p.y+me.height - d.height);  // adjust the bottom by how much we went over
         }
         super.show(c, x, y);
    }


}
