/*
 * Right-aligned table renderer that draws every row except the last as one shared button showing
 * the cell value, and the last row as a plain label.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class CountButtonRenderer extends DefaultTableCellRenderer
{
	private static JButton button = new JButton(" ");
	/**
	 * Padding equal to the button's own insets, so the label text in the last row lines up with
	 * the button text above it.
	 */
	private static Border labelBorder = new EmptyBorder(button.getBorder().getBorderInsets(button));
	private Color bg = UIManager.getColor("Table.background");
	private Color fg = UIManager.getColor("Table.foreground");

	public CountButtonRenderer()
	{
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
										boolean isSelected, boolean hasFocus, 
										int row, int column)
	{
		Component comp = super.getTableCellRendererComponent(table, value,
													isSelected, hasFocus,
													row, column);
		// Rows other than the last reuse the static button. The label from the super call is still
		// set up for that row but is not returned.
		if (row != table.getRowCount() - 1)
		{
			button.setFont(table.getFont());
			button.setText((value == null) ? "" : value.toString());
			button.setHorizontalAlignment(SwingConstants.RIGHT);
			return button;
		}
		if (comp instanceof JLabel)
		{
			JLabel label = (JLabel)comp;
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			label.setBorder(labelBorder);
		}
		return comp;
	}
}
