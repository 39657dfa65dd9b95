/*
 * Backs the two-column warning table with a copy of the given MergeChange list. Cells are read
 * from that copy, not from the base model's storage.
 */
package org.talsalor.scoring.sync;

import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * TableModel defining the table containing warnings from a merge of one directory
 */
class WarningModel extends DefaultTableModel {
	private Vector<MergeChange> changes = new Vector<MergeChange>();
	
	private static String[] columnNames = new String[] {
		"Message",
		"Disposition"
	};
	
	public WarningModel(List<MergeChange> changes) {
		// Sizes the base model to one row per change, so the row count matches changes.
		super(columnNames, changes.size());
		this.changes.clear();
		this.changes.addAll(changes);
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		MergeChange change = getChange(row);
		if (column == 0) {
			return change.describe();
		}
		if (column == 1) {
			return change.getAllow();
		}
		return "???";
	}
	
	@Override
	public void setValueAt(Object value, int row, int column) {
		// An Allow in column 1 goes to the MergeChange; any other value goes to base storage,
		// which getValueAt never reads.
		if (column == 1 && value instanceof Allow) {
			setAllow(row, (Allow) value);
			return;
		}
		super.setValueAt(value, row, column);
	}
	
	public final MergeChange getChange(int row) {
		return changes.get(row);
	}
	
	public void setAllow(int row, Allow allow) {
		MergeChange change = getChange(row);
		change.setAllow(allow);
		fireTableRowsUpdated(row, row);
	}
	
	public Allow getAllow(int row) {
		return getChange(row).getAllow();
	}
	
	
	public Vector<MergeChange> getChanges() {
		return changes;
	}
}
