package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A plain list cell renderer for long lists of text, such as the
 * calculator tape.  It draws each value's string form in the list's
 * font and colors, without the label machinery (icons, HTML, layout
 * and change events) of the default renderer, so painting stays quick
 * however long the list grows.  Text longer than the given number of
 * characters is cut short.
 */
public class FastTextListRenderer extends JComponent implements ListCellRenderer
{
	private static final int MARGIN = 2;

	private JList list;
	private int maxChars;
	private String text = "";
	private boolean selected = false;

	public FastTextListRenderer(JList list, int maxChars) {
		this.list = list;
		this.maxChars = maxChars;
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		this.list = list;
		text = value == null ? "" : value.toString();
		if (maxChars > 0 && text.length() > maxChars)
			text = text.substring(0, maxChars);
		selected = isSelected;
		setFont(list.getFont());
		return this;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(list.getFont());
		return new Dimension(fm.stringWidth(text) + 2 * MARGIN, fm.getHeight());
	}

	protected void paintComponent(Graphics g) {
		Color bg = selected ? list.getSelectionBackground() : list.getBackground();
		Color fg = selected ? list.getSelectionForeground() : list.getForeground();
		g.setColor(bg);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(fg);
		g.setFont(list.getFont());
		g.drawString(text, MARGIN, getFontMetrics(list.getFont()).getAscent());
	}

	// A renderer is only painted, never laid out or shown, so the
	// usual updates are not needed.

	public void invalidate() {
	}

	public void validate() {
	}

	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width, int height) {
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	}
}
