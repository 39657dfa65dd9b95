/*
 * A Swing container that lays its children out in a single row of equal-width cells and reports
 * the sizes a box-style layout reads from it. Minimum and maximum sizes are derived from the
 * preferred size. Four flags decide, per axis, whether the maximum jumps to Short.MAX_VALUE
 * (stretch) or the minimum drops to 0 (shrink). The alignment setters report old and new values
 * through a PropertyChangeSupport created on first use. In a bean builder at design time, an empty
 * adapter is 20x20 and draws a red box sketch, so it stays visible and selectable.
 */
package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

public class BoxAdapter extends JComponent {
    /**
     * Returned by getMinimumSize when both shrink flags are set.
     */
    private static Dimension empty = new Dimension(0, 0);
    /**
     * Design-time preferred size of an empty adapter.
     */
    private static Dimension dummy = new Dimension(20, 20);
    /**
     * Returned by getMaximumSize when both stretch flags are set.
     */
    private static Dimension max = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    /**
     * Scratch holder filled by getMaximumSize and getMinimumSize; each copies it into a new
     * Dimension before returning.
     */
    private Dimension dim = new Dimension(0, 0);
    private boolean verticalStretch = false;
    private boolean horizontalStretch = false;
    private boolean verticalShrink = false;
    private boolean horizontalShrink = false;
    protected transient PropertyChangeSupport propertyChange;
	/**
	 * Both alignments start centred at 0.5 and are kept here, so the overridden getters return
	 * these values.
	 */
	private float alignX = 0.5f;
	private float alignY = 0.5f;
public BoxAdapter()
{
    super();
 	// A GridLayout with one row and zero columns adds a column per child, so every child gets an
 	// equal share of the width.
 	setLayout(new GridLayout(1,0));
}
public BoxAdapter(boolean horizontal)   {
    this();
    horizontalStretch = horizontal;
}
public BoxAdapter(boolean horizontal, boolean vertical) {
    this();
    horizontalStretch = horizontal;
    verticalStretch = vertical;
}
	/**
	 * Adds the child after the no-argument constructor has installed the grid layout.
	 */
	public BoxAdapter(JComponent c, boolean horizontal) {
		this();
		horizontalStretch = horizontal;
		add(c);
	}
public BoxAdapter(JComponent c) {
    // Wrapping a single component stretches it horizontally by default.
    this(c, true);
}
/**
 * Registers PropertyChangeListener so it will receive events.
 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener
 * @param listener the new listener.
 */
public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    // Goes through getPropertyChange so the support object exists before the first listener is
    // stored.
    getPropertyChange().addPropertyChangeListener(listener);
}
/**
 * Report a property change event to all the listeners.
 * @see java.beans.PropertyChangeSupport#firePropertyChange
 * @param propertyName name of property
 * @param oldValue old, obsolete property
 * @param newValue new, updated property
 */
public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    getPropertyChange().firePropertyChange(propertyName, oldValue, newValue);
}
	/**
	 * Returns the alignment along the x axis.
	 * 
	 * @see Component#getAlignmentX
	 */
	public float getAlignmentX() {
		return alignX;
	}
	/**
	 * Returns the alignment along the y axis.
	 * 
	 * @see Component#getAlignmentY
	 */
	public float getAlignmentY() {
		return alignY;
	}
public Dimension getMaximumSize()    {
    // Both axes unbounded, so the preferred size is not needed.
    if (getStretchVertical() && getStretchHorizontal()) return max;

    Dimension pref = getPreferredSize();
    // Example: a preferred size of 100x30 with only horizontal stretch set gives a maximum of
    // 32767x30.
    dim.height = getStretchVertical() ? Short.MAX_VALUE : pref.height;
    dim.width = getStretchHorizontal() ? Short.MAX_VALUE : pref.width;
    return new Dimension(dim);
    }
