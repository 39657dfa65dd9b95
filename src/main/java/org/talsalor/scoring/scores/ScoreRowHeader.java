/*
 * Provides the row header beside a ScoreTable: a JTable with the same number of rows, whose first
 * column shows each row's RowHeader as a check box and whose optional further columns show that
 * row's deductions. computeColumns derives one, two or three columns from the ScoreCalc. calcSizes
 * spreads the widths so the description column takes the space of any columns not shown.
 * RowHeaderModel reads every row straight from the ScoreTableModel, so the header's rows are
 * always those of the main table.
 */
package org.talsalor.scoring.scores;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.dalvibex.swing.BlankIcon;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

public class ScoreRowHeader extends JTable {
	TableCellRenderer render = new RowHeaderRenderer();
	ScoreFieldRenderer scoreRender = new ScoreFieldRenderer();
	RowHeaderModel rowModel = null;
	Color bgColor = null;
	Color fgColor = null;
	boolean isUssMode = false;
	/**
	 * Model column indexes of the scaled and the main deduction, -1 when not shown; numColumns is
	 * the count RowHeaderModel reports.
	 */
	int scaledColumn = -1;
	int mainColumn = -1;
	int numColumns = 1;
	ScoreCalc calc = null;
	boolean isDetail = false;
	
	
	public ScoreRowHeader(ScoreTable table) {
		calc = table.getCalc();
		// Runs before rowModel exists, so it only sets the column fields and skips the model
		// events.
		computeColumns(false);
		rowModel = new RowHeaderModel(table);
		super.setModel(rowModel);
		configure(table.getJTable());
		setCellSelectionEnabled(false);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		calcSizes();
		setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		doLayout();
		table.setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		table.doLayout();
	}
	
	/**
	 * Layouts: deductions hidden, or not detail mode, give 1 column; detail mode gives 2 columns
	 * with the deduction at 1; detail plus isTc gives 3 columns, with the scaled deduction at 1
	 * and the deduction at 2. With no calc the current layout is kept.
	 */
	public void computeColumns(boolean fireListener) {
		int saveColumns = numColumns;
		if (calc!=null) {
			if (!calc.isShowingDeductions()) {
				scaledColumn = -1;
				mainColumn = -1;
				numColumns = 1;				
			}
			else {
				isDetail = calc.isDetail();
				isUssMode = isDetail && calc.isTc();
				if (isDetail) {
					if (isUssMode) {
						scaledColumn = 1; 
						mainColumn = 2;
						numColumns = 3;
					}
					else {
						scaledColumn = -1;
						mainColumn = 1;
						numColumns = 2;
					}
				}
				else {
					scaledColumn = -1;
					mainColumn = -1;
					numColumns = 1;					
				}
				
			}
		}
		// Structure events go out only when the count changed or the caller forces them, because
		// they rebuild the column model and the widths must then be set again.
		if (numColumns!=saveColumns || fireListener) {
			if (rowModel==null) return; //don't bother
			rowModel.fireTableStructureChanged();
			rowModel.fireTableDataChanged();
			calcSizes();
			setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			doLayout();
		}
	}
	
	public void updateRow(int rowNum) {
		rowModel.fireTableRowsUpdated(rowNum, rowNum);
	}
	
	protected void configure(JTable table) {
		// Uses the taller of the two row heights and copies the main table's row margin.
		int height = Math.max(table.getRowHeight(), getRowHeight());
		setRowHeight(height);
		setRowMargin(table.getRowMargin());
		setShowHorizontalLines(true);
		setShowVerticalLines(true);
	}
	
	public void setColors(Color fg, Color bg) {
		fgColor = fg;
		bgColor = bg;
	}
	
