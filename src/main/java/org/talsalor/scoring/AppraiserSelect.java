/*
 * Shows a modal dialog for choosing which appraisers score which score items in one problem
 * division, for either its TC or its IC appraisers. The nested table model holds the division's
 * appraisers as columns and the selectable score items as rows, with one Boolean cell per
 * appraiser and item. Checkbox edits are written both into the model's per-column Boolean arrays
 * and into the appraiser objects, so either can be rebuilt from the other. Each action registers
 * itself by name in a static map when created, and the toolbar and menus look actions up there, so
 * setupActions must run before anything calls findAction. Save checks coverage and duplicate ids,
 * then hands the view-ordered appraisers back to the division and writes its file.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.CAbstractTableModel;
import org.dalvibex.swing.CTable;
import org.dalvibex.swing.CheckBoxRenderer;
import org.dalvibex.swing.Dialog;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.HeaderButtonListener;
import org.dalvibex.swing.HeaderButtonRenderer;
import org.dalvibex.swing.MessageException;
import org.dalvibex.swing.ResizableTableDialog;
import org.dalvibex.swing.RowHeaderResizer;
import org.dalvibex.swing.ToolBarUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.VersatileAction;
import org.dalvibex.swing.ZebraRenderer;
import org.dalvibex.swing.ZebraReporter;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.UserInputException;
import org.talsalor.scoring.newprint.AppraiserAssignmentSheet;
import org.talsalor.scoring.syncapp.ApprResults;
import org.talsalor.scoring.syncapp.ScoringModes;

/**
 * The dialog keeps everything it edits in its model until Save; Cancel and closing the window only
 * hide it, so nothing is written back to the division.
 */
public class AppraiserSelect extends ResizableTableDialog {

	protected ProbDiv pd = null;
	/**
	 * Selects TC or IC appraisers everywhere: the problem, the appraiser lists read and written,
	 * titles, labels and error texts.
	 */
	protected boolean isTC = true;
	protected Problem problem = null;
	private AppraiserSelectModel model = null;
	private JToolBar toolbar = null;
	private JMenuBar mbar = null;
	private JPanel cPanel = null;
	private GridPanel footerPanel = null;
	private JPanel emptyPanel = null;
	/**
	 * Starts as the empty card's own preferred size and is later enlarged to the table's size, so
	 * both cards and the scroll viewport share one size.
	 */
	private Dimension emptySize = null;
	/**
	 * Combines the look-and-feel header cell border with one pixel of padding; it is shared by the
	 * corner label and every column header renderer.
	 */
	private static Border defaultBorder =
		BorderFactory.createCompoundBorder(
		UIManager.getBorder("TableHeader.cellBorder"),
		BorderFactory.createEmptyBorder(1,1,1,1));

	private CTable table = null;
	private JScrollPane sp = null;
	/**
	 * Extra pixels added to each measured column width in setPreferredSizes.
	 */
	private static final int PADDING = 3;
	private static final int VISIBLE_ROW_COUNT = 3;
	/**
	 * These names are the keys under which each action registers itself, and findAction retrieves
	 * actions by the same strings.
	 */
	protected static final String ADD_ACTION = "Add appraiser";
	protected static final String CANCEL_ACTION = "Cancel";
	protected static final String DEL_ACTION = "Delete appraiser";
	protected static final String SAVE_ACTION = "Save";
	protected static final String IMPORT_ACTION = "Import appraisers...";
	protected static final String IMPORT_EXTERNAL = "Import external appraisers...";
	protected static final String IMPORT_DIHQ = "Import appraisers from DI HQ...";
    protected static final String FORM_ACTION = "Print appraiser form";
	protected static final String REPORT_ACTION = "Print appraiser report";
	protected static final String SORT_ACTION = "Sort appraisers";
	protected RowHeaderResizer sizer = null;

