package org.dalvibex.swing;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * A table with named rows.  Besides the table itself it keeps a row
 * header (a CTableHeader showing CTableModel.getRowName for each row),
 * which is shown as the row header of the enclosing scroll pane.
 */
public class CTable extends JTable
{
	private CTableHeader rowHeader = null;

	public CTable(CTableModel model) {
		super(model);
		rowHeader = new CTableHeader(this);
	}

	public CTableHeader getRowHeader() {
		return rowHeader;
	}

	/**
	 * The size the row header wants to have.
	 */
	public Dimension getRowHeaderSize() {
		return new Dimension(rowHeader.getPreferredSize());
	}

	/**
	 * Brings the row header up to date with the table's rows, row height
	 * and current row names, and shows it in the enclosing scroll pane.
	 * Call it once the table's model and column widths are set.
	 */
	public void configureRowHeader() {
		rowHeader.init();
		rowHeader.configure();
		rowHeader.setPreferredScrollableViewportSize(getRowHeaderSize());

		Container parent = getParent();
		if (parent instanceof JViewport) {
			Container grandParent = parent.getParent();
			if (grandParent instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) grandParent;
				if (scrollPane.getViewport().getView() == this) {
					scrollPane.setRowHeaderView(rowHeader);
				}
			}
		}
		rowHeader.revalidate();
		rowHeader.repaint();
	}
}
