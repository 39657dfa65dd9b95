package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.UIManager;

/** An {@link Icon} that draws a check box for a fixed tri-state.
Instances of this class must be Singletons per-state, so use
{@link #getIcon(TriState)} to get your instance.  In case that's
unclear yes, you must always use {@link #getIcon(TriState)} and
never new {@code TriStateIcon()} yourself. */
public class TriStateIcon implements Icon
{
	/**
	 * 13 pixels square, the same as controlSize in the drawing code.
	 */
	public static final int ICON_SIZE = 13;
	
	public int getIconWidth() { return ICON_SIZE; }
	public int getIconHeight() { return ICON_SIZE; }

	private TriState triState;
	
	private TriStateIcon(TriState triState)
	{
		this.triState = triState;
	}
	
	/**
	 * Defaults to NONE. Private, like the other constructor, so instances come only from getIcon.
	 */
	private TriStateIcon() { this.triState = TriState.NONE; }

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		int controlSize = 13;
		g.setColor(UIManager.getColor("controlDkShadow"));
		// The outline is a 13×13 box starting at x+1, and the fill is 11×11 inside it.
		g.drawRect(x + 1, y, controlSize - 1, controlSize - 1);
		g.setColor(UIManager.getColor("control"));
		g.fillRect(x + 2, y + 1, controlSize - 2, controlSize - 2);
		
		g.setColor(UIManager.getColor("controlText"));
		if (triState.isSelected())
		{
			// Selected marks are shifted one pixel right to line up with the outline, which also
			// starts at x+1.
			x += 1;
			if (triState == TriState.PARTIAL)
			{
				// PARTIAL gets a grey square behind the check, and the check is drawn in dark
				// shadow instead of text colour.
				g.setColor(UIManager.getColor("controlShadow"));
				g.fillRect(x + 2, y + 2, controlSize - 3, controlSize - 3);
				g.setColor(UIManager.getColor("controlDkShadow"));
			}
			drawCheck(c, g, x, y);
		}
		
	}
	
	/**
	 * The check is a 2×5 bar at (x+3, y+5) plus two parallel lines from (x+9, y+3/4) to (x+5,
	 * y+7/8), which make a 2-pixel-thick stroke.
	 */
	protected void drawCheck(Component c, Graphics g, int x, int y)
	{
		int controlSize = 13;
		g.fillRect(x + 3, y + 5, 2, controlSize - 8);
		g.drawLine(x + (controlSize - 4), y + 3, x + 5, y + (controlSize - 6));
		g.drawLine(x + (controlSize - 4), y + 4, x + 5, y + (controlSize - 5));
	}
	
	/** Returns a Singleton TriStateIcon with the specified triState.  This is
	to be used instead of the constructor, since it's a Singleton-per-TriState
	class. */
	private static HashMap<TriState, TriStateIcon> triStateHash = new HashMap<>();
	/**
	 * Creates the icon for a state on the first request; after that the same instance is always
	 * returned.
	 */
	public static TriStateIcon getIcon(TriState triState)
	{
		TriStateIcon icon = triStateHash.get(triState);
		if (icon == null)
		{
			icon = new TriStateIcon(triState);
			triStateHash.put(triState, icon);
		}
		return icon;
	}
	
	public String toString()
	{
		return "[TriStateIcon: " + triState + super.toString();
	}
}