public Dimension getMinimumSize()    {
    // Both axes shrinkable, so the adapter may collapse to nothing.
    if (getShrinkVertical() && getShrinkHorizontal()) return empty;
    Dimension pref = getPreferredSize();
    // Example: a preferred size of 100x30 with only vertical shrink set gives a minimum of 100x0.
    dim.height = getShrinkVertical() ? 0 : pref.height;
    dim.width = getShrinkHorizontal() ? 0 : pref.width;
    return new Dimension(dim);
    }
public Dimension getPreferredSize()   {
    // An empty adapter in a design tool would otherwise prefer the grid's size for no children, so
    // it uses a fixed 20x20 instead.
    if (Beans.isDesignTime() && (getComponentCount() == 0))
    	return dummy;
    else
    	return super.getPreferredSize();
    }
/**
 * Accessor for the PropertyChange implementation
 * @return java.beans.PropertyChangeSupport
 */
protected java.beans.PropertyChangeSupport getPropertyChange() {
    // Created lazily on the first add, remove or fire call.
    if (propertyChange == null)  {
        propertyChange = new java.beans.PropertyChangeSupport(this);
    	}
    return propertyChange;
}
public boolean getShrinkHorizontal()    {
    return horizontalShrink;
    }
public boolean getShrinkVertical()  {
    return verticalShrink;
    }
public boolean getStretchHorizontal()   {
    return horizontalStretch;
    }
public boolean getStretchVertical() {
    return verticalStretch;
    }
public void paint(Graphics g)   {
    // Mirrors the getPreferredSize design-time case, so the placeholder drawn here fills the 20x20
    // area reserved there.
    if (Beans.isDesignTime() && (getComponentCount() == 0))  {
        Color oldColor = g.getColor();
        g.setColor(Color.red);
        Dimension d = getSize();
        // Both offsets are a fifth of the width. At 20x20 each is 4, giving a front rectangle from
        // (1,4) that is 14 wide and 14 high, joined by lines to a top edge and a right edge.
        int dx = d.width/5;
        int dy = d.width/5;
        g.drawRect(1, dy, d.width - dx - 2, d.height - dy - 2);
        g.drawLine(1, dy, dy, 1);
        g.drawLine(dy, 1, d.width - 2, 1);
        g.drawLine(d.width -2, 1, d.width -2, d.height - dy - 2);
        g.drawLine(d.width -2, 1, d.width - dx -2, dy);
        g.drawLine(d.width -2, d.height - dy -2, d.width - dx -2, d.height -2);
        // Restores the caller's colour so later painting with the same Graphics is unaffected.
        g.setColor(oldColor);
        }
    else 
	    super.paint(g);
    }
/**
 * Removes PropertyChangeListener so it will no longer receive events.
 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener
 * @param listener the listener to remove.
 */
public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    getPropertyChange().removePropertyChangeListener(listener);
    }
/**
 * Sets the alignment along the x axis.
 * 
 * @see #getAlignmentX
 */
public void setAlignmentX(float alignmentX) {
	float oldValue = this.alignX;
	this.alignX = alignmentX;
	// Each change fires a property change event with the old and new values boxed as Floats.
	firePropertyChange("alignmentX",new Float(oldValue), new Float(alignmentX));
}
	/**
	 * Sets the alignment along the y axis.
	 * 
	 * @see #getAlignmentY
	 */
	public void setAlignmentY(float alignmentY) {
		float oldValue = this.alignY;
		this.alignY = alignmentY;
		firePropertyChange("alignmentY",new Float(oldValue), new Float(alignmentY));
	}
public void setShrinkHorizontal(boolean horizontalShrink)  {
    // The flag only takes effect the next time getMinimumSize is called.
    this.horizontalShrink = horizontalShrink;
    }
public void setShrinkVertical(boolean verticalShrink)    {
    this.verticalShrink = verticalShrink;
    }
public void setStretchHorizontal(boolean horizontalStretch) {
    // The flag only takes effect the next time getMaximumSize is called.
    this.horizontalStretch = horizontalStretch;
    }
public void setStretchVertical(boolean verticalStretch) {
    this.verticalStretch = verticalStretch;
    }
}
