package org.dalvibex.swing;

import javax.swing.table.TableModel;

/**
 * A table model that also gets and sets a name for each row.
 */
public interface CTableModel extends TableModel {
	public String getRowName(int row);

	public void setRowName(int row, Object value);
}
