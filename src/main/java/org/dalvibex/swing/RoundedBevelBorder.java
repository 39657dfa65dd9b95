package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * A bevelled border with round ends, such as that of a search field.
 * The corners outside the rounded outline are painted in the color of
 * the component's parent, so the component appears rounded.  A lowered
 * border is shaded on its upper half and lit on its lower half; a
 * raised one the other way round.
 */
public class RoundedBevelBorder implements Border
{
	private int bevelType;
	private int radius;

	/**
	 * @param bevelType BevelBorder.LOWERED or BevelBorder.RAISED
	 * @param radius radius of the rounded corners, in pixels
	 */
	public RoundedBevelBorder(int bevelType, int radius) {
		this.bevelType = bevelType;
		this.radius = radius;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int arc = Math.min(radius * 2, Math.min(width, height));
		Shape outline = new RoundRectangle2D.Double(x, y, width - 1, height - 1, arc, arc);

		// corners outside the outline take the parent's color
		Component parent = c.getParent();
		if (parent != null) {
			Area corners = new Area(new Rectangle2D.Double(x, y, width, height));
			corners.subtract(new Area(outline));
			g2.setColor(parent.getBackground());
			g2.fill(corners);
		}

		Color base = c.getBackground();
		Color dark = base.darker().darker();
		Color light = base.brighter();
		if (light.equals(base))
			// nothing is lighter than white: show the lit edge in grey
			light = Color.lightGray;
		Color upper = bevelType == BevelBorder.LOWERED ? dark : light;
		Color lower = bevelType == BevelBorder.LOWERED ? light : dark;

		Shape clip = g2.getClip();
		g2.clipRect(x, y, width, height / 2);
		g2.setColor(upper);
		g2.draw(outline);
		g2.setClip(clip);
		g2.clipRect(x, y + height / 2, width, height - height / 2);
		g2.setColor(lower);
		g2.draw(outline);
		g2.dispose();
	}

	public Insets getBorderInsets(Component c) {
		int side = Math.max(1, radius / 2);
		return new Insets(1, side, 1, side);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
