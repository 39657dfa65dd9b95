/*
 * Keyboard and mouse navigation for a ValidatedTable that skips cells the table model reports as
 * not editable. Each factory returns a subclass whose move() shifts the row/col cursor with
 * wrap-around helpers until it reaches an editable cell. setupDefaultNavigator and
 * resetEnterNavigator bind those instances to keystrokes, and the right-moving one also handles
 * mouse presses. On a keystroke, actionPerformed starts from the table's selection, validates the
 * current cell, stops any edit, moves, and selects the new cell. A static map holds each table's
 * last keyboard navigator so goAgain can repeat it, and a mouse release clears that entry.
 */
package org.talsalor.scoring;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.dalvibex.swing.ValidatedTable;

/***************************************************************************************/
public abstract class Navigator extends AbstractAction implements MouseListener, TableModelListener
{
	/***********************************************************************************/
	protected int row = 0;
	/**
	 * row and col are the cursor that the move helpers shift; actionPerformed reloads them from
	 * the table selection before each move.
	 */
	protected int col = 0;
	/***********************************************************************************/
	protected int maxRow = 0;
	/**
	 * Counts rather than indexes, so the cursor stays in 0..maxRow-1 and 0..maxCol-1; tableChanged
	 * refreshes them.
	 */
	protected int maxCol = 0;
	/***********************************************************************************/
	protected int lastRow = 0;
	/**
	 * Last editable cell reported changed by the model; mousePressed revalidates it before
	 * accepting a click elsewhere.
	 */
	protected int lastCol = 0;
	/***********************************************************************************/
	private static Map<ValidatedTable, Navigator> map = new HashMap<ValidatedTable, Navigator>();
	/***********************************************************************************/
	private ValidatedTable table = null;
	/***********************************************************************************/
	private JTable jTable = null;
	/***********************************************************************************/
	protected TableModel model = null;
	/***********************************************************************************/
	// FACTORIES
	/***********************************************************************************/
	public static Navigator createUpNavigator(ValidatedTable table)
	{
		// Scans backwards: at the top the row wraps to the last row and the column steps left.
		// With 3 rows and 2 columns, the step after (0,1) is (2,0).
		return new Navigator(table)
			{
				public final void move()
				{
					do
					{
						moveUp(true);
					}
					while (!model.isCellEditable(row,col));
				}

				@Override
				public String toString()
				{
					return "Navigator.UP";
				}
			};
	}

	/***********************************************************************************/
	public static Navigator createDownNavigator(ValidatedTable table)
	{
		// Scans forwards: past the last row the row wraps to 0 and the column steps right. With 3
		// rows and 2 columns, (2,0) goes to (0,1) and (2,1) goes to (0,0).
		return new Navigator(table)
			{
				public final void move()
				{
					do
					{
						moveDown(true);
					}
					while (!model.isCellEditable(row,col));
				}

				@Override
				public String toString()
				{
					return "Navigator.DOWN";
				}
			};
	}

	/***********************************************************************************/
	public static Navigator createLeftNavigator(ValidatedTable table)
	{
		// Steps left, and from column 0 wraps to the last column of the previous row. With 3 rows
		// and 2 columns, (1,0) goes to (0,1).
		return new Navigator(table)
			{
				public final void move()
				{
					do
					{
						moveLeft(true);
					}
					while (!model.isCellEditable(row,col));
				}

				@Override
				public String toString()
				{
					return "Navigator.LEFT";
				}
			};
	}

	/***********************************************************************************/
	public static Navigator createRightNavigator(ValidatedTable table)
	{
		// Steps right, and from the last column wraps to column 0 of the next row. With 3 rows and
		// 2 columns, (0,1) goes to (1,0) and (2,1) goes to (0,0).
		return new Navigator(table)
			{
				public final void move()
				{
					do
					{
						moveRight(true);
					}
					while (!model.isCellEditable(row,col));
				}

				@Override
				public String toString()
				{
					return "Navigator.RIGHT";
				}
			};
	}

	/***********************************************************************************/
	public static Navigator createHomeNavigator(ValidatedTable table)
	{
		return new Navigator(table)
			{
				public final void move()
				{
					// Starts at the top-left cell and scans down column by column for the first
					// editable cell.
					row = col = 0;
					while (!model.isCellEditable(row,col))
					{
						moveDown(true);
						// Returning to (0,0) means every cell was tried, so the loop stops there
						// instead of cycling.
						if (row == 0 && col == 0) break;
					}
				}

				@Override
				public String toString()
				{
					return "Navigator.HOME";
				}
			};
	}

	/***********************************************************************************/
	public static Navigator createTopNavigator(ValidatedTable table)
	{
		return new Navigator(table)
			{
				public final void move()
				{
					// Keeps the current column; moveDown(false) wraps within that column only.
					row = 0;
					while (!model.isCellEditable(row,col))
					{
						moveDown(false);
						// Back at row 0 means the whole column was tried.
						if (row == 0) break;
					}
				}

				@Override
				public String toString()
				{
					return "Navigator.TOP";
				}
			};
	}

