/*
 * Renders Boolean table cells as one shared, centered check box, recolored for each cell with the
 * table's selection colors when the cell or its column is selected.
 */
package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders JCheckBoxes in a JTable.
 */
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

	/**
	 * Construct the cell renderer
	 */
	public CheckBoxRenderer() {
		super();
		// Opaque so the background chosen for each cell is actually painted.
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		setFocusPainted(false);
	}

	/**
	 * Get the actual Component that will be used
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Color fg;
		Color bg;
		if (!isSelected && !table.isColumnSelected(column)) {
			fg = table.getForeground();
			bg = table.getBackground();
		} else {
			fg = table.getSelectionForeground();
			bg = table.getSelectionBackground();
		}
		this.setForeground(fg);
		this.setBackground(bg);
		// Null shows as unchecked; any other value must be a Boolean or the cast throws
		// ClassCastException.
		this.setSelected(value != null && ((Boolean) value).booleanValue());

		return this;
	}
}
