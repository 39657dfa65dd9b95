/*
 * Keeps one window's size within optional minimum and maximum widths and heights by listening for
 * its resize events and setting the size back into range. A bound is applied only while it is
 * positive, so the -1 default, or any zero or negative value, leaves that side unbounded.
 * setWindow moves the listener from the previous window to the new one, and componentResized does
 * nothing while no window is attached.
 */
package org.dalvibex.swing;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/*
 * A Window resize listener that can be turned on or off and restricted on
 * maxHeight/maxWidth minHeight/minWidth or any combination thereof.
 *
 * The listener only works on a single window and the reference to that window
 * can be changed.
 *
 */
public class WindowResizeListener 
extends ComponentAdapter
{

    /**
     * The watched window, or null when detached.
     */
    Window w;

    /**
     * Bounds in pixels; each is checked through its is...Enforced method, which requires a value
     * above zero.
     */
    int maxHeight = -1;
    int maxWidth = -1;
    int minHeight = -1;
    int minWidth = -1;

    public WindowResizeListener() {
        this((Window)null);
    }

    public WindowResizeListener (Window w) {
        this(w, -1, -1, -1, -1);
    }

    /**
     * Only minimums are set here; the null maximum becomes -1 by -1 in setMaxSize, so both
     * maximums stay off.
     */
    public WindowResizeListener (Window w, int minWidth, int minHeight) {
        this(w, new Dimension(minWidth, minHeight), null);
    }
    
    public WindowResizeListener (Window w, Dimension minSize) {
        this(w, minSize, (Dimension)null);
    }

    public WindowResizeListener (Window w, int minWidth, int minHeight,
                                              int maxWidth, int maxHeight) {
        this (w, new Dimension(minWidth, minHeight), new Dimension(maxWidth, maxHeight));
    }

    public WindowResizeListener (Window w, Dimension minSize, Dimension maxSize) {
        setWindow(w);
        setMinSize (minSize);
        setMaxSize (maxSize);
    }

    public final boolean isMaxHeightEnforced () {
        return maxHeight > 0;
    }

    public int getMaxHeight () {return maxHeight;}

    public void setMaxHeight (int maxHeight) {this.maxHeight = maxHeight;}

    public final boolean isMaxWidthEnforced () {
        return maxWidth > 0;
    }

    public int getMaxWidth () {return maxWidth;}

    public void setMaxWidth (int maxWidth) {this.maxWidth = maxWidth;}

    public void setMaxSize (Dimension size) {
        // A null size turns off both maximums.
        if (size == null) size = new Dimension(-1,-1);
        setMaxHeight(size.height);
        setMaxWidth(size.width);
    }

    public final boolean isMinHeightEnforced () {
        return minHeight > 0;
    }

    public int getMinHeight () {return minHeight;}

    public void setMinHeight (int minHeight) {this.minHeight = minHeight;}

    public final boolean isMinWidthEnforced () {
        return minWidth > 0;
    }

    public int getMinWidth () {return minWidth;}

    public void setMinWidth (int minWidth) {this.minWidth = minWidth;}

    public void setMinSize (Dimension size) {
        // A null size turns off both minimums.
        if (size == null) size = new Dimension (-1,-1);
        setMinHeight(size.height);
        setMinWidth(size.width);
    }

    /**
     * Detaching from the old window first means that passing the same window again removes and
     * re-adds the listener rather than registering it twice.
     */
    public void setWindow(Window w) {
        removeListener();
        this.w = w;
        if(w != null) {
            w.addComponentListener(this);
        }
    }
    
    public void removeListener() {
        if(w != null) {
            w.removeComponentListener(this);
        }
        w = null;
    }

    /**
     * Maximums are applied before minimums, so a minimum wins over a smaller maximum. With
     * minWidth 300 and maxWidth 800, a width of 1000 becomes 800 and a width of 200 becomes 300.
     * With minWidth 500 and maxWidth 400, a width of 600 ends at 500.
     */
    public void componentResized(ComponentEvent e) {
        if(w == null) return;
        
        Dimension d = w.getSize();
        // An unclamped copy, used to tell whether any bound actually changed the size.
        Dimension save = new Dimension (d);

        if (isMaxHeightEnforced()) 
            d.height = Math.min (maxHeight, d.height);

        if (isMaxWidthEnforced()) 
            d.width = Math.min (maxWidth, d.width);

        if (isMinHeightEnforced()) 
            d.height = Math.max (minHeight, d.height);

        if (isMinWidthEnforced()) 
            d.width = Math.max (minWidth, d.width);

        // setSize is called only on a change, so the resize event it triggers finds the size
        // already in range and does not resize again.
        if (!d.equals(save)) w.setSize (d.width, d.height);
    }
}