	/**
	 * Builds the table, the panels, the actions and the menus, loads the model through revert,
	 * sizes the window and finally shows it. Because the dialog is modal, the setVisible(true)
	 * call at the end does not return until Save, Cancel or the window close hides the dialog.
	 */
	public AppraiserSelect(JFrame frame, ProbDiv pd, boolean isTC) {
		super(frame, "Edit Appraisers");
		setVisible(false);
		this.pd = pd;
		this.isTC = isTC;
		problem = pd.getProblem(isTC);
		// Closing the window hides the dialog exactly as Cancel does, so unsaved edits are not
		// stored.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				setVisible(false);
			}
		});


		// Outside advanced mode the title stays "Edit Appraisers" for both TC and IC.
		if (Prefs.getBooleanProperty(PrefName.ADVANCED_MODE)) {
			if (isTC)
				setTitle("Edit TC Appraisers");
			else
				setTitle("Edit IC Appraisers");
		}


		setModal(true);
		// The "T" or "I" prefix is joined with "C Appraisers for " to build the header text, for
		// example "TC Appraisers for " followed by the division's short name.
		String headerString = null;
		if (isTC)
			headerString = "T";
		else
			headerString = "I";

		JLabel header =
			new JLabel(headerString + "C Appraisers for " + pd.getShortName(),
			JLabel.CENTER);

		// The card layout holds two cards, "table" and "empty"; showPanel switches between them
		// depending on whether any appraiser columns exist.
		cPanel = new JPanel(new CardLayout());
		cPanel.setBorder(BorderFactory.createEmptyBorder());
		// The model starts out with no data: it reports zero rows and columns until revert calls
		// init.
		table = new CTable(model = new AppraiserSelectModel());
		table.getTableHeader().setFont(
			Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(true);
		table.setAutoCreateColumnsFromModel(true);
        table.setRowHeight(table.getRowHeight() + 4);
		table.getTableHeader().setReorderingAllowed(true);
		// The zebra reporter is chosen by the APPRAISER_ZEBRA preference and supplies striping to
		// both the row header renderer and the checkbox cell renderer.
		reporter = getReporter();

		ZebraRenderer zrend =
			new ZebraRenderer(table.getRowHeader().getRowHeaderRenderer());
		zrend.setReporter(reporter);
		table.getRowHeader().setRowHeaderRenderer(zrend);

		// While a cell is being edited, the editor paints its checkbox in the table's selection
		// colours so the active cell stands out.
		final JCheckBox ckbox = new JCheckBox();
		ckbox.setHorizontalAlignment(SwingConstants.CENTER);
		DefaultCellEditor dce = new DefaultCellEditor(ckbox) {
			public Component getTableCellEditorComponent(
					JTable table,Object value,boolean isSelected, int row, int column) {
				Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
				c.setForeground(table.getSelectionForeground());
				c.setBackground(table.getSelectionBackground());
				return c;
			}
		};
		// getColumnClass returns Boolean for every column, so this editor and the renderer
		// registered below apply to every cell.
		table.setDefaultEditor(Boolean.class, dce);

		reporter = getReporter();
		zrend = new ZebraRenderer(new CheckBoxRenderer());
		zrend.setReporter(reporter);
		table.setDefaultRenderer(Boolean.class, zrend);

		sp = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.add(table);
		sp.setViewportView(table);

		JViewport jvp = sp.getViewport();
		// Blit scrolling copies already-painted pixels when the viewport scrolls instead of
		// repainting the whole view.
		jvp.setScrollMode(JViewport.BLIT_SCROLL_MODE);
		jvp.putClientProperty("EnableWindowBlit",Boolean.TRUE);

		// The upper-left corner sits above the row header, which lists score item names, so it is
		// styled like a column header and labelled to match.
		JLabel l = new JLabel("Score Item", JLabel.CENTER);
		l.setFont(Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT));
		l.setOpaque(true);
		l.setBackground(UIManager.getColor("TableHeader.background"));
		l.setForeground(UIManager.getColor("TableHeader.foreground"));
		l.setBorder(defaultBorder);
		sp.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, l);

		setupActions();
		ButtonPanel bp = new ButtonPanel();
		bp.addButton(findAction(SAVE_ACTION).createJButton());
		bp.addButton(findAction(CANCEL_ACTION).createJButton());

		JPanel cp = new JPanel(new BorderLayout());
		JPanel main = new JPanel(new BorderLayout());
		cPanel.add("table", sp);
		emptyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		String noStringPrefix = null;
		if (isTC)
			noStringPrefix = "No TC";
		else
			noStringPrefix = "No IC";
		emptyPanel.add(new JLabel(noStringPrefix + " appraisers defined for this challenge", JLabel.CENTER));
		cPanel.add("empty", emptyPanel);
		// Records the empty card's natural size before the table is measured; setPreferredSizes
		// later enlarges it.
		emptySize = emptyPanel.getPreferredSize();
		cp.add(header, BorderLayout.NORTH);
		cp.add(cPanel, BorderLayout.CENTER);
        // The row header view shows one name per score item row, taken from the model's row names.
        sp.setRowHeaderView(table.getRowHeader());
		if (sizer != null)
			sizer.setEnabled(false);
		sizer = new RowHeaderResizer(sp);
		main.add(toolbar, BorderLayout.NORTH);
		main.add(cp, BorderLayout.CENTER);
		footerPanel = new GridPanel();
		// Only IC dialogs get the explanatory note; both kinds get the Save/Cancel button row.
		if (!isTC) {
			GridPanel icPanel = new GridPanel();
			icPanel.addLine(new JLabel("In IC, all Appraisers must score all items.", JLabel.CENTER));
			icPanel.addLine(new JLabel("The only exception is \"Conduct Deduction\".", JLabel.CENTER));
			icPanel.addLine(new JLabel(""));
			footerPanel.addLine(icPanel);
		}

		footerPanel.addLine(bp);
		main.add(footerPanel, BorderLayout.SOUTH);

		// revert needs the table, emptyPanel and emptySize to exist already, because it sizes
		// columns and the empty card.
		revert();

		setJMenuBar(mbar);
		setContentPane(main);
		enableActions();

		// The runnable waits on the event queue; for a modal dialog it runs once the dialog is up.
		// It focuses the table and opens the editor on the first cell.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.requestFocus();
				setCurrentCell(0, 0);
			}
		});

		// Switching to AUTO_RESIZE_NEXT_COLUMN for sizeColumnsToFit(-1) and then restoring
		// AUTO_RESIZE_ALL_COLUMNS fits the columns to the table width. The same three calls follow
		// every add, delete and import.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.sizeColumnsToFit(-1);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		pack();
		DiniUtils.checkWindow(this);
		Utils.centerWindow(this);
		sizer.setEnabled(true);
		setVisible(true);
	}

	/**
	 * Removes any existing binding for the key first, so repeated registration leaves exactly one
	 * listener per keystroke, active while focus is anywhere inside the table.
	 */
	private final void registerKey(ActionListener listener, KeyStroke key) {
		table.unregisterKeyboardAction(key);
		table.registerKeyboardAction(listener, key, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Orders appraisers by id with String.compareTo, so the order is case-sensitive: "Bob" sorts
	 * before "amy" because 'B' (66) is less than 'a' (97).
	 */
	class CompareByName implements Comparator {
		public int compare(Object o1, Object o2) {
			Appraiser app1 = (Appraiser)o1;
			Appraiser app2 = (Appraiser)o2;
			return app1.getId().compareTo(app2.getId());
		}

		public boolean equals(Object o1, Object o2) {
			Appraiser app1 = (Appraiser)o1;
			Appraiser app2 = (Appraiser)o2;
			return (app1.getId()).equals(app2.getId());
		}
	}


	/**
	 * Rows are the selectable score items (leafDesc) and columns are appraisers in their current
	 * model order. scoreVec holds one Boolean[] per column, indexed by row, and stays parallel to
	 * appraisers.
	 */
	class AppraiserSelectModel extends CAbstractTableModel {

		private CTable table = null;
		/**
		 * Every score item of the problem. Appraiser scoring flags are indexed by position in this
		 * array, not by table row.
		 */
		private ScoreDescription[] scoreDesc = null;
		private ScoreDescription[] leafDesc = null;
		private Vector<Appraiser> appraisers = null;
		private Vector scoreVec = null;
		/**
		 * Maps a table row to its index in scoreDesc. Only the first mapCount entries are filled.
		 */
		private int map[] = null;
		private int mapCount = 0;
		private String[] rowNames = null;

		public AppraiserSelectModel() {}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		/**
		 * Sorts by id, renumbers sequences 0, 1, 2 in that name order, and then re-sorts with
		 * Appraiser's natural ordering. setValueAt already stores each flag in the appraiser, so
		 * rebuilding scoreVec from the appraisers keeps every checkbox edit.
		 */
		public void sortByName() {
			if (appraisers.size() == 0)
				return;

			// sort, and reset sequence numbers
			Collections.sort(appraisers, new CompareByName());
			Iterator iter = appraisers.iterator();
			int seq = 0;
			while (iter.hasNext()) {
				Appraiser app = (Appraiser)iter.next();
				app.setSequence(seq++);
			}
			Collections.sort(appraisers);

			setScoreVec();
			fireTableStructureChanged();
			fireTableDataChanged();
		}

		/**
		 * Builds a new Appraiser from each of the division's appraisers, so checkbox edits go to
		 * these objects rather than to the division's array until Save. It then derives the row
		 * mapping and rebuilds scoreVec.
		 */
		public void init(CTable table) {
            this.table = table;
			Appraiser[] pdAppraisers = pd.getAppraisers(isTC);
			appraisers = new Vector<Appraiser>();
			for (int i=0; i<pdAppraisers.length; i++)
				appraisers.add(new Appraiser(pdAppraisers[i]));
			Collections.sort(appraisers);
			scoreDesc = problem.getAllScoreItems();

			// count leaf score items
			mapCount = 0;
			// For TC, the size estimate is the number of items that accept appraisers in the
			// current score entry mode; for IC it is one slot.
			if (isTC) {
				for (int i=0; i<scoreDesc.length; i++) {
					if (scoreDesc[i].canHaveAppraisers(pd.getScoreEntryMode())) {
						mapCount++;
					}
				}
			} else {
				mapCount++;
			}

			// add each leaf node to map
			map = new int[mapCount];
			mapCount = 0;
			// The loop stops at the first item for which isOtherDeduction is true, and that item
			// is always added. For IC it is the only row. For TC it follows the earlier items that
			// accept appraisers. Example: for IC with items [A, B, OtherDeduction, C], map becomes
			// [2] and the table has one row. If no such item exists, IC ends up with zero rows.
			for (int i=0; i<scoreDesc.length; i++) {
				if (scoreDesc[i].isOtherDeduction()) {
					map[mapCount++] = i;
					break;
				}
				if (isTC && scoreDesc[i].canHaveAppraisers(pd.getScoreEntryMode())) {
					map[mapCount++] = i;
				}
			}

			// now make nice arrays, based on the count
			leafDesc = new ScoreDescription[mapCount];
			rowNames = new String[mapCount];
			for (int i=0; i<mapCount; i++) {
				leafDesc[i] = scoreDesc[map[i]];
				rowNames[i] = leafDesc[i].getName();
			}

			setScoreVec();
		}

		/**
		 * Keeps the column order, renumbers sequences to match the column indices, and rebuilds
		 * scoreVec from the appraisers.
		 */
		private void resetScoreVec() {
			Appraiser[] mappraisers = sortAppraisers();
			appraisers = new Vector<Appraiser>();
			appraisers.addAll(Arrays.asList(mappraisers));
			setScoreVec();
		}

		/**
		 * Reads each appraiser's flag for every row through map. The structure-changed event makes
		 * the JTable rebuild its columns from the model, because auto-create is on.
		 */
		private void setScoreVec() {
			scoreVec = new Vector();
			for (int i=0; i<appraisers.size(); i++) {
				Appraiser appraiser = (Appraiser)appraisers.elementAt(i);
				Boolean[] b = new Boolean[leafDesc.length];
				for (int j=0; j<leafDesc.length; j++) {
					b[j] = Boolean.valueOf(appraiser.isScoring(map[j]));
				}
				scoreVec.addElement(b);
			}
			fireTableStructureChanged();
			fireTableDataChanged();
		}

		/**
		 * Copies every cell of scoreVec back into the matching appraiser flag, so the appraiser
		 * objects agree with what the table shows.
		 */
		private void setAppraiserInfo() {
			for (int i=0; i<appraisers.size(); i++) {
				Appraiser appraiser = (Appraiser)appraisers.elementAt(i);
				Boolean[] b = (Boolean[])scoreVec.elementAt(i);
				for (int j=0; j<leafDesc.length; j++) {
					appraiser.setScoring(map[j], b[j].booleanValue());
				}
			}
		}

		/**
		 * Syncs the cells into the appraisers, then returns them in column order with their
		 * sequences renumbered.
		 */
		public Appraiser[] getAppraisers() {
			setAppraiserInfo();
			return sortAppraisers();
		}

		/**
		 * Keeps the current order and only sets each appraiser's sequence to its column index,
		 * then tells the table that the header and data changed.
		 */
		public Appraiser[] sortAppraisers() {
			Appraiser[] mappraisers = new Appraiser[appraisers.size()];
			for (int i=0; i<appraisers.size();i++) {
				mappraisers[i] = appraisers.elementAt(i);
				mappraisers[i].setSequence(i);
			}
            fireTableHeaderChanged();
			fireTableDataChanged();
			return mappraisers;
		}

		public Class getColumnClass(int i) {
			return Boolean.class;
		}

		public int getColumnCount() {
			return appraisers==null ? 0 : appraisers.size();
		}

		public int getRowCount() {
			return leafDesc==null ? 0 : leafDesc.length;
		}

		/**
		 * col selects the appraiser's array and row selects the score item. A row outside the
		 * array yields null.
		 */
		public Object getValueAt(int row, int col) {
			Boolean[] b = (Boolean[])scoreVec.elementAt(col);
			if (row >= 0 && row < b.length)
				return b[row];
			else
				return null;
		}

		/**
		 * Writes the new value into both scoreVec and the appraiser, mapping the row to its
		 * scoreDesc index, so the two stay in step without a later sync.
		 */
		public void setValueAt(Object obj, int row, int col) {
			if (appraisers == null || appraisers.size() == 0)
				return;

			Boolean[] b = (Boolean[])scoreVec.elementAt(col);
			b[row] = (Boolean)obj;
			Appraiser appraiser = (Appraiser)appraisers.elementAt(col);
			appraiser.setScoring(map[row], b[row].booleanValue());
			fireTableCellUpdated(row, col);
		}

		public String getColumnName(int col) {
			if (appraisers == null || appraisers.size() == 0)
				return "(No Appraisers)";
			else
				return appraisers.elementAt(col).getId();
		}

		/**
		 * Returns null instead of throwing when col is at or past the last column.
		 */
		public Appraiser getAppraiser(int col) {
			if (appraisers!= null && appraisers.size() > col) {
				return appraisers.elementAt(col);
			}

			return null;
		}

		/**
		 * Swaps in the replacement appraiser and rebuilds every column's cells from the
		 * appraisers, so the new object's own flags are shown.
		 */
		public void setAppraiser(int col, Appraiser appraiser) {
			if (appraisers != null && appraisers.size() > col) {
				appraisers.set(col,appraiser);
				setScoreVec();
			}
		}

		public String getRowName(int row) {
			return rowNames[row];
		}

		public String[] getRowNames() {
			return rowNames;
		}

		public void setRowName(int row, Object name) {
			rowNames[row] = (String)name;
		}

		/**
		 * First syncs and renumbers the current columns. Then it rejects the newcomer if the model
		 * already holds an equal appraiser, if the division's stored list has its id, or if any
		 * model id matches it ignoring case. Positions are chosen this way: a negative col or one
		 * past the size appends, otherwise the appraiser is inserted just after col. Example: with
		 * 3 columns and col 1 selected it lands at index 2, and with col -1 (no selection) it goes
		 * to the end.
		 */
		public void addAppraiser(Appraiser appraiser, int col)
				throws MessageException {
			getAppraisers();
			if ((appraisers != null && appraisers.indexOf(appraiser) != -1) ||
				pd.findAppraiser(appraiser.getId(),isTC) != null)
				throw new MessageException("Appraiser name "
						+ appraiser.getId() + " already exists");
			String s = appraiser.getIdUC();
			for (Appraiser app : appraisers) {
				if (app.getIdUC().equals(s))
					throw new MessageException("Appraiser name "
							+ app.getId() + " already exists (case-blind match)");
			}
			if (col < 0 || col > appraisers.size())
				appraisers.addElement(appraiser);
			else
				appraisers.insertElementAt(appraiser, col + 1);
			resetScoreVec();
		}

		/**
		 * Rejects an out-of-range column, including the -1 that means no selection. If the
		 * division already has entered scores, the user must confirm, and answering no leaves the
		 * columns unchanged.
		 */
		public void delAppraiser(int col) throws MessageException {
			if (col < 0 || col >= appraisers.size())
				throw new MessageException("No column selected to delete");
			resetScoreVec();
			if (pd.hasEnteredScore(isTC) &&
				!Utils.showConfirmDialog(null, "Confirm removal of " +
					appraisers.elementAt(col).getId() + ":",
					"If you continue, all the scores associated with\n" +
					"this appraiser will be permanently lost.\n\n" +
					"Do you wish to continue?"))
				return;
			appraisers.removeElementAt(col);
			resetScoreVec();
		}


        /**
         * An event with HEADER_ROW is treated by JTable as a structure change, so the columns are
         * rebuilt.
         */
        public void fireTableHeaderChanged() {
            TableModelEvent tme = new TableModelEvent(this, TableModelEvent.HEADER_ROW);
            fireTableChanged(tme);
        }

		/**
		 * Uses Vector.indexOf, which relies on Appraiser.equals, so an equal object that is not
		 * the same instance still matches.
		 */
		public int findAppraiser(Appraiser appraiser) {
			if (appraisers != null)
				return appraisers.indexOf(appraiser);

			return -1;
		}

        /**
         * Sends an update event restricted to one column index so listeners repaint that column.
         */
        public void fireTableColumnChanged(int col) {
            TableModelEvent tme =
                new TableModelEvent(this, 0, appraisers.size(), col);
            fireTableChanged(tme);
        }

	}

	public final void showPanel(String code) {
		((CardLayout)cPanel.getLayout()).show(cPanel, code);
	}

	/**
	 * Delete is only usable while at least one appraiser column exists, and the visible card
	 * follows the same test.
	 */
	public void enableActions() {
		if (model.getColumnCount() == 0) {
			findAction(DEL_ACTION).setEnabled(false);
			showPanel("empty");
		} else {
			findAction(DEL_ACTION).setEnabled(true);
			showPanel("table");
		}
	}

	/**
	 * Each anonymous AppraiserAction registers itself in the static map from its constructor, so
	 * creating it is enough. The toolbar and menu bar are then assembled from that map.
	 */
	private void setupActions() {
		new AppraiserAction(ADD_ACTION, "scoring/colinsert.gif", "Add Appariser") {
			public void doAction(ActionEvent e) {
				// The info dialog receives the current appraisers (synced first by getAppraisers)
				// and returns null when cancelled. After a successful add, the new appraiser's
				// column is selected.
				Appraiser appraiser =
					AppraiserInfo.showDialog(pd, isTC, null, model.getAppraisers());
				if (appraiser == null)
					return;
				try {
					model.addAppraiser(appraiser, table.getSelectedColumn());
				} catch (Exception exc) {
					Utils.showWarningMessage(exc.toString());
					return;
				}
				table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
				table.sizeColumnsToFit(-1);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				int col = model.findAppraiser(appraiser);
				if (col >= 0)
					table.setColumnSelectionInterval(col, col);
				enableActions();
			}
		};

		new AppraiserAction(DEL_ACTION, "scoring/coldelete.gif", "Delete Appraiser") {
			public void doAction(ActionEvent e) {
				try {
					// The selected view column is converted to a model index, because the user may
					// have dragged header columns into a different order.
					model.delAppraiser(table.convertColumnIndexToModel(table.getSelectedColumn()));
				} catch (Exception exc) {
					Utils.showWarningMessage(exc.toString());
					return;
				}
				table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
				table.sizeColumnsToFit(-1);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				enableActions();
			}
		};

		new AppraiserAction(CANCEL_ACTION, "scoring/close.gif", "Cancel Appraiser Entry") {
			public void doAction(ActionEvent e) {
				AppraiserSelect.this.setVisible(false);
			}
		};

		// A failed check in saveData shows a warning and leaves the dialog open. The tournament is
		// updated only after a successful save.
		new AppraiserAction(SAVE_ACTION, "scoring/save.gif", "Save data and close window") {
			public void doAction(ActionEvent e) {
				try {
					saveData();
				} catch (Exception exc) {
					Utils.showWarningMessage(exc.toString());
					return;
				}
				Tournament.getInstance().updateTournament();
				AppraiserSelect.this.setVisible(false);
			}
		};

		new AppraiserAction(SORT_ACTION, "scoring/sort.gif", "Sort appraisers by name") {
			public void doAction(ActionEvent e) {
				// Committing the open editor first pushes its checkbox value through setValueAt
				// before the columns are reordered.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				model.sortByName();
			}
		};

		// Imports appraisers from a chosen directory into the chosen challenge levels, then shows
		// a scrolled report with per-level and overall counts. Each appraiser that fails is
		// reported inline while the loop carries on.
		new AppraiserAction(IMPORT_EXTERNAL, "scoring/import_ext.gif",
			"Import External Appraisers") {
			public void doAction(ActionEvent e) {
				String startDir = Prefs.getFileProperty(PrefName.DATA_DIRECTORY);
				JFrame frame=null;
				File chosen = SyncAppraisers.showMainDialog(frame, startDir);
				if (chosen == null) {
					Utils.showInfoMessage(frame, "No directory chosen");
					return;
				}

				ScoringModes.setScoringModes(true,true);
				List appList = SyncAppraisers.showChallLevDialog(frame);
				if (appList == null) {
					Utils.showInfoMessage(frame,
						"No challenge levels selected\nto import appraisers into.");
					return;
				}

				Iterator iter1 = appList.iterator();
				StringBuffer msg = new StringBuffer();
				int importCount = 0;
				while (iter1.hasNext()) {
					ApprResults appRes = (ApprResults)iter1.next();
					List apps = appRes.getAppraisers();
					BitSet code = appRes.getCode();
					ProbDiv pd2 = appRes.getProbDiv();
					msg.append("Level/Challenge:  ");
					msg.append(pd2.getName());
					msg.append(":\n");


					// Bit 8 of the result code means the IC challenges differ, as the appended
					// message says.
					if (code.get(8)) {
						msg.append("\n** IC challenges differ; IC appraisers\n");
						msg.append("**   (if any) were not imported.\n\n");
					}

					int pdImportCount = 0;
					if (apps != null) {
						Iterator iter2 = apps.iterator();
						while (iter2.hasNext()) {
							Appraiser app = (Appraiser)iter2.next();
							try {
								// An appraiser is taken only if bit 6 is set and it is a TC
								// appraiser, or bit 7 is set and it is an IC appraiser.
								if ((code.get(6) && app.isTcAppraiser()) ||
									(code.get(7) && !app.isTcAppraiser())) {
									// Appraisers of this dialog's own division and type go into
									// the model and are stored only when Save is pressed; all
									// others are added straight to their own division.
									if (pd2.equals(pd) && isTC == app.isTcAppraiser()) {
										app.setNewProbDiv(pd);
										model.addAppraiser(app, -1);
									} else
										pd2.addAppraiserNoDups(app);
									msg.append("  ");
									msg.append(app.getId());
									msg.append(app.isTcAppraiser() ? " (TC)" : " (IC)");
									msg.append(" has been added.\n");
									pdImportCount++;
									importCount++;
								}
							} catch (Exception exc) {
								msg.append("  ** ");
								msg.append(exc.getMessage());
								msg.append('\n');
							}
						}
						// Each division with a non-null appraiser list is written to file after
						// its appraisers are processed.
						pd2.writeFile();
						msg.append("Total ");
						msg.append(StringUtils.plural(pdImportCount, "appraiser", "appraisers"));
						msg.append(" imported into ");
						msg.append(pd2.getName());
						msg.append(".\n\n");
					}
				}

				msg.append("Total ");
				msg.append(StringUtils.plural(importCount, "appraiser", "appraisers"));
				msg.append(" successfully imported.");
				Dialog.showScrolledDialog(null, "Import Appraisers",
					"Results of external appraiser import:", msg.toString(), "OK",
					false);

				// Renumbers sequences to the new column order before the table is resized and
				// refreshed.
				model.sortAppraisers();
				table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
				table.sizeColumnsToFit(-1);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				model.fireTableStructureChanged();
				model.fireTableDataChanged();
				enableActions();
			}
		};

		new AppraiserAction(IMPORT_ACTION, "scoring/import.gif",
				"Import appraisers from another level/challenge") {
			public void doAction(ActionEvent e) {
				// Selected appraisers are sorted by their natural order and appended one by one. A
				// failed add only warns, and the remaining ones are still tried.
				Appraiser[] selected = AppraiserCopy.showDialog(pd, isTC);
				if (selected == null || selected.length == 0)
					return;
				try {
					Arrays.sort(selected);
					for (int i=0; i<selected.length; i++) {
						selected[i].setSequence(model.getColumnCount() + 10);
						selected[i].setNewProbDiv(pd);
						try {
							model.addAppraiser(selected[i], -1);
						} catch (Exception ex) {
							Utils.showWarningMessage(ex.toString());
						}
					}
				} catch (Exception exc) {
					Utils.showWarningMessage(exc.toString());
					return;
				}
				table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
				table.sizeColumnsToFit(-1);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				model.fireTableStructureChanged();
				model.fireTableDataChanged();
				enableActions();
			}
		};

		new AppraiserAction(IMPORT_DIHQ, "scoring/importDMS.gif",
				"Import appraisers from DI HQ") {
			@Override
			public void doAction(ActionEvent e) {
				// Appraisers already in the model, matched with equals, are replaced in place; the
				// others are appended. The dialog gets the current synced appraisers so it can
				// compare against them.
				ArrayList<Appraiser> newAppraisers =
						AppraiserDIHQ.showDialog(pd, isTC,
								new ArrayList<Appraiser>(Arrays.asList(model.getAppraisers())));
				if (newAppraisers == null)
					return;
				for (Appraiser app : newAppraisers) {
					int oldAppraiserIndex = model.findAppraiser(app);
					if (oldAppraiserIndex == -1) {
						app.setSequence(model.getColumnCount() + 10);
						app.setNewProbDiv(pd);
						try {
							model.addAppraiser(app, -1);
						} catch (Exception ex) {
							Utils.showWarningMessage(ex.toString());
						}
					}
					else
						model.setAppraiser(oldAppraiserIndex, app);
				}
				table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
				table.sizeColumnsToFit(-1);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				model.fireTableStructureChanged();
				model.fireTableDataChanged();
				enableActions();
			}
		};

        new AppraiserAction(FORM_ACTION, null, null) {
            public void doAction(ActionEvent e) {
                boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);
                // 2 is the "Detail" score entry mode
                if (pd.getScoreEntryMode() != 2) {
                    Utils.showUserErrorMessage(
                        "Appraiser assignment requires \"Detail\" mode.");
                        return;
                }
                if (!usePrinter) {
                    Utils.showUserErrorMessage(
                        "This report is not available in ASCII format");
                        return;
                }
                new AppraiserAssignmentSheet(pd, isTC, false).startPrint("AppraiserAssignmentForm");
            }
        };

		new AppraiserAction(REPORT_ACTION, null, null) {
			public void doAction(ActionEvent e) {
				// The checks run in the opposite order from the form action. The edits are then
				// saved so the printed report matches the table.
				boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);
				if (!usePrinter) {
					Utils.showUserErrorMessage(
						"This report is not available in ASCII format");
						return;
				}
                if (pd.getScoreEntryMode() != 2) {
                    Utils.showUserErrorMessage(
                        "Appraiser assignment requires \"Detail\" mode.");
                        return;
                }
				try {
					saveData();
				} catch (Exception exc) {
					Utils.showWarningMessage(exc.toString());
					return;
				}
				// This check reads the division's stored TC appraisers whether the dialog is
				// editing TC or IC.
				Appraiser[] apprs = pd.getAppraisers(true);
				if (apprs == null || apprs.length == 0) {
					Utils.showUserErrorMessage("There are no appraisers for this challenge level.");
					return;
				}
				new AppraiserAssignmentSheet(pd, isTC, true).startPrint("AppraiserAssignmentForm");
			}
		};


		// Save is missing from the toolbar and reached through the button panel and File menu. The
		// DI HQ import tool appears only when its preference is on, while its Edit menu item is
		// always added.
		toolbar = new JToolBar();
		toolbar.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(),
		BorderFactory.createEmptyBorder(2, 5, 2, 5)));

		ToolBarUtils.addTool(toolbar, findAction(ADD_ACTION));
		ToolBarUtils.addTool(toolbar, findAction(DEL_ACTION));
		toolbar.addSeparator();
		ToolBarUtils.addTool(toolbar, findAction(IMPORT_ACTION));
		ToolBarUtils.addTool(toolbar, findAction(IMPORT_EXTERNAL));
		if (Prefs.getBooleanProperty(PrefName.DMS_IMPORT_APPRAISERS_ACTIVE, false))
			ToolBarUtils.addTool(toolbar, findAction(IMPORT_DIHQ));
		toolbar.addSeparator();
		ToolBarUtils.addTool(toolbar, findAction(SORT_ACTION));
		toolbar.addSeparator();
		ToolBarUtils.addTool(toolbar, findAction(CANCEL_ACTION));

		mbar = new JMenuBar();

		JMenu m = new JMenu("File");
		m.setMnemonic('F');
		mbar.add(m);

		JMenuItem item = findAction(CANCEL_ACTION).createJMenuItem();
		// Cancel's accelerator uses a fixed Ctrl mask, while the other items use the platform menu
		// mask from Utils.
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
		m.add(item);

		item = findAction(SAVE_ACTION).createJMenuItem();
		item.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_S, Utils.getMenuMask()));
		m.add(item);

		m = new JMenu("Edit");
		m.setMnemonic('E');
		mbar.add(m);

		item = findAction(ADD_ACTION).createJMenuItem();
		item.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_A, Utils.getMenuMask()));
		m.add(item);

		item = findAction(DEL_ACTION).createJMenuItem();
		m.add(item);
		m.addSeparator();
		item = findAction(IMPORT_ACTION).createJMenuItem();
		item.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_I, Utils.getMenuMask()));
		m.add(item);

		item = findAction(IMPORT_EXTERNAL).createJMenuItem();
		item.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_E, Utils.getMenuMask()));
		m.add(item);

		item = findAction(IMPORT_DIHQ).createJMenuItem();
		item.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_D, Utils.getMenuMask()));
		m.add(item);

		item = findAction(SORT_ACTION).createJMenuItem();
		m.add(item);

		m = new JMenu("Print");
		m.setMnemonic('P');
		mbar.add(m);

        item = findAction(FORM_ACTION).createJMenuItem();
        m.add(item);

		item = findAction(REPORT_ACTION).createJMenuItem();
		m.add(item);
	}

	/**
	 * Commits any open edit and then starts editing the given cell and selects its column. With no
	 * columns it only commits.
	 */
	private void setCurrentCell(int row, int col) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (model.getColumnCount() > 0) {
			table.editCellAt(row, col);
			table.setColumnSelectionInterval(col, col);
            model.fireTableColumnChanged(col);
		}
	}

	/**
	 * Builds the list in view order, following any header drag, and sets each sequence to its view
	 * position. Example: model order [A, B, C] with C dragged to the front gives [C, A, B] with
	 * sequences 0, 1, 2. With no columns the result is an empty array.
	 */
	private Appraiser[] getAppraisersByView() {
		int count = model.getColumnCount();
		Appraiser[] mappraisers = new Appraiser[count];
		for (int i=0; i<count; i++) {
			int mindex = table.convertColumnIndexToModel(i);
			mappraisers[i] = model.getAppraiser(mindex);
			mappraisers[i].setSequence(i);
		}
		return mappraisers;
	}

	private void saveData() throws Exception {
		Appraiser[] mappraisers = getAppraisersByView();
		// DI rules require at least two appraisers per averaged item, or three when
		// Master.isGlobals() is true.
		int requiredAppraisers = 2;
		if (Master.isGlobals())
			requiredAppraisers = 3;
		if (mappraisers == null) {
			pd.resetTeamScores();
			pd.warnLocked();
			pd.writeFile();
			return;
		}

		// Committing the editor writes its value into the same appraiser objects held in
		// mappraisers, so the counts below include it.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		HashMap hash = new HashMap();
		if (mappraisers.length > 0) {
			ScoreDescription[] sdesc = problem.getAllScoreItems();
			StringBuffer msg = null;
			int badCount = 0;
			// Checks every score item that accepts appraisers, not only the rows shown. No
			// appraiser at all is a hard error. Too few is only a warning, and only when
			// getCombineAppraisers() is 0. Example: with a requirement of 2, an item scored by one
			// appraiser and combine 0 is listed.
			for (int i=0; i<sdesc.length; i++) {
				int count = 0;
				ScoreDescription sd = sdesc[i];
				if (sd.canHaveAppraisers(pd.getScoreEntryMode())) {
					for (int j=0; j<mappraisers.length; j++) {
						if (mappraisers[j].isScoring(i))
							count++;
					}
					if (count == 0)
						throw new UserInputException(
							"No appraiser to score team challenge item " +
							sdesc[i].getName());
					else if (count < requiredAppraisers && sdesc[i].getCombineAppraisers() == 0) {
						if (msg == null)
							msg = new StringBuffer(sd.getName());
						else {
							msg.append("\n");
							msg.append(sd.getName());
						}
						badCount++;
					}
				}
			}

			if (msg != null) {
				StringBuffer warnMsg = new StringBuffer("The following averaged score ");
				warnMsg.append(badCount > 1 ? "items have" : "item has");
				warnMsg.append(" too few\nAppraisers; DI rules require at least ");
				warnMsg.append("" + requiredAppraisers + ".\n\n");
				warnMsg.append("Do you wish to fix this?\n\n");
				warnMsg.append(msg.toString());
				// Answering yes throws so the dialog stays open for fixes; answering no continues
				// the save despite the warning.
				if (Utils.showConfirmDialog(this, "DI Rule Warning", warnMsg.toString()))
					throw new UserInputException("Add Appraisers for score items now...");
			}

			// Ids are compared exactly, including case. The map's values are only placeholders,
			// since just the presence of a key is checked.
			for (int i=0; i<mappraisers.length; i++) {
				if (hash.get(mappraisers[i].getId()) != null)
					throw new UserInputException("Duplicate " +
						(isTC?"TC":"IC") + " appraiser id: " +
						mappraisers[i].getId());
				hash.put(mappraisers[i].getId(), "foo");
			}
			hash.clear();
		}
		// The array goes to the TC or IC slot depending on the dialog, with null passed for the
		// other slot. An empty array skips all checks above and is stored as is.
		pd.setAppraiserArrays(isTC ? mappraisers : null, isTC ? null : mappraisers);
		pd.warnLocked();
		pd.writeFile();
	}

	/**
	 * Loads the model and gives the row names to the zebra reporter. With no score item rows the
	 * table is disabled, the model is reloaded without a table, and column sizing is skipped.
	 */
	private void revert() {
		model.init(table);
		reporter.setRowNames(model.getRowNames());
		if (model.getRowCount() == 0) {
			table.setEnabled(false);
			model.init(null);
			return;
		} else {
			table.setEnabled(true);
		}
		setPreferredSizes();
	}

	/**
	 * Installs a header click handler and then sizes the table: a narrow table when no appraisers
	 * exist, otherwise per-column header renderers and measured column widths.
	 */
	private void setPreferredSizes() {
		JTableHeader header = table.getTableHeader();
		TableColumnModel cm = table.getColumnModel();
		int width = 0;

		HeaderButtonRenderer headerRenderer = new HeaderButtonRenderer();

		header.addMouseListener(new HeaderButtonListener(header, headerRenderer) {
			// Clicking an appraiser's header button opens its info dialog. A non-null result
			// replaces that column's appraiser, and the column is then reselected once the dialog
			// closes.
			public void buttonClicked(final int column) {
				if (model.getColumnCount() == 0)
					return;
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				model.resetScoreVec();
				Appraiser appraiser = model.getAppraiser(column);

				// Need to set the cursor "out of focus" so you
				// don't get key strokes to the table and therefore
				// to the cell editor for the table.
				setCurrentCell(0, column);
				Utils.setBusyCursor(AppraiserSelect.this);
				appraiser = AppraiserInfo.showDialog(
						pd, isTC, appraiser, model.getAppraisers());
				Utils.resetBusyCursor(AppraiserSelect.this);
				if (appraiser != null)
					model.setAppraiser(column, appraiser);

				// JTable does not seem to allow the TableModel to know
				// which of the rows/cols is selected, so I have to
				// re-set that so the user can tell...
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						table.requestFocus();
						setCurrentCell(0, column);
					}
				});
			}
		});

		if (model.getColumnCount() == 0) {
			Dimension d = table.getRowHeaderSize();
			d.width += 20;
			table.setPreferredSize(d);
			showPanel("empty");
		} else {

			// A sample checkbox renderer sets the minimum height for each header label, so headers
			// are never shorter than a data row.
			Component comp =
				table.getCellRenderer(0, 0).getTableCellRendererComponent(table,
				true, false, false, 0, 0);
			Dimension rowSize = comp.getPreferredSize();

			// Each column's width is the widest of its header label and its cells, plus PADDING.
			// Example: a header 40 wide and cells 20 wide give 43.
			for (int i=model.getColumnCount() - 1; i>=0; i--) {
				TableColumnModel hcm = header.getColumnModel();
				TableColumn column = hcm.getColumn(i);
				TableCellRenderer tcr =
					new DefaultTableCellRenderer() {
						private JTableHeader header = table.getTableHeader();
						private Color fg = header.getForeground();
						private Color bg = header.getBackground();

						public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected,
								boolean hasFocus, int row, int col) {
							JLabel l =
								(JLabel)super.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, col);
							l.setFont(Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT));
							l.setHorizontalAlignment(SwingConstants.CENTER);
							l.setForeground(fg);
							l.setBackground(bg);
							l.setBorder(defaultBorder);
							Dimension dd = l.getPreferredSize();
							dd.height = Math.max(dd.height, rowSize.height);
							l.setPreferredSize(dd);
							return l;
						}
					};
				column.setHeaderRenderer(tcr);

				comp = tcr.getTableCellRendererComponent(table,
						model.getColumnName(i), false, false, 0, i);
				width = comp.getPreferredSize().width;
				comp.setFont(Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT));
				column = cm.getColumn(i);

				for (int j=0; j<model.getRowCount(); j++) {
					Object obj = model.getValueAt(j, i);
					comp = table.getCellRenderer(j, i).getTableCellRendererComponent(
							table, obj, false, false, j, i);
					width = Math.max(width, comp.getPreferredSize().width);
				}
				column.setPreferredWidth(width + PADDING);
			}
			// Grows emptySize to at least the table's preferred size and uses it for both the
			// empty card and the viewport, so switching cards does not change the layout size.
			Dimension d = table.getPreferredSize();
			emptySize.height = Math.max(emptySize.height, d.height);
			emptySize.width = Math.max(emptySize.width, d.width);
			emptyPanel.setPreferredSize(emptySize);
			table.setPreferredScrollableViewportSize(emptySize);
			table.configureRowHeader();
			showPanel("table");
		}
	}

	/**
	 * The map is static and so shared by every dialog instance; registering a name again replaces
	 * the earlier action.
	 */
	private static HashMap map = new HashMap();
	private static final AppraiserAction findAction(String name) {
		return (AppraiserAction)map.get(name);
	}

	public static final void addAction(String name, VersatileAction a) {
		map.put(name, a);
	}

	/**
	 * Both constructors register the new action under its name, so findAction can return it as
	 * soon as it is created.
	 */
	abstract class AppraiserAction extends VersatileAction {
		public AppraiserAction(String name, String icon, String tip) {
			super(name, icon, tip);
			AppraiserSelect.addAction(name, this);
		}

		public abstract void doAction(ActionEvent e);

		public AppraiserAction(String name, String icon, String selIcon,
				String unselIcon, String tip) {
			super(name, icon, selIcon, unselIcon, tip);
			AppraiserSelect.addAction(name, this);
		}
	}

	private ZebraReporter reporter;
	/**
	 * Looks up the striping style by the name stored in the APPRAISER_ZEBRA preference.
	 */
	private ZebraReporter getReporter() {
		String zebra = Prefs.getEnumProperty(PrefName.APPRAISER_ZEBRA);
		return ZebraList.findName(zebra);
	}
}
