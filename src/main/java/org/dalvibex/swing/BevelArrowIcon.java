package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A small triangular arrow with bevelled edges, as shown on a sortable
 * table header to give the direction of the sort.  The edges facing
 * the upper left are drawn light and the others dark when raised; a
 * sunken view swaps them, and a pressed view darkens both.
 */
public class BevelArrowIcon implements Icon
{
	public static final int UP = 0;
	public static final int DOWN = 1;

	private static final int DEFAULT_SIZE = 11;

	private int direction;
	private int size;
	private Color upperEdge;
	private Color lowerEdge;

	public BevelArrowIcon(int direction, boolean isRaisedView, boolean isPressedView) {
		this.direction = direction;
		this.size = DEFAULT_SIZE;

		Color light = UIManager.getColor("controlLtHighlight");
		Color shadow = UIManager.getColor("controlShadow");
		Color dark = UIManager.getColor("controlDkShadow");
		if (light == null) light = Color.white;
		if (shadow == null) shadow = Color.gray;
		if (dark == null) dark = Color.darkGray;

		if (isPressedView) {
			light = shadow;
			shadow = dark;
		}
		if (isRaisedView) {
			upperEdge = light;
			lowerEdge = shadow;
		} else {
			upperEdge = shadow;
			lowerEdge = light;
		}
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int last = size - 1;
		int mid = size / 2;
		Color save = g.getColor();

		if (direction == DOWN) {
			// top edge and left slope face the upper left
			g.setColor(upperEdge);
			g.drawLine(x, y, x + last, y);
			g.drawLine(x, y, x + mid, y + last);
			g.setColor(lowerEdge);
			g.drawLine(x + last, y, x + mid, y + last);
		} else {
			// left slope faces the upper left, right slope and base do not
			g.setColor(upperEdge);
			g.drawLine(x + mid, y, x, y + last);
			g.setColor(lowerEdge);
			g.drawLine(x + mid, y, x + last, y + last);
			g.drawLine(x, y + last, x + last, y + last);
		}
		g.setColor(save);
	}

	public int getIconWidth() {
		return size;
	}

	public int getIconHeight() {
		return size;
	}
}
