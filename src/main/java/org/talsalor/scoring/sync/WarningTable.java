/*
 * Shows merge warnings with only the disposition column editable, through a combo box offering
 * ALLOW and REJECT. Selection is single-row, and columns are packed at construction.
 * Message-column tooltips show each change's long description as escaped HTML.
 */
package org.talsalor.scoring.sync;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.dalvibex.swing.TableColumnPacker;
import org.dalvibex.swing.Utils;

public class WarningTable extends JTable {
	private static Allow allowVals[] = new Allow[] {
		Allow.ALLOW,
		Allow.REJECT
	};

	JComboBox box = new JComboBox(allowVals);
	WarningModel model;
	TableColumnPacker packer = new TableColumnPacker(this);
	
	public WarningTable(List<MergeChange> changes) {
		super(new WarningModel(changes));
		// The model is cast back so the Allow helpers can reach it.
		model = (WarningModel) getModel();
		
		DefaultCellEditor editor = new DefaultCellEditor(box);
		editor.setClickCountToStart(1);
		setDefaultEditor(Allow.class, editor);
		// DefaultTableModel reports Object as every column's class, so the Allow default editor
		// alone would not be used; column 1 gets the editor directly.
		getColumnModel().getColumn(1).setCellEditor(editor);
		ListSelectionModel lm = new DefaultListSelectionModel();
		lm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSelectionModel(lm);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		sizeColumns();
		this.setPreferredScrollableViewportSize(Utils.fixDimension(this.getPreferredSize()));
	}
	
	private void sizeColumns() {
		// Packs columns under AUTO_RESIZE_ALL_COLUMNS, then restores the caller's resize mode.
		int resizeMode = this.getAutoResizeMode();
		this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		packer.packColumns();
		this.setAutoResizeMode(resizeMode);
	}
	
	@Override
	public String getToolTipText(MouseEvent event) {
		Point p = event.getPoint();
		int row = this.rowAtPoint(p);
		int col = this.columnAtPoint(p);
		// Rows and columns outside the message column give an empty tooltip.
		if (col != 0 || row < 0) {
			return "";
		}
		
		String tip = model.getChange(row).getLongDescription();
		if (tip.length() == 0) {
			return "";
		}
		
		// For JLabel tooltip
		tip = tip.replaceAll("&", "&amp;");
		// The & was escaped first, so the entities added here are not escaped again.
		tip = tip.replaceAll("<", "&lt;");
		tip = tip.replaceAll(">", "&gt;");
		// "^" matches the start, so this prefixes <HTML>.
		tip = tip.replaceAll("^", "<HTML>");
		// For example, "a<b\nc" ends as "<HTML>a&lt;b<BR>\nc".
		tip = tip.replaceAll("\n", "<BR>\n");

		return tip;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return (column == 1);
	}
	
	public Allow getAllow(int row) {
		return model.getAllow(row);
	}
	
	public void setAllow(int row, Allow allow) {
		model.setAllow(row, allow);
	}
	
	
	public Vector<MergeChange> getChanges() {
		return model.getChanges();
	}
}
