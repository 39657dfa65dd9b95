package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * An extension of JPanel that also implements Scrollable.  This
 * class is useful when a JScrollPane or other scrolling object
 * needs access to this type of object (the Scrollable interface).
 *
 * <p>Note, the layout in this class must be a GridLayout which will
 * be enforced in the ctor.</p>
 *
 **/


public class ScrollableGridPanel extends JPanel implements Scrollable {
    /**
     * Preferred size and increments use this cached layout. A later setLayout does not update it.
     */
    GridLayout layout = null;

    public ScrollableGridPanel (int nRows, int nClmns) {
        super (new GridLayout (nRows, nClmns));

        // save a copy
        //
        layout = (GridLayout)getLayout();

    } // Constructor


    public ScrollableGridPanel (int nRows, int nClmns, int hGap, int vGap) {
        super (new GridLayout (nRows, nClmns, hGap, vGap));

        // save a copy
        //
        layout = (GridLayout)getLayout();

    } // Constructor


    /**
     * Asks the scroll pane to show the whole grid.
     */
    public Dimension getPreferredScrollableViewportSize () {
        return layout.preferredLayoutSize (this);

    } // getPreferredScrollableViewportSize()

    public int getScrollableBlockIncrement (Rectangle visibleRect, 
                                            int orientation, 
                                            int direction) {

        // At least 1, so the division below never divides by zero when the first cell has no size
        // yet.
        int inc = Math.max (1, getScrollableUnitIncrement (visibleRect, orientation, direction));

        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                // Rounds the visible extent down to whole cells, but never below one cell.
                // Example: visible 250, cell 60 gives 240. Visible 50 gives 60.
                return  Math.max (inc, visibleRect.width / inc * inc);
            case SwingConstants.VERTICAL:
                return  Math.max (inc, visibleRect.height / inc * inc);
            default:
                assert false;
                return inc;
        }
      
    } // getScrollableBlockIncrement(Rectangle, int, int)
    
    
    /**
     * The panel keeps its preferred height and scrolls instead of being fitted to the viewport.
     */
    public boolean getScrollableTracksViewportHeight () {
        return false;

    } // getScrollableTracksViewportHeight()
    
    
    public boolean getScrollableTracksViewportWidth () {
        return false;

    } // getScrollableTracksViewportWidth()
    
    
    public int getScrollableUnitIncrement (Rectangle visibleRect, 
                                           int orientation, 
                                           int direction) {
        // GridLayout gives all cells the same size, so the first cell plus the gap is one step. An
        // empty panel steps by 1.
        Component c = getComponentCount() > 0 ? getComponent (0) : null;

        if (c == null)
            return 1;

        Dimension dim = c.getSize();

        switch (orientation) {
            case SwingConstants.HORIZONTAL:
                return dim.width + layout.getHgap();
            case SwingConstants.VERTICAL:
                return dim.height + layout.getVgap();
            default:
                assert false;
                return 1;
        }

    } // getScrollableUnitIncrement(Rectangle, int, int)
    
} // class ScrollableGridPanel
