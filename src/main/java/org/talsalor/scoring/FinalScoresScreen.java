/*
 * Shows a window with a read-only table of ranked team results for one problem division, backed by
 * FinalScoresTableModel, with File, View and Print menus and a toolbar. The constructor hands the
 * table to the model through init before any sizing is done. resetSize then asks the model for
 * column widths and fits the window to at most four fifths of the screen. Menu and toolbar actions
 * all pass through actionPerformed by command string. The three View check items act as a radio
 * group that falls back to reported scores, and each view change makes the model call back into
 * resetSize.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.dalvibex.swing.ResizableTableFrame;
import org.dalvibex.swing.ToolBarUtils;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.newprint.ScoreSheet;

public class FinalScoresScreen extends ResizableTableFrame implements ActionListener {
	private ProbDiv probDiv = null;		// Problem (Division) represented by this screen
	private JPanel p = null;

	private FinalScoresTableModel dm = null;

	private JTable table = null;
	private JScrollPane pane = null;
	private JMenuItem paste = null;
	/**
	 * Kept as fields so actionPerformed can clear the other two items when one is chosen.
	 */
	JCheckBoxMenuItem viewAll,viewEntered,viewReported;

	public FinalScoresScreen(ProbDiv pd) {
		super(pd.getName());

		// The frame stays hidden while it is built; resetSize at the end of the constructor packs
		// it and shows it.
		setVisible(false);
		probDiv = pd;

		// The model receives this screen so that setViewMode can call resetSize after it swaps
		// columns.
		dm = new FinalScoresTableModel(this, pd);
		table = new JTable(dm);
		p = new JPanel(true);
		p.setLayout(new BorderLayout()); // no insets

		table.setShowVerticalLines(true);
		table.setShowHorizontalLines(true);

		table.setCellSelectionEnabled(false);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);

		pane = new JScrollPane(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		p.add(pane, BorderLayout.CENTER);

		// Must come after the table is created and before resetSize, because the model's
		// setPreferredSizes reads the table stored here.
		dm.init(table);

		addWindowListener(new WindowAdapter() {
						  public void windowClosing(WindowEvent e) {
							  closing();
						  }
					  });

		setupComponentListener(table, pane);

		// First setup the screen menu.
		JMenuBar mbar = new JMenuBar();
		JMenu m = null;
		JMenuItem item;

		// FILE menu
		m = new JMenu("File");
		m.setMnemonic('F');
		mbar.add(m);

		item = new JMenuItem("Close", 'c');
		item.setActionCommand("close");
		item.addActionListener(this);
		item.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_W, InputEvent.ALT_MASK));
		m.add(item);

		//View menu
		m = new JMenu("View");
		m.setMnemonic('V');
		mbar.add(m);

		viewReported = new JCheckBoxMenuItem("Reported scores");
		viewReported.setActionCommand("view_reported");
		viewReported.addActionListener(this);
		// Reported starts checked to match the model's default view mode, VIEW_REPORTED.
		viewReported.setSelected(true);
		m.add(viewReported);

		viewEntered = new JCheckBoxMenuItem("Entered scores");
		viewEntered.setActionCommand("view_entered");
		viewEntered.addActionListener(this);
		m.add(viewEntered);

		viewAll = new JCheckBoxMenuItem("All Scores");
		viewAll.setActionCommand("view_all");
		viewAll.addActionListener(this);
		m.add(viewAll);

		m = new JMenu("Print");
		m.setMnemonic('P');
		mbar.add(m);

		item = new JMenuItem("Final Scores", KeyEvent.VK_F);
		item.setActionCommand("pfinal");
		item.addActionListener(this);
		m.add(item);

		setJMenuBar(mbar);

		JToolBar tb = new JToolBar();

		tb.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(2, 5, 2, 5)));

		// Toolbar buttons send the same command strings as the menu items ("save", "pfinal",
		// "close"), so actionPerformed serves both.
		ToolBarUtils.addTool(tb, "Save data", "scoring/save.gif", "Save", "save", this);
		ToolBarUtils.addTool(tb, "Print final scores", "scoring/print.gif", "Print", "pfinal", this);
		tb.addSeparator();
		ToolBarUtils.addTool(tb, "Close Window", "scoring/close.gif", "Close", "close", this);

		p.add(tb, BorderLayout.NORTH);

		setContentPane(p);
		Utils.centerWindow(this);
		resetSize();
	}

	/**
	 * Lets the model recompute preferred column widths, then caps the viewport at four fifths of
	 * the screen. A table wider than the cap turns auto-resize off so the horizontal scroll bar
	 * takes the overflow; a narrower one is stretched so its columns fill the width.
	 */
	public void resetSize() {
		setVisible(false);

		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension tab = dm.setPreferredSizes();
		// Multiplying before dividing keeps integer precision: a 1920x1080 screen gives a cap of
		// 1536x864.
		Dimension mscr = new Dimension((scr.width * 4) / 5, (scr.height * 4) / 5);

		tab.height = Math.min(tab.height, mscr.height);
		if (tab.width > mscr.width) {
			tab.width = mscr.width;
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
			// An argument of -1 spreads the width over all columns rather than around one resized
			// column.
			table.sizeColumnsToFit(-1);
		}

		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		table.setPreferredScrollableViewportSize(tab);
		pack();
		setVisible(true);
		DiniUtils.checkWindow(this);
		show();
	}

	public void closing() {
		dispose();

	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		// After the window is disposed, focus returns to the Tournament window when an instance
		// exists.
		if (cmd.equals("close")) {
			closing();
			Tournament t = Tournament.getInstance();
			if (t != null)
				t.requestFocus();
		} else if (cmd.equals("pfinal")) {
			// The USE_PRINTER preference chooses between a printed ScoreSheet and an
			// AsciiScoreSheet.
			if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
				new ScoreSheet(probDiv, false).startPrint("FinalScores");
			} else {
				(new AsciiScoreSheet(probDiv)).generate();
			}
		} else if (cmd.equals("save")) {
			// The confirmation appears only when writeFile reports success.
			if (probDiv.writeFile())
				Utils.showInfoMessage("The data for these teams have been saved.");
		} else if (cmd.equals("view_all")) {
			// getState already reflects the click. Unchecking All goes back to the reported view
			// and rechecks Reported, so one view item stays checked.
			boolean b = viewAll.getState();
			if (b) {
				dm.setViewMode(FinalScoresTableModel.VIEW_ALL);
				viewEntered.setState(false);
				viewReported.setState(false);
			} else {
				dm.setViewMode(FinalScoresTableModel.VIEW_REPORTED);
				viewReported.setState(true);
			}
		} else if (cmd.equals("view_entered")) {
			boolean b = viewEntered.getState();
			if (b) {
				dm.setViewMode(FinalScoresTableModel.VIEW_ENTERED);
				viewAll.setState(false);
				viewReported.setState(false);
			} else {
				dm.setViewMode(FinalScoresTableModel.VIEW_REPORTED);
				viewReported.setState(true);
			}
		} else if (cmd.equals("view_reported")) {
			// Reported is forced back on even when the click unchecked it, because it is the
			// fallback view.
			dm.setViewMode(FinalScoresTableModel.VIEW_REPORTED);
			viewEntered.setState(false);
			viewAll.setState(false);
			viewReported.setState(true);
		} else {
			// Unrecognised commands are only logged to standard output.
			System.out.println("ProbDivScreen: " + cmd);
		}
	}
}
