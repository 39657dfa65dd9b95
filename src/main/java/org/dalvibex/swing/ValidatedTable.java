/*
 * Lets a table validate cells by row and column and expose its JTable.
 */
package org.dalvibex.swing;

import javax.swing.JTable;

public interface ValidatedTable {
	public boolean doValidate(int row, int col);
	public void setCurrentCell(int row, int col);
	public boolean anyFieldsModifiable();
	public javax.swing.JTable getJTable();
}
