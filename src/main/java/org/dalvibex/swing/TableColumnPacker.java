package org.dalvibex.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sizes the columns of a table to their contents: each column gets the
 * width of its header or of its widest cell, whichever is larger, plus
 * a small margin, and no more than the maximum width if one is set.
 * <p>
 * The table's model and columns are read when packColumns() is called,
 * so the packer may be made before the table has its model.
 */
public class TableColumnPacker
{
	private static final int MARGIN = 6;

	private JTable table;
	private int maxWidth = -1;

	public TableColumnPacker(JTable table) {
		this.table = table;
	}

	/**
	 * Limits the width a column is given; zero or less means no limit.
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Sets the preferred width of every column to fit its contents.
	 */
	public void packColumns() {
		TableColumnModel cm = table.getColumnModel();
		for (int col = 0; col < cm.getColumnCount(); col++) {
			TableColumn column = cm.getColumn(col);
			int width = headerWidth(column, col);

			for (int row = 0; row < table.getRowCount(); row++) {
				TableCellRenderer tcr = table.getCellRenderer(row, col);
				Component c = table.prepareRenderer(tcr, row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}

			width += MARGIN;
			if (maxWidth > 0)
				width = Math.min(width, maxWidth);
			column.setPreferredWidth(width);
		}
	}

	private int headerWidth(TableColumn column, int col) {
		TableCellRenderer tcr = column.getHeaderRenderer();
		if (tcr == null) {
			JTableHeader header = table.getTableHeader();
			if (header == null)
				return 0;
			tcr = header.getDefaultRenderer();
		}
		Component c = tcr.getTableCellRendererComponent(table,
				column.getHeaderValue(), false, false, -1, col);
		return c.getPreferredSize().width;
	}
}
