/*
 * Abstract table model base that leaves the row-name methods to subclasses.
 */
package org.dalvibex.swing;

import javax.swing.table.AbstractTableModel;

public abstract class CAbstractTableModel extends AbstractTableModel implements
		CTableModel {
	public abstract String getRowName(int row);
	public abstract void setRowName(int row,Object value);
}
