package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps another cell renderer and shades the rows its ZebraReporter
 * calls dark, so that rows belonging together read as bands.  Cells
 * that are selected keep the selection colors.  Without a reporter no
 * row is shaded.
 */
public class ZebraRenderer implements TableCellRenderer
{
	/** The stripe tint used by the program's tables */
	private static final Color STRIPE = new Color(241, 245, 250);

	private TableCellRenderer renderer;
	private ZebraReporter reporter = null;

	public ZebraRenderer(TableCellRenderer renderer) {
		this.renderer = renderer;
	}

	public void setReporter(ZebraReporter reporter) {
		this.reporter = reporter;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The renderer component is reused for every cell, and shade() below sets its background
		// through it. Clearing the background first keeps one row's stripe from carrying over to
		// the rows after it.
		if (renderer instanceof DefaultTableCellRenderer)
			((DefaultTableCellRenderer) renderer).setBackground(null);
		Component c = renderer.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		// Selected cells, and cells in a selected column, keep the selection colors.
		if (reporter != null && !isSelected && !table.isColumnSelected(column)
				&& reporter.isDark(row)) {
			c.setBackground(shade(c.getBackground()));
		}
		return c;
	}

	/** Tints a background color with the stripe color */
	private static Color shade(Color bg) {
		if (bg == null)
			return STRIPE;
		// Each channel is multiplied by the stripe's channel. For example, white (255, 255, 255)
		// becomes (241, 245, 250), and every result stays within 0..255.
		return new Color(bg.getRed() * STRIPE.getRed() / 255,
				bg.getGreen() * STRIPE.getGreen() / 255,
				bg.getBlue() * STRIPE.getBlue() / 255);
	}
}
