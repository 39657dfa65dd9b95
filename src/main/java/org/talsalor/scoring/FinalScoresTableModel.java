/*
 * Supplies the final-scores table: four fixed columns (place, total, membership, member name)
 * followed by score columns chosen through one of three index maps for reported, entered (leaf) or
 * all scores. The constructor scores and ranks the division once, keeps the team order in
 * teamSorter and builds all three maps. setViewMode swaps which map is current, fires a
 * header-change event, reinstalls renderers and asks the screen to resize. Column count, names,
 * values and renderers all read currentMap at column minus NUM_BASE_COLUMNS, so each map entry is
 * a score item index. No cell is editable.
 */
package org.talsalor.scoring;

import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dalvibex.swing.Utils;
import org.dalvibex.util.ValueParser;

public class FinalScoresTableModel extends AbstractTableModel {

	private static final int PLACE_COLUMN = 0;
	private static final int SCORE_COLUMN = 1;
	private static final int PASSPORT_COLUMN = 2;
	private static final int SCHOOL_COLUMN = 3;
	private static final int NUM_BASE_COLUMNS = 4;
	public static final int VIEW_ALL = 1;
	public static final int VIEW_REPORTED = 2;
	public static final int VIEW_ENTERED = 3;
	/**
	 * Lowered by one in the constructor when item 0 is reported, because item 0 is the main total
	 * already shown in SCORE_COLUMN.
	 */
	private int numReportedScores = 0;		// number of scores that are actually reported
	private int numLeafScores;     // number of leaf scores
	private int numScores = 0;		// total number of scores for the Problem
	/**
	 * Ordered by report slot, not by item index; each entry is a score item index for one column
	 * after the base columns.
	 */
	private int[] reportedMap = null;	// the translation table mapping col n -> m
	private int[] leafMap = null;		// the translation table mapping col n -> m for leaves
	private int[] allMap = null;		// the translation table mapping col n -> m for all non pseudoleaf scores
	/**
	 * Columns, titles, values and renderers all follow whichever map this refers to.
	 */
	private int[] currentMap = null;	// the translation table currently in use
	private int viewMode = VIEW_REPORTED;
	private String[] scoreTitle;
	private boolean details = false;			// view details rather than all
	private DecimalFormat df = new DecimalFormat("###0.00");

	private JTable table;
	/**
	 * Row r shows team teamSorter[r], filled once by pd.rank in rank order.
	 */
	private int[] teamSorter;
	private ProbDiv pd;
	private FinalScoresScreen screen;
	private Problem p = null;
	private DefaultCellEditor scoreEditor = null;
	private JTextField tf = null;
	private int mode;
	private ScoreDescription[] sdesc = null;

	public FinalScoresTableModel(FinalScoresScreen scn, ProbDiv pd) {
		p = pd.getProblem();
		this.pd = pd;
		screen = scn;
		mode = pd.getScoreEntryMode();
		sdesc = p.getAllScoreItems();

		int m = 0;
		int mapSize = 0;

		// temp is indexed by report slot, so it needs the highest slot plus one entries; unused
		// slots stay -1.
		mapSize = p.getHighestReportedSlot(false) + 1;

		int[] temp = new int[mapSize];
		teamSorter = new int[pd.getNumTeams()];
		// Scoring must run before ranking so the order reflects current totals.
		pd.score();
		pd.rank(teamSorter);

		numScores = p.getScoreItemCount();
		numReportedScores = p.getReportedCount(false);
		numLeafScores = pd.getLeafCount();
		scoreTitle = new String[numScores];

		// The loop below starts at item 1, so a reported item 0 must not reserve a place in
		// reportedMap.
		if (p.getScoreItem(0).isReported()) {
			numReportedScores--;
		}

		reportedMap = new int[numReportedScores];
		leafMap = new int[numLeafScores];
		// allMap holds every reported column first, then each item that listInAllTable accepts;
		// for example, 3 reported and 5 accepted items give 8 columns.
		int numInAllTable = numReportedScores;

		for (int n = 0; n < sdesc.length; n++) {
			if (listInAllTable(n)) {
				numInAllTable++;
			}

		}

		allMap = new int[numInAllTable];
		currentMap = reportedMap;
		for (int n = 0; n < mapSize; n++)
			temp[n] = -1;

		// Starts at 1, so scoreTitle[0] stays null and item 0 never enters any map.
		for (int n = 1; n < p.getScoreItemCount(); n++) {
			ScoreDescription sd = p.getScoreItem(n);
			scoreTitle[n] = sd.getReportTitle();
			if (sd.isReported())
				temp[sd.getReportSlot(false)] = n;
			if (sd.isLeaf(pd.getScoreEntryMode()))
				leafMap[m++] = n;
		}

		// Compacts the slot table: temp = [-1, 5, -1, 2] gives reportedMap = [5, 2].
		m = 0;
		for (int n = 0; n < mapSize; n++)
			if (temp[n] != -1)
				reportedMap[m++] = temp[n];

		for (m = 0; m < numReportedScores; m++)
			allMap[m] = reportedMap[m];
		for (int n = 0; n < sdesc.length; n++) {
			if (listInAllTable(n)) {
				allMap[m++] = n;
			}
		}

		tf = new JTextField("");
		// Parses the text as a double; text that fails to parse yields 0.
		scoreEditor = new DefaultCellEditor(tf) {
			public Object getCellEditorValue() {
				double d = 0;

				try {
					d = ValueParser.parseDouble(tf.getText());
				} catch (Exception e) {
				}
				return new Double(d);
			}
		};
		scoreEditor.setClickCountToStart(1);

	}

