/*
 * Sorts a JTable when its header is clicked and shows which column is sorted. The constructor
 * casts the table's model to SortableTableModel, so any other model fails there with a
 * ClassCastException. Each click goes through mouseClicked to a per-button hook, and by default
 * all three hooks call sortColumn. That method flips the column's direction, asks the model to
 * sort, then updates the renderer and, under Aqua, the header's client properties so the look and
 * feel draws the sort indicator.
 */
package org.dalvibex.swing;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.dalvibex.util.OSXSupport;

public class HeaderListener extends MouseAdapter
{
	JTableHeader header;
	SortButtonRenderer renderer;
	SortableTableModel model;

	public HeaderListener(JTableHeader header, SortButtonRenderer rend) {
		this.header = header;
		renderer = rend;
		model = (SortableTableModel)header.getTable().getModel();

		// On OSX Aqua, use the default header renderer and start with no sort column
		if (OSXSupport.isMacOSXAqua()) {
			// A fresh JTableHeader supplies the look and feel's stock renderer, replacing any
			// custom one so Aqua draws the header itself.
			header.setDefaultRenderer(new JTableHeader().getDefaultRenderer());
			showSortColumn(-1, true);
		}
	}

	public SortButtonRenderer getRenderer() {
		return renderer;
	}

	public void mouseClicked(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e)) {
			leftMouseClicked(e);
		} else if (SwingUtilities.isMiddleMouseButton(e)) {
			middleMouseClicked(e);
		} else if (SwingUtilities.isRightMouseButton(e)) {
			rightMouseClicked(e);
		}
	}

	public void showNoSortColumn() {
		// Aqua header client properties
		if (OSXSupport.isMacOSXAqua()) {
			header.putClientProperty("JTableHeader.selectedColumn", new Integer(-1));
		}
		renderer.resetSelectedColumn();
		header.repaint();
	}

	public void showSortColumn(int col, boolean isAscending) {
		if ((col < 0) || (col >= model.getColumnCount())) {
			showNoSortColumn();
		}
		// Aqua header client properties
		if (OSXSupport.isMacOSXAqua()) {
			header.putClientProperty("JTableHeader.selectedColumn", new Integer(col));
			header.putClientProperty("JTableHeader.sortDirection", isAscending ? "ascending" : "decending");
		}
		renderer.setSelectedColumn(col, isAscending);
		header.repaint();
	}

	public void sortColumn(MouseEvent e) {
		int col = header.columnAtPoint(e.getPoint());
		// The clicked view column is converted to a model index, so sorting still hits the right
		// data after the user reorders columns.
		int sortCol = header.getTable().convertColumnIndexToModel(col);
		// Direction toggles: a column the renderer reports as ascending is sorted descending next,
		// and the reverse.
		boolean newAscend = !renderer.isAscending(sortCol);
		if (!model.canSortColumn(sortCol)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Editing is stopped first so the pending edit is committed before the model reorders its
		// rows.
		if (header.getTable().isEditing()) {
			header.getTable().getCellEditor().stopCellEditing();
		}
		model.sortByColumn(sortCol, newAscend);
		showSortColumn(sortCol, newAscend);
	}

	// Override one or more of these methods if you desire different button behavior
	public void leftMouseClicked(MouseEvent e)   { sortColumn(e); }
	public void middleMouseClicked(MouseEvent e) { sortColumn(e); }
	public void rightMouseClicked(MouseEvent e)  { sortColumn(e); }

	private void leftMouseClicked() {}
	private void middleMouseClicked() {}
	private void rightMouseClicked() {}
}