	/**
	 * Column 0 uses the check-box renderer, and every deduction column uses the score renderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int col) {
		if (col==0) 
			return render;
		else
			return scoreRender;
	}
	
	public void init() {
		rowModel.fireTableDataChanged();
	}
	
	protected void calcSizes() {
		int descWidth = 0;
		JScoreField f = new JScoreField(new ScoreField(9999.0,2));
		f.setFont(Prefs.getFontProperty(PrefName.TABLE_CELL_FONT));
		int scoreSize = f.getPreferredWidth();
		JCheckBox ckbox = new JCheckBox();
		RowHeader hdr = null;
		final int PAD = 5;
		scoreSize += PAD;
		
		ckbox.setSelected(true);
		//first, we need to compute the correct length of the longest string
		//in the JCheckBox
		setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Measures each row's text in a selected check box, so the box indicator counts toward the
		// width.
		for (int i=rowModel.getRowCount()-1; i>=0; i--) {
			ckbox.setText(((RowHeader)rowModel.getValueAt(i, 0)).getText());
			descWidth = Math.max(descWidth, ckbox.getPreferredSize().width);
		}
		// Caps the description width at the width of this sample text, so one long description
		// cannot widen the header without limit.
		ckbox.setText("MMMMMMMMMMMMMMMMMMMMNNNNN");
		descWidth = Math.min(descWidth, (ckbox.getPreferredSize().width));
	
		// Columns not shown go to the description: with 1 column it gains 2*scoreSize, with 3
		// columns nothing, so the preferred total stays descWidth plus two score widths in every
		// layout.
		descWidth += (3-numColumns)*scoreSize;
		//now, we set the first column (the desc) to this length
		//and set all the rest to the size of a (wide) score
		for (int i=0; i<rowModel.getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			int width = (i==0) ? descWidth : scoreSize;
			column.setPreferredWidth(width);
			column.setResizable(true);
		}		
	}

	class RowHeaderModel extends AbstractTableModel {
		ScoreTable table;
		ScoreTableModel model;
		
		public RowHeaderModel(ScoreTable table) {
			this.table = table;
			model = (ScoreTableModel)table.getModel();
		}
		
		public int getRowCount() {
			return model.getRowCount();   //must correspond exactly
		}
		
		public int getColumnCount() {
			return numColumns;
		}
		
		public String getColumnName(int column) {
			if (column==0) {
				return "Description";
			}
			else if (column==1) {
				return "Deduct";
			}
			else if (column==2) {
				return "USSded";
			}
			// Asking for a name beyond column 2 throws.
			throw new Error("Invalid column passed to RowHeaderModel");
		}

		/**
		 * Dispatches on the current scaledColumn and mainColumn, so a column index not used by the
		 * current layout throws.
		 */
		public Object getValueAt(int row, int column) {
			RowHeader header = model.getRowHeader(row);
			if (column==0) {
				return header;
			}
			else if (column==scaledColumn) {
				return header.getScaledDeduction();
			}
			else if (column==mainColumn) {
				return header.getDeduction();
			}
			throw new Error("Invalid column passed to RowHeaderModel");
		}		
	}
	
	protected static Icon blankIcon = new BlankIcon(13);
	protected static Icon noIcon = new BlankIcon(1);
	
	/**
	 * A single check box is reconfigured and returned for every header cell.
	 */
	class RowHeaderRenderer extends JCheckBox implements TableCellRenderer {
		public RowHeaderRenderer() {
		}
		
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelect,
				boolean hasFocus,
				int row,
				int column) {
			
			setBackground(ScoreRowHeader.this.bgColor);
			setForeground(ScoreRowHeader.this.fgColor);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setFont(Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT));
			
			if (value instanceof RowHeader) {
				RowHeader header = (RowHeader) value; 
				setText(header.getText());
				// setIcon(null) restores the look-and-feel check box for selectable headers;
				// non-selectable ones get blankIcon in place of the indicator.
				if (header.isSelectable()) {
					setIcon(null);
					setSelected(header.isSelected());
				}
				else {
					setIcon(blankIcon);
				}
				// A font on the header overrides the preference font set above.
				if (header.getFont()!=null) {
					setFont(header.getFont());
				}
		    }
			else {
				setText("");
				setIcon(blankIcon);
			}

			return this;
		}
	}

}
