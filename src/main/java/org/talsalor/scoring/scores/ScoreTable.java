/*
 * Shows a ScoreTableModel as an editable grid of ScoreField cells, paired with a ScoreRowHeader
 * placed in the enclosing scroll pane's row header. doValidate runs ScoreCalc.validate on a cell's
 * field. Warnings ask the user whether to continue, errors are shown and the cell is reopened, and
 * a cell that fails is marked not entered. Losing focus while editing runs the same validation and
 * moves back to the cell when it fails. setCurrentCell moves to a cell: it commits any running
 * edit, selects and scrolls to the target, opens its editor and requests focus.
 */
package org.talsalor.scoring.scores;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dalvibex.swing.ResizableTable;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.ValidatedTable;
import org.dalvibex.util.UserInputException;
import org.dalvibex.util.UserInputWarning;
import org.talsalor.scoring.Navigator;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

public class ScoreTable extends ResizableTable implements ValidatedTable {
	protected ScoreTableModel model = null;
	protected ScoreCalc calc = null;
	
	public ScoreTable(ScoreTableModel model, ScoreCalc calc) {
		super(model);
		this.model = model;
		this.calc = calc;
		// This default editor covers ScoreField columns; calcSizes below installs a shared
		// renderer on each column, and that renderer takes precedence over the default renderer
		// set on the next line.
		setDefaultEditor(ScoreField.class, new ScoreFieldEditor());
		setDefaultRenderer(ScoreField.class, new ScoreFieldRenderer());
		setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(true);
		setAutoCreateColumnsFromModel(true);
		getTableHeader().setReorderingAllowed(false);
		calcSizes();
		Navigator.setupDefaultNavigator(this);
		ToolTipManager.sharedInstance().unregisterComponent(this);
		addFocusListener(
				new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						// Validates only when focus is lost during an edit; on failure the cell is
						// made current again on a later event-queue pass, after the focus change
						// has finished.
						if (isEditing()) {
							if (!doValidate(editingRow, editingColumn)) {
								SwingUtilities.invokeLater(
										new Runnable() { 
											public void run() {
												setCurrentCell(editingRow,
														editingColumn); 
											}  
										});
							};
						}
					}
				});
	}
	private boolean someFieldsModifiable = true; //assume, errored side
	 private static final int PADDING = 5;
	
    /**
     * Scans column by column, top to bottom, and records whether any editable cell exists;
     * anyFieldsModifiable reports that result, and no cell is selected when there is none.
     */
    public void findFirstModifiable() {
    	for (int col=0; col<model.getColumnCount(); col++) {
    		for (int row=0; row<model.getRowCount(); row++) {
    			if (model.isCellEditable(row,col)) {
    				someFieldsModifiable = true;
    				setCurrentCell(row, col);
    				return;
    			}
    		}
    	}
    	//assert: there are no modifiable fields
    	someFieldsModifiable = false;
    }
    
    /**
     * Searches from column c onward, starting each column at row r, and wraps to the table's first
     * editable cell when nothing is found.
     */
    public void findNextModifiable(int r, int c) {
    	for (int col=c; col<model.getColumnCount(); col++) {
    		for (int row=r; row<model.getRowCount(); row++) {
    			if (model.isCellEditable(row,col)) {
    				setCurrentCell(row, col);
    				return;
    			}
    		}
    	}
    	//if get here, weren't any found at end;
    	findFirstModifiable();
    }
	public boolean anyFieldsModifiable() {
		return someFieldsModifiable;
	}
	
	/**
	 * One static renderer is shared by every ScoreTable; Swing paints each cell right after
	 * configuring the renderer, so the field it remembers belongs to the cell being painted.
	 */
	private static ScoreFieldRenderer nsfr = new ScoreFieldRenderer();
	private void calcSizes() {
		TableColumnModel cm = getColumnModel();
		// Every column gets the bold sample width plus PADDING.
		int width = nsfr.getDefaultWidth();
		for (int i=0; i<model.getColumnCount(); i++) {
			TableColumn column = cm.getColumn(i);
			column.setPreferredWidth(width+PADDING);
			column.setCellRenderer(nsfr);
			column.setResizable(true);
		}		
	}

	/**
	 * Stops any running edit first so the model holds the committed value; negative coordinates,
	 * which JTable uses when nothing is being edited, count as valid.
	 */
	public boolean doValidate(int row, int col) {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		if (row >=0 && col>=0) {
			ScoreField f = (ScoreField)model.getValueAt(row,col);
			return doValidate(f,row,col);
		}
		return true;
	}

	/**
	 * Returns true when the field passes and for negative coordinates. It returns false when the
	 * user rejects a warning, when the repeated validation fails, or on an input error.
	 */
	public boolean doValidate(ScoreField f, int row, int col) {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		if (row >=0 && col>=0) {
			boolean checkNormal = calc.getNormalChecks();
			try {
				calc.validate(f, row, col, checkNormal);
			} catch (UserInputWarning warning) {
				Toolkit.getDefaultToolkit().beep();
				if (!Utils.showConfirmDialog(
						warning.toString()+
						"\nDo you wish to continue?"
				)) {
					calc.markNotEntered(row, col);
					return false;
				}
				else {
					try {
						calc.markNotEntered(row, col); //w/o this warnings
													   //not issued!
						//now redo w/ norm checks turned off so final calcs are made
						calc.validate(f,row,col,false);
					} catch (Exception exc) {
						// Any failure of the repeated validation is shown and treated like a
						// rejected warning.
						Utils.showUserErrorMessage(exc.toString());
						calc.markNotEntered(row, col);
						return false;
					}
				}				
			} catch (UserInputException except) {
				// An input error shows its message and reopens the editor on the same cell so the
				// user can correct it.
				Toolkit.getDefaultToolkit().beep();
				Utils.showUserErrorMessage(except.toString());
				calc.markNotEntered(row, col); //w/o this the exception is
											   //not thrown twice!
				editCellAt(row,col);
				return false;
			}
			return true;
		}
		return true;
	}
    public void refocus() {
        setCurrentCell(editingRow, editingColumn);
    }
	public ScoreCalc getCalc() {
		return calc;
	}
	/**
	 * Commits any running edit before moving, so the old cell's value is stored; then it selects
	 * the cell, scrolls it into view with its margins and opens its editor.
	 */
	public void setCurrentCell(int row, int col) {
		if (isEditing()) {
			getCellEditor().stopCellEditing();
		}
		changeSelection(row, col, false, false);
		scrollRectToVisible(getCellRect(row, col, true));
		editCellAt(row,col);
//make sure focus is correct
		Utils.requestFocus(this);
	}
	
	public void setColors(Color fg, Color bg) {
		rowHeader.setColors(fg, bg);
	}
	
	/**
	 * Created by buildRowHeaders and replaced each time the header is rebuilt.
	 */
	ScoreRowHeader rowHeader = null;
	
	public ScoreRowHeader getScoreRowHeader() {
		return rowHeader;
	}
	
	protected void initUI() {
		buildRowHeaders();
		rowHeader.init();
	}
	
	/**
	 * A new height rebuilds the row header, whose configure step takes over the height.
	 */
	public void setRowHeight(int height) {
		super.setRowHeight(height);
		rowHeader=null;  //destroy for now
		initUI();
	}
	
	public void rowHeadersChanged() {
		rowHeader=null;  //destroy for now
		initUI();
		// Puts the freshly built header into the scroll pane as its row header view.
		configureEnclosingScrollPane();
		rowHeader.init();
		rowHeader.repaint();
	}
	
	public void addRowHeaderMouseListener(MouseListener listener) {
		// Builds the row header on demand if a listener is added before initUI.
		if (rowHeader==null) buildRowHeaders();
		rowHeader.addMouseListener(listener);
	}

	protected void buildRowHeaders() {
		rowHeader = new ScoreRowHeader(this);
		// Shares the main table's selection model, so both tables use one row selection.
		rowHeader.setSelectionModel(getSelectionModel());
		JTableHeader columnHeader = getTableHeader();
		rowHeader.setForeground(columnHeader.getForeground());
		rowHeader.setBackground(columnHeader.getBackground());
		rowHeader.setFont(Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT));
		rowHeader.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// Only left clicks on selectable headers reach calc.rowHeaderSelected, and the
				// header repaints when that call returns true; every left click is consumed.
				int row = rowHeader.rowAtPoint(e.getPoint()); 
				RowHeader header = model.getRowHeader(row);
				if (header.isSelectable()) {
					if (calc!=null) {
						if (calc.rowHeaderSelected(row)) {
							rowHeader.repaint();
						}
					}
				}
				e.consume();
			}});
	}
	
	/**
	 * Adds the row header only when this table is the viewport's view; the header's viewport is
	 * given the header's full preferred size so all of its columns show.
	 */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Container parent = getParent();
		if (parent instanceof JViewport) {
			Container grandParent = parent.getParent();
			if (grandParent instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane)grandParent;
				// Make certain we are the viewPort's view and not, for
				// example, the rowHeaderView of the scrollPane -
				// an implementor of fixed columns might do this.
				JViewport viewport = scrollPane.getViewport();
				if (viewport == null ||
					viewport.getView() != this) {
					return;
				}
				scrollPane.setRowHeaderView(rowHeader);
				rowHeader.setPreferredScrollableViewportSize(rowHeader.getPreferredSize());
				// A zero minimum size lets layouts shrink the scroll pane below the tables'
				// preferred sizes.
				scrollPane.setMinimumSize(new Dimension(0,0));
			}
		}
	}
	
	/**
	 * Hands out this table as a plain JTable; ScoreRowHeader uses it in configure.
	 */
	public final JTable getJTable() {
		return this;
	}
	
	public void addRightMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
	}
	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
	}


}