	/**
	 * Accepts an item that may be printed, is a leaf or display-only in the current entry mode and
	 * is not of category 4, or any item whose printing is forced and which is not reported.
	 */
	private boolean listInAllTable(int n) {
		ScoreDescription sd = sdesc[n];
		if (
				((!sd.prohibitPrinting(true)						// if ok to list and
						&& (sd.isLeaf(mode) || sd.isDisplayOnly(mode))	// is a leaf or displayonly
						&& sd.getCategory() != 4)	// and not of category 4
				)
						|| (sd.forcePrinting(true) &&		// or printing is forced and
						!sd.isReported())		// not reported
				)
			return true;
		else
			return false;
	}

	/**
	 * Must run before the renderer and sizing methods, which all read the stored table.
	 */
	public void init(JTable t) {
		table = t;
		setRenderers();

		// Score is the class getColumnClass returns for every score column, so this editor covers
		// all of them.
		table.setDefaultEditor(Score.class, scoreEditor);

	}

	private static final int PADDING = 4;

	/**
	 * Puts a new ScoreRenderer on each score column with that item's fractional digits, skipping
	 * the base columns, then recomputes widths.
	 */
	public void setRenderers() {
		TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < getColumnCount(); i++) {
			if (i < NUM_BASE_COLUMNS) {
				continue;
			}
			int index = currentMap[i - NUM_BASE_COLUMNS];
			ScoreDescription sd = p.getScoreItem(index);
			int digits = sd.getFractionalDigits();
			TableColumn column = cm.getColumn(i);

			// TODO: try to minimize the number of instances created
			column.setCellRenderer(new ScoreRenderer(digits));
		}