	/***********************************************************************************/
	public static Navigator createBottomNavigator(ValidatedTable table)
	{
		return new Navigator(table)
			{
				public final void move()
				{
					// Starts at the last row of the current column and scans upward within that
					// column only.
					row = model.getRowCount()-1;
					while (!model.isCellEditable(row,col))
					{
						moveUp(false);
						// Back at the last row means the whole column was tried.
						if (row == model.getRowCount()-1) break;
					}
				}

				@Override
				public String toString()
				{
					return "Navigator.BOTTOM";
				}
			};
	}

	/***********************************************************************************/
	public abstract void move();
	/***********************************************************************************/
	public abstract String toString();

	/***********************************************************************************/
	// RUN TIME METHODS
	/***********************************************************************************/
	public Navigator(ValidatedTable table)
	{
		this.table = table;
		jTable = table.getJTable();
		model = jTable.getModel();
		// Snapshot of the model size at construction; the listener added below keeps it current.
		maxRow = model.getRowCount();
		maxCol = model.getColumnCount();

		// track insertions and deletions
		model.addTableModelListener(this);
	}

	/***********************************************************************************/
	protected final void moveDown(boolean carry)
	{
		// With carry, wrapping past the last row also moves one column right. The nested call
		// passes false, so a column wrap does not carry back into the row.
		if (row < maxRow-1) row++;
		else
		{
			row = 0;
			if (carry) moveRight(false);
		}
	}

	/***********************************************************************************/
	protected final void moveUp(boolean carry)
	{
		// Mirror of moveDown: wrapping above row 0 moves one column left when carrying.
		if (row > 0) row--;
		else
		{
			row = maxRow-1;
			if (carry) moveLeft(false);
		}
	}

	/***********************************************************************************/
	protected final void moveRight(boolean carry)
	{
		// With carry, wrapping past the last column also moves one row down; the nested call does
		// not carry again.
		if (col < maxCol-1) col++;
		else
		{
			col = 0;
			if (carry) moveDown(false);
		}
	}

	/***********************************************************************************/
	protected final void moveLeft(boolean carry)
	{
		// Mirror of moveRight: wrapping left of column 0 moves one row up when carrying.
		if (col > 0) col--;
		else
		{
			col = maxCol-1;
			if (carry) moveUp(false);
		}
	}

	/***********************************************************************************/
	private final String getLocation()
	{
		// Formats the cursor, for example row 2 and column 1 as "(2,1)".
		StringBuffer buf = new StringBuffer("(");
		buf.append(String.valueOf(row));
		buf.append(",");
		buf.append(String.valueOf(col));
		buf.append(")");
		return buf.toString();
	}

	/***********************************************************************************/
	public void tableChanged(TableModelEvent e)
	{
		maxRow = model.getRowCount();
		maxCol = model.getColumnCount();
		int eRow = e.getFirstRow();
		// getColumn is -1 for whole-row events and getFirstRow is -1 for header events; the test
		// below skips both, and also skips column 0.
		int eCol = e.getColumn();
		// remember the last editable cell that was changed
		if (eRow >= 0 && eCol > 0 && model.isCellEditable(eRow,eCol))
		{
			lastRow = eRow;
			lastCol = eCol;
		}
	}

	// repeat the last keyboard move made on this table
	public static void goAgain(ValidatedTable t)
	{
		// Uses whichever navigator last handled a keystroke on this table.
		Navigator nav = map.get(t);
		if (nav != null)
		{
			nav.move();
			nav.setCurrentCell();
		}
	}

	private void setCurrentCell()
	{
		// Stops the active edit first so it ends before the selection moves.
		if (jTable.isEditing()) jTable.getCellEditor().stopCellEditing();
		table.setCurrentCell(row, col);
	}

	public void actionPerformed(ActionEvent e)
	{
		// getSelectedRow and getSelectedColumn return -1 when nothing is selected; clamping starts
		// the move from row or column 0.
		int oldRow = Math.max(0, jTable.getSelectedRow());
		int oldCol = Math.max(0, jTable.getSelectedColumn());
		row = oldRow;
		col = oldCol;

		// Recorded before validation, so goAgain can repeat this direction even when this
		// keystroke is refused.
		map.put(table, this);

		// An invalid current cell keeps the cursor where it is.
		if (!table.doValidate(row, col)) return;
		if (jTable.isEditing()) jTable.getCellEditor().stopCellEditing();

		// The direction loops end only on an editable cell, so move runs only when the table
		// reports a modifiable field.
		if (!table.anyFieldsModifiable()) return;
		// call the overridden move;
		move();
		// only change position if it has changed.
		if (row != oldRow || col != oldCol)
		{
			// setCurrentCell runs only when the cursor moved from where it started.
			table.setCurrentCell(row, col);
		}
	}

