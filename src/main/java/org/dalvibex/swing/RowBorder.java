package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A border of lines along the top and bottom only.  Given to every cell
 * of a table row, it outlines the row as a single band.
 */
public class RowBorder implements Border
{
	private Color color;
	private int thickness;

	public RowBorder(Color color, int thickness) {
		this.color = color;
		this.thickness = thickness;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color save = g.getColor();
		g.setColor(color);
		g.fillRect(x, y, width, thickness);
		g.fillRect(x, y + height - thickness, width, thickness);
		g.setColor(save);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(thickness, 0, thickness, 0);
	}

	public boolean isBorderOpaque() {
		return true;
	}
}
