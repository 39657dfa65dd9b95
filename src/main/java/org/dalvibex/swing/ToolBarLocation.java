/*
 * Fixed set of four text placements for tool bar buttons. Each is a constant whose
 * setTextAlignment sets the button's horizontal and vertical text position. The private
 * constructor limits instances to TOP, BOTTOM, LEFT and RIGHT, and getByName maps their names back
 * to these constants.
 */
package org.dalvibex.swing;

import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.SwingConstants;

public abstract class ToolBarLocation
{
	public static final String
		S_TOP = "top",
		S_BOTTOM = "bottom",
		S_LEFT = "left",
		S_RIGHT = "right";
	
	/**
	 * The same four names in bottom, left, right, top order; getLocations returns this array
	 * itself, not a copy.
	 */
	public static final String[] locations = { S_BOTTOM, S_LEFT, S_RIGHT, S_TOP };
	
	public static final String[] getLocations() { return locations; }
		
	/**
	 * TOP puts the text centered above the icon; LEFT and RIGHT put it beside the icon, vertically
	 * centered.
	 */
	public static final ToolBarLocation TOP = new ToolBarLocation(S_TOP) {
		public void setTextAlignment(AbstractButton b)
		{
			b.setHorizontalTextPosition(SwingConstants.CENTER);
			b.setVerticalTextPosition(SwingConstants.TOP);
		}
	};
	public static final ToolBarLocation BOTTOM = new ToolBarLocation(S_BOTTOM) {
		public void setTextAlignment(AbstractButton b)
		{
			b.setHorizontalTextPosition(SwingConstants.CENTER);
			b.setVerticalTextPosition(SwingConstants.BOTTOM);
		}
	};
	public static final ToolBarLocation LEFT = new ToolBarLocation(S_LEFT) {
		public void setTextAlignment(AbstractButton b)
		{
			b.setHorizontalTextPosition(SwingConstants.LEFT);
			b.setVerticalTextPosition(SwingConstants.CENTER);
		}
	};
	public static final ToolBarLocation RIGHT = new ToolBarLocation(S_RIGHT) {
		public void setTextAlignment(AbstractButton b)
		{
			b.setHorizontalTextPosition(SwingConstants.RIGHT);
			b.setVerticalTextPosition(SwingConstants.CENTER);
		}
	};
	/**
	 * Declared before the static block below, so the map exists when the block fills it.
	 */
	private static HashMap hash = new HashMap();
	
	static
	{
		hash.put(S_TOP, TOP);
		hash.put(S_BOTTOM, BOTTOM);
		hash.put(S_LEFT, LEFT);
		hash.put(S_RIGHT, RIGHT);
	}
	
	private String loc = null;
	
	private ToolBarLocation(String loc)
	{
		this.loc = loc;
	}
	
	/**
	 * Compares names ignoring case, while getByName needs the exact lower-case name: "Top" equals
	 * TOP here but makes getByName throw.
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		if (o instanceof ToolBarLocation)
			return ((ToolBarLocation) o).loc.equalsIgnoreCase(this.loc);
		return false;
	}
	
	public String toString() { return loc; }
	
	public abstract void setTextAlignment(AbstractButton b);
	
	/**
	 * Throws an Error, not an exception, for an unknown or null name such as "middle".
	 */
	public static ToolBarLocation getByName(String s)
	{
		ToolBarLocation tbl = (ToolBarLocation) hash.get(s);
		if (tbl == null)
			throw new Error("Unexpected ToolBarLocation string: " + s);
		return tbl;
	}
}