	public void mousePressed(MouseEvent e)
	{
		// Only the left button is handled; other presses pass through untouched.
		if (!SwingUtilities.isLeftMouseButton(e)) return;
		Point point = e.getPoint();
		// Locals shadow the row field here; rowAtPoint and columnAtPoint return -1 outside the
		// table.
		int row = jTable.rowAtPoint(point);
		int column = jTable.columnAtPoint(point);
		// The click is refused while the last edited cell fails validation, and the cursor returns
		// there.
		if (model.isCellEditable(lastRow,lastCol) && !table.doValidate(lastRow,lastCol))
		{
			// go back to the last edited cell
			table.setCurrentCell(lastRow,lastCol);
			jTable.requestFocus();
			// consume this mouse event
			e.consume();
			return;
		}
		// A click on a non-editable cell places the cursor there, then this navigator's move
		// advances to the next editable cell.
		if (!model.isCellEditable(row, column))
		{
			this.row = row;
			this.col = column;
			if (table.anyFieldsModifiable()) move();
			// col here is the field, updated by move.
			table.setCurrentCell(this.row, col);
		}
		else
		{
			// An editable cell is selected directly and the event is marked consumed.
			table.setCurrentCell(row, column);
			e.consume();
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
		// Clears this table's stored keyboard navigator, so goAgain does nothing after a mouse
		// press until the next keystroke.
		map.remove(table);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	/***********************************************************************************/
	// static methods
	/***********************************************************************************/
	public static void resetEnterNavigator(ValidatedTable table, boolean leftRight)
	{
		JTable jTable = table.getJTable();
		// leftRight makes Enter move right and Shift+Enter move left; otherwise they move down and
		// up.
		Navigator nav_normal =
			leftRight ? Navigator
				.createRightNavigator(table) : Navigator
					.createDownNavigator(table);
		Navigator nav_shifted =
			leftRight ? Navigator.createLeftNavigator(table) : Navigator
				.createUpNavigator(table);
		// registerKey replaces any earlier Enter bindings, so this overrides the
		// setupDefaultNavigator choice.
		registerKey(jTable, nav_normal, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		registerKey(jTable, nav_shifted, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK));
	}

	/***********************************************************************************/
	public static void setupDefaultNavigator(ValidatedTable table)
	{
		// One instance per direction, shared by every keystroke bound to it; each adds its own
		// model listener.
		Navigator nav_up = Navigator.createUpNavigator(table);
		Navigator nav_down = Navigator.createDownNavigator(table);
		Navigator nav_left = Navigator.createLeftNavigator(table);
		Navigator nav_right = Navigator.createRightNavigator(table);
		Navigator nav_home = Navigator.createHomeNavigator(table);
		Navigator nav_top = Navigator.createTopNavigator(table);
		Navigator nav_bottom = Navigator.createBottomNavigator(table);
		JTable jTable = table.getJTable();

		registerKey(jTable, nav_up, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		registerKey(jTable, nav_down, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));

		// Page Up/Down, Ctrl+Home/End and their shifted forms all jump to the top or bottom
		// editable cell of the current column.
		registerKey(jTable, nav_top, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
		registerKey(jTable, nav_bottom, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));

		registerKey(jTable, nav_top, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.CTRL_MASK));
		registerKey(jTable, nav_bottom, KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.CTRL_MASK));

		registerKey(jTable, nav_top, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.SHIFT_MASK));
		registerKey(jTable, nav_bottom, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.SHIFT_MASK));

		registerKey(jTable, nav_top, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.SHIFT_MASK));
		registerKey(jTable, nav_bottom, KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.SHIFT_MASK));

		registerKey(jTable, nav_left, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
		registerKey(jTable, nav_right, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
		registerKey(jTable, nav_home, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
		registerKey(jTable, nav_down, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		registerKey(jTable, nav_up, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK));
		// The preference picks whether Tab moves down (Shift+Tab up) or right (Shift+Tab left).
		if (Prefs.getBooleanProperty(PrefName.TAB_GOES_DOWN))
		{
			registerKey(jTable, nav_down, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			registerKey(jTable, nav_up, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
		}
		else
		{
			registerKey(jTable, nav_right, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			registerKey(jTable, nav_left, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
		}

		// Only the right navigator handles mouse presses, so clicking a non-editable cell advances
		// to the next editable cell in row order.
		jTable.addMouseListener(nav_right);
	}

	/***********************************************************************************/
	public static void registerKey(JTable table, ActionListener listener, KeyStroke key)
	{
		// Removing the old binding first lets a later call replace it.
		table.unregisterKeyboardAction(key);
		// Fires while the table or any component inside it, such as an active cell editor, has
		// focus.
		table.registerKeyboardAction(listener, key, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}
	/***********************************************************************************/
}
