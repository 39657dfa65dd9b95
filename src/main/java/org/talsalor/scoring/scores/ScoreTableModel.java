/*
 * Backs a Swing table with a fixed grid of ScoreField cells, one per row header and column name,
 * each starting at 0 with the decimal count of its row. getValueAt hands out a new ScoreField
 * built from the stored cell. setValueAt copies an incoming value into the stored cell and
 * notifies listeners only when it differs. getFieldAt exposes the stored cell itself.
 */
package org.talsalor.scoring.scores;

import javax.swing.table.AbstractTableModel;

public class ScoreTableModel extends AbstractTableModel {
	private ScoreField[][] fields;
	private String[] colNames = null;
	private RowHeader[] rowNames = null;
	private int columnCount = -1;
	private int rowCount = -1;

	/**
	 * nbrDecs needs at least as many entries as rowNames, indexed by row; both name arrays are
	 * kept by reference, so the setters below also change the caller's arrays.
	 */
	public ScoreTableModel(RowHeader[] rowNames, String[] colNames, int[] nbrDecs) {
		super();

		this.rowNames = rowNames;
		this.colNames = colNames;
		// Row and column counts are fixed here; replacing a row header or column name never
		// changes them.
		rowCount = rowNames.length;
		columnCount = colNames.length;
		fields = new ScoreField[rowNames.length][colNames.length];

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				fields[i][j] = new ScoreField(0., nbrDecs[i]);
			}
		}
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public Class getColumnClass(int col) {
		return ScoreField.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return fields[row][col].isModifiableByUser();
	}

	@Override
	public String getColumnName(int col) {
		return colNames[col];
	}

	public void setColumnName(int row, String newName) {
		colNames[row] = newName;
	}

	public String getRowName(int row) {
		return rowNames[row].getText();
	}

	public RowHeader getRowHeader(int row) {
		return rowNames[row];
	}

	public void setRowHeader(int row, RowHeader header) {
		rowNames[row] = header;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return new ScoreField(fields[row][col]);
	}

	@Override
	public void setValueAt(Object obj, int row, int col) {
		ScoreField f = (ScoreField) obj;

		if (!f.equals(fields[row][col])) {
			fields[row][col].copy(f);
			fireTableCellUpdated(row, col);
		}
	}

	public ScoreField getFieldAt(int row, int col) {
		return fields[row][col];
	}
}
