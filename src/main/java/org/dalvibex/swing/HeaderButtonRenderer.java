package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table header cell as a push button, for headers that act
 * on a click (see HeaderButtonListener).
 */
public class HeaderButtonRenderer extends JButton implements TableCellRenderer
{
	public HeaderButtonRenderer() {
		setMargin(new Insets(0, 0, 0, 0));
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setText(value == null ? "" : value.toString());
		setFont(SwingDefaults.getTableHeaderFont());
		return this;
	}
}