		setPreferredSizes();
	}

	/**
	 * An unknown mode shows an error and leaves the current map unchanged. The HEADER_ROW event
	 * tells JTable the structure changed so it rebuilds its columns; setRenderers runs after it so
	 * the new columns exist when they are indexed.
	 */
	public void setViewMode(int v) {
		viewMode = v;
		switch (v) {
			case VIEW_ALL:
				currentMap = allMap;
				break;
			case VIEW_REPORTED:
				currentMap = reportedMap;
				break;
			case VIEW_ENTERED:
				currentMap = leafMap;
				break;
			default:
				Utils.showErrorMessage("Fatal internal error! FSTM.setViewMode()");
				break;
		}

		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
		setRenderers();
		screen.resetSize();

	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Rows are in rank order. A team whose status is not OK gets a blank place, its state text
	 * instead of a total, and blank score cells.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Team t = pd.getTeam(teamSorter[rowIndex]);


		switch (columnIndex) {
			case PLACE_COLUMN:
				String retVal = "";
				if (t.getStatus() != Team.Status.OK) {
					return retVal;
				}
				// Rank followed by G when the team goes on and T when tied, e.g. "3GT".
				retVal += t.getRank();

				if (t.isToGoOn()) {
					retVal += "G";
				}
				if (t.isTie()) {
					retVal += "T";
				}
				return retVal;
			case SCORE_COLUMN:
				if (t.getStatus() == Team.Status.OK) {
					// Two decimals, e.g. 87.456 is shown as "87.46".
					return df.format(t.getMainScore(0).getValue());
				} else {
					return t.getState();

				}
			case PASSPORT_COLUMN:
				return t.getPassport();
			case SCHOOL_COLUMN:
				return t.getSchool();
		}
		if (t.getStatus() != Team.Status.OK)
			return " ";
		// In the entered view the raw item value is returned; the other views pass the item's
		// description and the entry mode to getValue.
		int i = currentMap[columnIndex - NUM_BASE_COLUMNS];

		// try to match order and scores underneath column labels for leaves

		if (currentMap == leafMap)
			return new Double(t.getMainScore(i).getValue());
		else
			return new Double(t.getMainScore(i).getValue(sdesc[i], mode, true));
	}


	public boolean setValueAt(int row, int column) {
		return false;
	}

	public int getRowCount() {
		return pd.getNumTeams();
	}

	public Class getColumnClass(int col) {
		switch (col) {
			case PLACE_COLUMN:
				return String.class;
			case SCORE_COLUMN:
				return String.class;
			case PASSPORT_COLUMN:
				return Passport.class;
			case SCHOOL_COLUMN:
				return String.class;
		}

		return Score.class;
	}

	public String getColumnName(int column) {
		switch (column) {
			case PLACE_COLUMN:
				return "Place";
			case SCORE_COLUMN:
				return "Score";
			case PASSPORT_COLUMN:
				return "Mbrshp";
			case SCHOOL_COLUMN:
				return "MembName";
		}
		return scoreTitle[currentMap[column - NUM_BASE_COLUMNS]];
	}

	public int getColumnCount() {
		// The count follows the current map, so it changes with the view mode.
		return NUM_BASE_COLUMNS + currentMap.length;
	}


	/**
	 * Each column's width is the larger of its header's and its widest cell's preferred width,
	 * plus PADDING; for example, a 40-pixel header and a 55-pixel widest cell give 59. Base
	 * columns get new renderers on every call, while score columns keep theirs. It returns the
	 * table's preferred size, which resetSize caps.
	 */
	public Dimension setPreferredSizes() {
		JTableHeader header = table.getTableHeader();
		TableColumnModel cm = table.getColumnModel();
		int width = 0;

		for (int i = 0; i < getColumnCount(); i++) {
			Component comp;

			TableColumnModel hcm = header.getColumnModel();
			TableColumn column = hcm.getColumn(i);
			TableCellRenderer tcr = column.getHeaderRenderer();

			// A header renderer is installed when absent so the header can be measured.
			if (tcr == null) {
				tcr = new DefaultTableCellRenderer();
				column.setHeaderRenderer(tcr);
			}
			comp = tcr.getTableCellRendererComponent(table, getColumnName(i), false, false, 0, i);
			width = comp.getPreferredSize().width;

			column = cm.getColumn(i);
			TableCellRenderer def;

			switch (i) {
				case PLACE_COLUMN:
				case SCHOOL_COLUMN:
					def = new DefaultTableCellRenderer();
					column.setCellRenderer(def);
					break;
				case SCORE_COLUMN:
					def = new DefaultTableCellRenderer();
					column.setCellRenderer(def);
					((DefaultTableCellRenderer) def).setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
					break;
				case PASSPORT_COLUMN:
					def = new PassportRenderer();
					column.setCellRenderer(def);
					break;
				default:
					def = column.getCellRenderer();
					if (def == null) {
						int index = currentMap[i - NUM_BASE_COLUMNS];
						ScoreDescription sd = p.getScoreItem(index);
						int digits = sd.getFractionalDigits();
						def = new ScoreRenderer(digits);
						column.setCellRenderer(def);
					}
			}
			for (int j = 0; ; j++) {
				if (j >= pd.getNumTeams())
					break;

				Object obj = getValueAt(j, i);

				comp = def.getTableCellRendererComponent(table, obj, false, false, j, i);

				width = Math.max(width, comp.getPreferredSize().width);
			}

			column.setMinWidth(20);
			column.setPreferredWidth(width + PADDING);
		}
		return table.getPreferredSize();
	}

	/**
	 * The pattern is built from the digit count: 2 gives "###0.00" and 0 gives "###0".
	 */
	class ScoreRenderer extends DefaultTableCellRenderer {
		DecimalFormat df = null;

			public ScoreRenderer(int decimals) {
			StringBuffer buf = new StringBuffer("###0");
			if (decimals > 0) {
				buf.append(".");
				for (int i=0;i<decimals;i++)
					buf.append("0");
			}
			df = new DecimalFormat(buf.toString());

		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Values that are not Double keep the text set by the superclass.
			if (value instanceof Double) {
				double d = ((Double) value).doubleValue();
				// A value of exactly -999 is shown as an empty, centred cell.
				if (d == -999) {
					setText("");
					setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
				} else {
					setText(df.format(d));
					setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
				}
			}
			return this;
		}

	}

}
