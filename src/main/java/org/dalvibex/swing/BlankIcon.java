package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An empty icon.  It takes up room in a menu item, label or button
 * so that text stays aligned with its neighbours that have icons.
 * When given a color, the outline of the square is drawn in it.
 */
public class BlankIcon implements Icon
{
	/** Size used when none is given */
	private static final int DEFAULT_SIZE = 11;

	private Color color;
	private int width;
	private int height;

	public BlankIcon() {
		this(null, DEFAULT_SIZE);
	}

	public BlankIcon(int size) {
		this(null, size);
	}

	public BlankIcon(int width, int height) {
		this.color = null;
		this.width = width;
		this.height = height;
	}

	public BlankIcon(Color color, int size) {
		this.color = color;
		this.width = size;
		this.height = size;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (color != null) {
			g.setColor(color);
			g.drawRect(x, y, width - 1, height - 1);
		}
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}
