/*
 * Supplies the tournament status table: one row per challenge-and-division entry from
 * ProbDiv.getAllProbDivs, plus a final summary row of totals, latest times and a combined check
 * value. init must be given the JTable before any value is read, because getValueAt and setColors
 * use the table's column model and colours; init then installs renderers, packs columns and sorts
 * by challenge. Sorting goes through TournamentSorter, and indexes maps display rows to positions
 * in array while the summary row stays last. getValueAt also colours the column's renderer for the
 * row it returns, so each cell is drawn with its row's colours.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.awt.Component;
import java.util.zip.CRC32;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dalvibex.swing.HeaderListener;
import org.dalvibex.swing.SortButtonRenderer;
import org.dalvibex.swing.SortableTableModel;
import org.dalvibex.swing.TableColumnPacker;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.teamlist.STeamList;

public class TournamentTableModel extends DefaultTableModel implements SortableTableModel
{
	/**
	 * Data rows; fg and bg run parallel to it and are indexed by array position, not by display
	 * row.
	 */
	private ProbDiv[]				array				= null;
	/**
	 * Maps display row to array position. It is null until getIndexes builds it, and while null,
	 * display rows are used as positions directly.
	 */
	private int[]					indexes;
	private TournamentSorter		sorter;
	private Color[]					fg					= null;
	private Color[]					bg					= null;
	private JTable					table				= null;
	/**
	 * True only inside getSortableValueAt, so the challenge column yields the bare challenge name
	 * for sorting instead of the combined display text.
	 */
	private boolean					shortProblem		= false;
	private HeaderListener			headerListener		= null;

	public final static int			DIV_COL				= 0;
	public final static int			PROBLEM_COL			= 1;
	public final static int			NUMTEAMS_COL		= 2;
	public final static int			TCINC_COL			= 3;
	public final static int			INSTINC_COL			= 4;
	public final static int			PRINTED_COL			= 5;
	public final static int			LASTTC_COL			= 6;
	public final static int			LASTINST_COL		= 7;
	public final static int			CHECK_COL			= 8;
	/**
	 * Column count when check digits are shown; CHECK_COL is last, so getColumnCount can drop it
	 * just by lowering the count.
	 */
	public final static int			MAX_COLUMN			= 9;

	private TableColumnPacker		packer;

	private static String[]			headerStr			= {
															"Lvl", // $NON-NLS-2$
			"Challenge", // $NON-NLS-1$
			"Num", // $NON-NLS-1$
			"TC Inc", // $NON-NLS-1$
			"IC Inc", // $NON-NLS-1$
			"Printed", "Last TC", // $NON-NLS-1$
			"Last IC", // $NON-NLS-1$
			"Check" // $NON-NLS-1$
														};

	private static final int		PADDING				= 4;

	public TournamentTableModel()
	{
		super();
		array = ProbDiv.getAllProbDivs();
		setColumnIdentifiers(headerStr);
	}

	/**
	 * Rebuilds one colour pair per entry from its challenge, passing the table's own colours as
	 * the default. It needs table to be set, which init does first and forceRefresh checks for.
	 */
	public void setColors()
	{
		if (array != null) {
			int len = array.length;
			fg = new Color[len];
			bg = new Color[len];
			for (int i = 0; i < len; i++) {
				Problem p = array[i].getProblem();
				fg[i] = Master.getForeground(p, table.getForeground());
				bg[i] = Master.getBackground(p, table.getBackground());
			} // end of for
		} // end of if
		STeamList.resyncRenderers();
	}

	public int getRowCount()
	{
		// One extra row for the summary, always placed last.
		return array == null ? 0 : array.length + 1;
	}

	public final int getSortableRowCount()
	{
		// Excludes the summary row so the sorter and the index mapping cover data rows only.
		return array == null ? 0 : array.length;
	}

	/**
	 * @method getColumnCount
	 */
	public int getColumnCount()
	{
		int numCols = MAX_COLUMN;

		if (!Prefs.getBooleanProperty(PrefName.TOURNAMENT_CHECK_DIGITS)) {
			numCols--;
		}
		return numCols;
	}

	public void init(JTable table)
	{
		TableColumnModel cm = table.getColumnModel();
		JTableHeader header = table.getTableHeader();

		// table must be set before setColors
		this.table = table;
		// Packed column widths are capped at 200.
		packer = new TableColumnPacker(table);
		packer.setMaxWidth(200);

		setColors();

		// Team-count renderer; it sets right alignment on every call before delegating.
		DefaultTableCellRenderer numRend = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected,
					boolean hasFocus, int row, int col)
			{
				// Numbers are right justified
				this.setHorizontalAlignment(JLabel.RIGHT);

				return super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, row, col);
			} // end of getTableCellRendererComponent()
		};

		// send in TCInc and InstInc for counting
		cm.getColumn(TCINC_COL).setCellRenderer(new CountButtonRenderer());
		cm.getColumn(INSTINC_COL).setCellRenderer(new CountButtonRenderer());

		// hour and minute for times
		cm.getColumn(PRINTED_COL).setCellRenderer(new TimeRenderer());
		cm.getColumn(LASTTC_COL).setCellRenderer(new TimeRenderer());
		cm.getColumn(LASTINST_COL).setCellRenderer(new TimeRenderer());

		// right justify numbers
		cm.getColumn(NUMTEAMS_COL).setCellRenderer(numRend);

		// Centred renderer for the division column.
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		cm.getColumn(DIV_COL).setCellRenderer(r);

		// set up the sort renderer
		SortButtonRenderer renderer = new SortButtonRenderer();
		header.setDefaultRenderer(renderer);
		// The listener is kept so the initial sort column can be marked in the header below.
		header.addMouseListener(headerListener = new HeaderListener(header, renderer));

		// default renderer for columns without one
		int resizeMode;
		TableColumn column;
		TableCellRenderer tcr;
		resizeMode = table.getAutoResizeMode();
		r = new DefaultTableCellRenderer();
		// Columns still without a renderer share one plain renderer, so getValueAt finds a
		// DefaultTableCellRenderer to colour on them.
		for (int i = 0, n = getColumnCount(); i < n; i++) {
			column = cm.getColumn(i);
			tcr = column.getCellRenderer();
			if (tcr == null) {
				column.setCellRenderer(r);
			}
		}

		// Packing runs under AUTO_RESIZE_ALL_COLUMNS, and the table's previous mode is restored
		// afterwards.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		packer.packColumns();
		table.setAutoResizeMode(resizeMode);

		// sort by challenge
		sortByColumn(PROBLEM_COL, true);
		// Marks the challenge column as sorted ascending, matching the sort just applied.
		headerListener.showSortColumn(PROBLEM_COL, true);
	} // end of init()

	/**
	 * No stripes on rows with team issues (drawn white on red), on the challenge column while
	 * challenge colours are on, or on the summary row.
	 */
	public boolean canStripe(int row, int col)
	{
		if (array != null && row < array.length)
			return !array[row].teamsWithIssue()
					&& !(col == PROBLEM_COL && Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS));
		else
			// summary - no stripes
			return false;
	}

	/**
	 * Only the two increment cells of data rows respond to a single click.
	 */
	public boolean canSingleClick(int row, int col)
	{
		// bottom row
		if (row < array.length)
			return (col == this.TCINC_COL) || (col == this.INSTINC_COL);
		else
			return false;
	}

	/**
	 * @method getSortableValueAt
	 */
	public Object getSortableValueAt(int row, int col)
	{
		// The flag is cleared in finally, so a failure inside getValueAt cannot leave later
		// display values shortened.
		try {
			shortProblem = true;
			return getValueAt(row, col);
		} finally {
			shortProblem = false;
		}
	}

	/**
	 * @method getValueAt
	 */
	public Object getValueAt(int row, int col)
	{
		int rowIndex = row;

		// The renderer is fetched first because the cell's colours are set on it before the value
		// is returned.
		TableColumn column = table.getColumnModel().getColumn(col);
		TableCellRenderer tcr = column.getCellRenderer();

		// The summary row is detected before index mapping, so it stays at the bottom whatever the
		// sort order.
		if (row == array.length) {
			// summary data
			int total = 0;
			Time pdt = null;
			Time t = Time.getMinTime();

			// Summary cells get the table's plain colours, replacing any row colours left on the
			// shared renderer.
			if (tcr instanceof DefaultTableCellRenderer) {
				((DefaultTableCellRenderer) tcr).setBackground(table.getBackground());
				((DefaultTableCellRenderer) tcr).setForeground(table.getForeground());
			} // end of if

			switch (col) {
			case DIV_COL:
				return ""; // $NON-NLS-1$

			case PROBLEM_COL:
				return "Tournament Summary";// $NON-NLS-1$

			// Totals getNumTeams over all entries; with no entries the total is 0.
			case NUMTEAMS_COL:
				// determine number of teams in event
				for (int i = 0; i < array.length; i++)
					total += array[i].getNumTeams();
				return new Integer(total);

			case TCINC_COL:
				// total team challenge increments
				for (int i = 0; i < array.length; i++)
					total += array[i].getLongTermInc();
				return new Integer(total);

			case INSTINC_COL:
				// total instant challenge increments
				for (int i = 0; i < array.length; i++)
					total += array[i].getInstantInc();
				return new Integer(total);

			case PRINTED_COL:
				return Time.noDisplay();

			// Latest team challenge time, starting from the minimum time. As soon as an entry has
			// a no-display time, that value is returned instead, and with no entries the minimum
			// time comes back.
			case LASTTC_COL:
				// determine last team challenge time
				for (int i = 0; i < array.length; i++) {
					pdt = array[i].getLastLongTerm();
					if (pdt.isNoDisplayTime())
						return pdt;
					if (pdt.greaterThan(t))
						t = array[i].getLastLongTerm();
				}
				return t;

			// Same rule as the team challenge column, applied to instant times.
			case LASTINST_COL:
				// determine last instant time
				for (int i = 0; i < array.length; i++) {
					pdt = array[i].getLastInstant();
					if (pdt.isNoDisplayTime())
						return pdt;
					if (pdt.greaterThan(t))
						t = array[i].getLastInstant();
				}
				return t;

			case CHECK_COL:
				// Sums every entry's raw check value into a long and takes CRC32 of the sum's
				// decimal text. For example, values 5 and 7 sum to 12, and the characters "12" are
				// hashed before makeCheckDigits formats the result.
				long crcTotal = 0;

				// determine checksums
				for (int i = 0; i < array.length; i++) {
					crcTotal += array[i].calculateCheckDigits().getValue();
				} // end of for()

				CRC32 crc = new CRC32();
				crc.update(String.valueOf(crcTotal).getBytes());

				// get checksum value
				return Utils.makeCheckDigits(crc.getValue());

			default:
				return "???"; // $NON-NLS-1$
			}
		}

		// grab the correct index
		if (indexes != null)
			rowIndex = indexes[row];

		// get object
		ProbDiv pd = array[rowIndex];

		// set up our colors
		if (tcr instanceof DefaultTableCellRenderer) {
			// The colour arrays are read at the mapped position rowIndex, not at the display row.
			DefaultTableCellRenderer def = (DefaultTableCellRenderer) tcr;

			// Entries with team issues are white on red in every column, ahead of stripes and
			// challenge colours.
			if (pd.teamsWithIssue()) {
				def.setBackground(Color.red);
				def.setForeground(Color.white);
			} else {
				// With stripes on, challenge colours apply only to the challenge column, found by
				// converting the view column to its model index. With stripes off, they apply to
				// every column of the row.
				if (Prefs.getBooleanProperty(PrefName.TABLE_STRIPES)) {
					// challenge colors only on the challenge column
					boolean isProblem = table.convertColumnIndexToModel(col) == PROBLEM_COL;
					if (isProblem && Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS)) {
						def.setBackground(bg[rowIndex]);
						def.setForeground(fg[rowIndex]);
					} else {
						def.setBackground(table.getBackground());
						def.setForeground(table.getForeground());
					}
				} else {
					if (Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS)) {
						def.setBackground(bg[rowIndex]);
						def.setForeground(fg[rowIndex]);
					} else {
						def.setBackground(table.getBackground());
						def.setForeground(table.getForeground());
					}// end of else
				} // end of else
			} // end of else
		} // end of if

		switch (col) {
		case DIV_COL:
			return pd.getDivision().getName();

		case PROBLEM_COL:
			// Sorting gets the bare challenge name; for display, " : " and the instant challenge
			// name are appended unless that one is generic.
			if (shortProblem)
				return pd.getProblem().getName();
			else {
				StringBuffer name = new StringBuffer(pd.getProblem().getName());

				if (!pd.getInstantProblem().isGeneric()) {
					name.append(" : "); // $NON-NLS-1$
					name.append(pd.getInstantProblem().getName());
				}
				return name.toString();
			}

		case NUMTEAMS_COL:
			return new Integer(pd.getTeams().size());

		case TCINC_COL:
			return new Integer(pd.getLongTermInc());

		case INSTINC_COL:
			return new Integer(pd.getInstantInc());

		case PRINTED_COL:
			return pd.getPrinted();

		case LASTTC_COL:
			return pd.getLastLongTerm();

		case LASTINST_COL:
			return pd.getLastInstant();

		// Each row formats its own entry's checksum, while the summary hashes the sum of all
		// entries.
		case CHECK_COL:
			// get checksum value
			return Utils.makeCheckDigits(pd.calculateCheckDigits().getValue());
		default:
			return ""; // $NON-NLS-1$
		}
	}

	/**
	 * @method getColumnClass
	 */
	public Class getColumnClass(int col)
	{
		// Integer columns take the Number branch in TournamentSorter and time columns the Time
		// branch; the check column falls to the String default.
		switch (col) {
		case DIV_COL:
		case PROBLEM_COL:
			return String.class;
		case NUMTEAMS_COL:
		case TCINC_COL:
		case INSTINC_COL:
			return Integer.class;
		case PRINTED_COL:
		case LASTTC_COL:
		case LASTINST_COL:
			return Time.class;
		}
		return String.class;
	}

	/**
	 * @method isCellEditable
	 */
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	/**
	 * @method setValueAt
	 */
	public void setValueAt(Object value, int row, int col)
	{
		// determine index
		int rowIndex = row;

		if (indexes != null)
			rowIndex = indexes[row];
	}

	/**
	 * @method sortByColumn
	 */
	public void sortByColumn(int column, boolean isAscent)
	{
		// The sorter is created on first use, and firing a data change redraws the table in the
		// new order.
		if (sorter == null)
			sorter = new TournamentSorter(this);
		sorter.sort(column, isAscent);
		fireTableDataChanged();
	}

	/**
	 * @method canColumnSort
	 */
	public boolean canSortColumn(int column)
	{
		return true;
	}

	/**
	 * Get index location data
	 * 
	 * @return
	 */
	public int[] getIndexes()
	{
		// The current mapping is kept while its length matches the data row count, so a reload
		// with the same count keeps the previous order. Otherwise an identity mapping is built,
		// e.g. 3 rows give 0, 1, 2.
		int n = getSortableRowCount();
		if (indexes != null && indexes.length == n)
			return indexes;

		indexes = new int[n];

		for (int i = 0; i < n; i++)
			indexes[i] = i;

		return indexes;
	}

	/**
	 * Maps the display row to an entry and opens its team list, passing true when the clicked
	 * column is the team challenge increment column; positions outside array are ignored.
	 */
	public void doLaunch(int row, int col)
	{
		// calculate row
		if (indexes != null)
			row = indexes[row];

		if (row >= 0 && row < array.length)
			STeamList.launchProbDiv(array[row], col == TCINC_COL);
	}

	/**
	 * Launch STeamList for currently selected row
	 */
	public void doLaunch()
	{
		// getSelectedRow returns -1 with no selection, which the range checks turn into no action.
		// The summary row lies past indexes and past array, so it launches nothing.
		int row = table.getSelectedRow();

		if (indexes != null && row >= 0 && row < indexes.length)
			row = indexes[row];

		if (row >= 0 && row < array.length)
			STeamList.launchProbDiv(array[row]);
	}

	/**
	 * Do launch based on event string
	 * 
	 * @param longTerm
	 *            unused
	 * @param which
	 *            row index as a string
	 */
	private void launchProbDiv(boolean longTerm, String which)
	{
		// calculate row
		int row = Integer.parseInt(which);

		// The parsed number addresses array directly, not through indexes; text that is not a
		// number throws NumberFormatException.
		STeamList.launchProbDiv(array[row]);
	}

	/**
	 * Refresh table contents
	 */
	public void forceRefresh()
	{
		// get data
		array = ProbDiv.getAllProbDivs();
		// Colours are rebuilt only once init has set the table, then getIndexes resizes the
		// mapping if the entry count changed.
		if (table != null)
			setColors();
		getIndexes();
		fireTableDataChanged();
	}
} // end of TournamentTableModel
