/*
 * Panel for a scroll pane whose scrolling steps come from the visible area. It stretches to fill
 * the viewport when the viewport is larger than its preferred size and otherwise lets the pane
 * scroll. Its preferred viewport size is the preferred size plus the border insets and fixed
 * margins. Insets are cached whenever a border is set.
 */
package org.dalvibex.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * An extension to JPanel that also implements Scrollable.  This class
 * is useful when a JScrollPane or other scrolling object needs
 * access to this type of object (the Scrollable interface).
 *
 **/


public class ScrollablePanel extends JPanel implements Scrollable {

    /**
     * A value of zero or below makes the unit increment fall back to one tenth of the visible
     * width or height.
     */
    private int horizUnitIncrement = -1;
    private int vertUnitIncrement = -1;
    /**
     * Cached border insets, used by getPreferredScrollableViewportSize.
     */
    private Insets insets = new Insets(0, 0, 0, 0);

    
    public ScrollablePanel() {
	super();
	// Removes any border the look and feel installed and resets the cached insets to zero.
	setBorder(null);
    }
    
    public ScrollablePanel(LayoutManager layout) {
	super(layout);
	setBorder(null);
    }
    
    public ScrollablePanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
	setBorder(null);
    }
    
    public ScrollablePanel(LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
	setBorder(null);
    }
    
    public void setBorder(Border b) {
	super.setBorder(b);
	
	// Insets are taken from the border for this component when the border is set, not each time
	// they are used.
	if (b == null)
	    insets = new Insets(0, 0, 0, 0);
	else
	    insets = b.getBorderInsets(this);
    }
    
    public Dimension getPreferredScrollableViewportSize() {
	Dimension size = super.getPreferredSize();
	// Example: with no border and a preferred size of 200 by 100, the result is 220 by 135.
	size.height += insets.top + insets.bottom + 35; //+35 fudge factor
	size.width += insets.left + insets.right + 20;	 //using number before 20's good
	return size;
    }
    
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
	    int direction) {
		
	switch (orientation) {
	    case SwingConstants.HORIZONTAL:
		// Example: a visible width of 250 gives a step of 25; a width below 10 gives 0.
		return (horizUnitIncrement > 0) ? horizUnitIncrement : 
		    visibleRect.width / 10;
	    case SwingConstants.VERTICAL:
		return (vertUnitIncrement > 0) ? vertUnitIncrement : 
		    visibleRect.height / 10;
	    default:
		// Any orientation other than the two SwingConstants values is rejected.
		throw new IllegalArgumentException("Invalid orientation: " + orientation);
	}
	
    }
    
    /**
     * One block is one full page of the visible area.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,
	    int direction) {
	switch (orientation)
	{
	    case SwingConstants.HORIZONTAL:
		return visibleRect.width;
	    case SwingConstants.VERTICAL:
		return visibleRect.height;
	    default:
		throw new IllegalArgumentException("Invalid orientation: " + orientation);
	}
    }
    
    public boolean getScrollableTracksViewportWidth() {
	if (getParent() instanceof JViewport) {
	    // Example: with a viewport 400 wide and a preferred width of 300 this is true and the
	    // panel stretches to 400; with a viewport 250 wide it keeps 300 and scrolls horizontally.
	    return (((JViewport)getParent()).getWidth() > getPreferredSize().width);
	}
	return false;
    }
    
    public boolean getScrollableTracksViewportHeight() {
	if (getParent() instanceof JViewport) {
	    return (((JViewport)getParent()).getHeight() > getPreferredSize().height);
	}
	return false;
    }
    
}
