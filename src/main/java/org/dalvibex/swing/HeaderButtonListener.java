package org.dalvibex.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * This is a MouseListener that triggers when the user clicks on a JTable's header.
 * It stops any cell editing and passes the column under the mouse
 * to buttonClicked.
 */
public abstract class HeaderButtonListener extends MouseAdapter
{
	JTableHeader header;
	HeaderButtonRenderer renderer;

	public HeaderButtonListener(JTableHeader header, HeaderButtonRenderer render) {
		this.header = header;
		renderer = render;
	}

	public HeaderButtonRenderer getRenderer() {
		return renderer;
	}

	public abstract void buttonClicked(int column) ;

	/**
	 * columnAtPoint gives -1 when the point is off every column, and that value is passed on
	 * unchanged. Editing is stopped first so the click acts on committed cell values.
	 */
	public void mouseClicked(MouseEvent e)
	{
		int col = header.columnAtPoint(e.getPoint());
		if (header.getTable().isEditing()) {
			header.getTable().getCellEditor().stopCellEditing();
		}
		buttonClicked(col);
	}
}
