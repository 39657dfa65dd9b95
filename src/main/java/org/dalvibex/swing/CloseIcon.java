package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * An icon for a closing-action component.
 */
public class CloseIcon implements Icon {

	/**
	 * Radius of the icon
	 */
	private int size;

	/**
	 * The background color of the circle
	 */
	private Color bgColor;

	/**
	 * The foreground color &mdash; the x's color
	 */
	private Color fgColor;

	/**
	 * Constructor for the CloseIcon. If null colors are specified, they are
	 * drawn from the context component using getForeground() or getBackground()
	 * methods.
	 * 
	 * @param fgColor
	 *            Foreground (and text) color.
	 * @param bgColor
	 *            The background color. This is used to fill the circle.
	 * @param size
	 *            The size (in pixels) of the icon; this is the radius of the
	 *            background circle.
	 */
	public CloseIcon(Color fgColor, Color bgColor, int size) {
		this.fgColor = fgColor;
		this.bgColor = bgColor;
		this.size = size;
	}

	/**
	 * Constructor for the CloseIcon. The background and foreground colors are
	 * default and drawn from the context component using getForeground() or
	 * getBackground() methods.
	 * 
	 * @param size
	 *            The radius of the icon (size of the filled background oval).
	 */
	public CloseIcon(int size) {
		this(null, null, size);
	}

	/**
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth() {
		return size;
	}

	/**
	 * @see javax.swing.Icon#getIconHeight()
	 */
	public int getIconHeight() {
		return size;
	}

	/**
	 * @see javax.swing.Icon#paintIcon(Component, Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color fg = (fgColor == null ? c.getForeground() : fgColor);
		Color bg = (bgColor == null ? c.getBackground() : bgColor);

		// Draw the circle
		g.setColor(bg);
		// Width and height are both size, so the circle's diameter is size - 1 and it fits in the
		// icon.
		g.fillOval(x, y, size - 1, size - 1);

		// Now draw the Xs
		int mid = (size - 1) / 2;
		int quart = mid / 2;
		int sx = x + quart + 1;
		int sy = y + quart + 1;
		int ex = x + mid + quart - 1;
		int ey = y + mid + quart - 1;

		g.setColor(fg);
		g.drawLine(sx, sy, ex, ey);
		// Each stroke is drawn twice, offset by one pixel, for a two-pixel line.
		g.drawLine(sx + 1, sy + 1, ex + 1, ey + 1);
		g.drawLine(sx, ey, ex, sy);
		g.drawLine(sx + 1, ey + 1, ex + 1, sy + 1);
	}

	/**
	 * This test routine creates a JFrame with a CloseIcon and shows it.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame("Close Icon");
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(new CloseIcon(Color.white, Color.red, 21));
		p.add(label, BorderLayout.CENTER);
		f.setContentPane(p);
		f.pack();
		f.setVisible(true);
		// Closing the window ends the test program.
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Print out a description of this object. This includes the foreground,
	 * background, and radius of the object.
	 * 
	 * @return The String representing the description of this object.
	 */
	public String toString() {
		return "CloseIcon(fg=" + fgColor + "; bg=" + bgColor + "; radius="
				+ size + ")";
	}

	/**
	 * Convenience function which recommends the size of the icon for the given
	 * component in its current configuration. This is a utility method
	 * primarily for external applications for recommending the size of the
	 * icon.
	 * 
	 * @param c
	 *            The component to consider.
	 * @return The recommended radius of the icon in pixels.
	 */
	public static int radiusForComponent(Component c) {
		// Half the preferred height, made odd. A height of 30 gives 15, and 32 gives 16, which
		// becomes 15. An odd size keeps (size - 1) / 2 exact.
		int size = c.getPreferredSize().height / 2;
		return (size % 2 == 0 ? size - 1 : size);
	}
}
