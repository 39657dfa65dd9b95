/*
 * Shows a modal grid of toggle buttons, one row per problem and one column per level, so the user
 * can pick which levels compete in each challenge. The constructor builds the grid from the passed
 * LevelInfo list, or from the registered divisions when that is null, and from
 * Problem.getAllProblems. Header buttons set or clear a whole column or row, and each cell handles
 * arrow keys, space and Escape. After the dialog closes, getLevelsForProblem and
 * getDivisionsForProblem read the live cell states, giving nothing back if it was cancelled.
 */
package org.talsalor.scoring;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.FlexGridLayout;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;

public class EmptyTournament extends JDialog {
	private JTable table = null;
	private String[] colHeaders = null;			// Divisions for Table
	private String[] rowHeaders = null;			// Problems for Table
	/**
	 * Live cell buttons indexed [problem][level]; results are read from these, not from checks.
	 */
	private CheckBox[][] box = null;
	/**
	 * Initial states only, filled once in the constructor.
	 */
	private boolean[][] checks = null;
	private int probCount = 0;
	private int levelCount = 0;
	private DefaultTableModel model = null;
	private JScrollPane scroll = null;
	private static Icon selIcon = null;
	private static Icon unselIcon = null;
	private static final String selName = "scoring/check.gif";
	private static final String unselName = "scoring/uncheck.gif";
	private JButton okButton = null;
	private JButton cancelButton = null;
	private List<LevelInfo> levels = null;
	private Problem[] problems = null;
	/**
	 * Starts true so closing the window any way other than OK counts as a cancel.
	 */
	private boolean cancelled = true;
	/**
	 * Column index of the last level whose abbreviation starts with 'R' (and below, 'U'); -1 when
	 * there is none, which no column matches.
	 */
	private int risingStarsDiv = -1;
	private int univDiv = -1;
	private static final String RISING_STARS_CODE = "R";
	private static final String UNIV_CODE = "U";
	
	private final String getProblem(int i) {
		return problems[i].getName();
	}
	private final int getProblemCount() {
		return problems.length;
	}
	private final String getDivision(int i) {
		return levels.get(i).getAbbr();
	}
	private final int getDivisionCount() {
		return levels.size();
	}
    
	public EmptyTournament(JFrame parent) {
		this(parent, true);
	}
	
	public EmptyTournament(JFrame parent, boolean checkAll) {
		this(parent, checkAll, null);
	}
	
	// pass in levels, get back checked box data (problems and levels)
	public EmptyTournament(JFrame parent, boolean checkAll, List<LevelInfo> liList) {
		super(parent, "Check Levels for each Challenge");
		setVisible(false);
		// Modal, so making the dialog visible blocks the caller until OK or Cancel disposes it.
		setModal(true);
		JPanel panel = new JPanel(new MigLayout("fillx", "", ""));
		JLabel l = new JLabel("Challenge \\ Level", JLabel.CENTER);
		WrappedLabel wl = new WrappedLabel("Select the levels that will be competing in each challenge for the tournament you are creating.\n\n" +
				"Click a level header to set or unset the corresponding level for every challenge.\n\n" +
				"Click a challenge header to set or reset all levels for that challenge (except Rising Stars or University levels).\n\n" +
				"Any challenge/levels that may already exist in the tournament will not be overwritten.", 
			JLabel.LEFT);
		panel.add(wl, "span, growx, growy, wrap");
		
		panel.add(new JSeparator(JSeparator.HORIZONTAL), "span, gaptop 5px, gapbottom 5px, growx, wrap");
		
		// Icons are static and loaded once for all dialogs.
		if (selIcon == null)
			selIcon = Utils.loadImageIcon(selName);
		if (unselIcon == null)
			unselIcon = Utils.loadImageIcon(unselName);
		
		// Work from LevelInfo thereafter
		if (liList == null) {
			liList = new ArrayList<LevelInfo>();
			for (Division div : Division.getAllDivisions())
				liList.add(new LevelInfo(div));
		}
		
		levels = liList;
		levelCount = liList.size();
		// With levels RS, EL, ML, SL, UL this sets risingStarsDiv to 0 and univDiv to 4.
		for (int i = 0; i < levelCount; i++) {
			if (levels.get(i).getAbbr().charAt(0) == 'R')
				risingStarsDiv = i;
			if (levels.get(i).getAbbr().charAt(0) == 'U')
				univDiv = i;
		}
		problems = Problem.getAllProblems();
		probCount = getProblemCount();
		
		// One extra grid column holds the challenge buttons down the left side.
		JPanel main = new JPanel(new FlexGridLayout(0, levelCount + 1, 5, 5));
		checks = new boolean[probCount][levelCount];
		box = new CheckBox[probCount][levelCount];
		
		// first row
		main.add(l);
		for (int div = 0; div < levelCount; div++) {
			main.add(createLevelButton(div));
		}
		
		// main area
		for (int i = 0; i < probCount; i++) {
			// first column
			main.add(createChallengeButton(i));
			for (int j = 0; j < levelCount; j++) {
				checks[i][j] = checkAll && j != risingStarsDiv && j != univDiv;		// never check Rising Stars or University levels
				main.add(box[i][j] = new CheckBox(checks[i][j]));
			}
		}
		
		panel.add(main, "span, center, wrap");
		
		panel.add(new JSeparator(JSeparator.HORIZONTAL), "span, gaptop 5px, gapbottom 5px, growx, wrap");

		wl.setWatchComponent(main);
		wl.enableListener(true);
		
		// OK and Cancel buttons on the bottom
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only OK clears cancelled, which is what lets getLevelsForProblem report the
				// selections.
				cancelled = false;
				EmptyTournament.this.dispose();
			}
		});
		panel.add(okButton, "tag ok, sg button, split, span");
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				EmptyTournament.this.dispose();
			}
		});
		panel.add(cancelButton, "tag cancel, sg button, wrap");

		setContentPane(panel);
		
		pack();
		Utils.centerWindow(this);
		
		doFocus();
	}
	
	/**
	 * Clicking a level button clears the level for every challenge if it is all set, otherwise sets it for every challenge
	 * @param column
	 * @return
	 */
	private JButton createLevelButton(int column) {
		JButton b = new JButton(getDivision(column));
		
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// determine if this column is completely checked (none unchecked)
				boolean isAllSet = true;
				// Example: with 4 challenges and 3 checked, the column is not all set, so all 4
				// become checked; a second click clears all 4. Unlike the row buttons, this also
				// covers the Rising Stars and University columns.
				for (int i = 0; i < probCount; i++) {
					if (!box[i][column].isSelected()) {
						isAllSet = false;
						break;
					}
				}
				for (int i = 0; i < probCount; i++) {
					box[i][column].setSelected(!isAllSet);
				}
			}
		});
		return b;
	}
	
	/**
	 * Clicking a challenge button clears its levels if they are all set, otherwise sets them
	 * (Rising Stars and University levels are left alone)
	 * @param row
	 * @return
	 */
	private JButton createChallengeButton(int row) {
		JButton b = new JButton(getProblem(row));
		b.setHorizontalAlignment(JButton.LEFT);

		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the non-skipped columns decide: a row whose other levels are all checked is
				// cleared even if its Rising Stars cell is checked, and that cell is left as it
				// was.
				boolean isAllSet = true;
				for (int i = 0; i < levelCount; i++) {
					if (i == risingStarsDiv || i == univDiv)
						continue;
					if (!box[row][i].isSelected()) {
						isAllSet = false;
						break;
					}
				}
				for (int i = 0; i < levelCount; i++) {
					// skip the Rising Stars / University Division for all Challenges
					if (i == risingStarsDiv || i == univDiv)
						continue;
					box[row][i].setSelected(!isAllSet);
				}
			}
		});
		return b;
	}
	
	/**
	 * Returns null rather than an empty array when the dialog was cancelled or no level is checked
	 * for p.
	 */
	public Division[] getDivisionsForProblem(Problem p) {
		List<LevelInfo> list = getLevelsForProblem(p);
		if (list == null || list.size() == 0)
			return null;
		Division[] divs = new Division[list.size()];
		for (int i = 0; i < list.size(); i++) {
			divs[i] = list.get(i).toDivision();
		}
		return divs;
	}
	
	// problem is matched by name
	public List<LevelInfo> getLevelsForProblem(Problem p) {
		// A cancelled dialog yields an empty list, so callers can treat cancel as no selection.
		if (cancelled)
			return Collections.emptyList();
		int pInd;
		// Finds the row by comparing problem names, so p need not be the same object as the one
		// shown.
		for (pInd = 0; pInd < getProblemCount() && !p.getName().equals(problems[pInd].getName()); pInd++)
			;
		List<LevelInfo> list = new ArrayList<LevelInfo>();
		for (int j = 0; j < getDivisionCount(); j++) {
			if (box[pInd][j].isSelected())
				list.add(levels.get(j));
		}
		return list;
	}
	
	public boolean wasCancelled() {
		return cancelled;
	}
	
	public void doFocus() {
		box[0][0].requestFocus();
	}
	
	// for keyboard interaction
	private int[] find_box(Component c) {
		// Returns {row, column} of c in the grid, or {-1, -1} if it is not one of the cells.
		int[] arr = new int[2];
		for (int i = 0; i < probCount; i++) {
			for (int j = 0; j < levelCount; j++) {
				if (c == box[i][j]) {
					arr[0] = i;
					arr[1] = j;
					return arr;
				}
			}
		}
		System.out.println("Don't know where we are");
		arr[0] = -1;
		arr[1] = -1;
		return arr;
	}
	
	// for keyboard interaction
	private void newPosition(KeyEvent e, int[] arr) {
		// Moves focus to the target cell and marks the key consumed so it gets no further
		// handling.
		box[arr[0]][arr[1]].requestFocus();
		e.consume();
	}
	
	/**
	 * Both borders take 1 pixel top and bottom and 2 left and right: the focus border's empty 0,1
	 * plus the 1-pixel line gives 1,2,1,2, so cells keep their size as focus moves.
	 */
	public static Border noFocusBorder = new EmptyBorder(1, 2, 1, 2);
	public static Border focusBorder = BorderFactory.createCompoundBorder(
		new EmptyBorder(0, 1, 0, 1), LineBorder.createBlackLineBorder());
	
	/**
	 * Toggle cell with check icons that shows a line border while focused and drives keyboard
	 * movement through the grid.
	 */
	class CheckBox extends JToggleButton implements KeyListener, FocusListener {
		public CheckBox(boolean selected) {
			super("");
			setIcon(unselIcon);
			setSelectedIcon(selIcon);
			setSelected(selected);
			addKeyListener(this);
			addFocusListener(this);
			// The border starts out matching the current focus state; the focus listener updates
			// it afterwards.
			setBorder(hasFocus() ? focusBorder : noFocusBorder);
		}
		
		public final void toggle() {
			setSelected(!isSelected());
		}

		@Override
		public void focusGained(FocusEvent e) {
			setBorder(focusBorder);
		}

		@Override
		public void focusLost(FocusEvent e) {
			setBorder(noFocusBorder);
		}
		
		@Override
			public void keyPressed(KeyEvent e) {
				// A key from a component that is not in the grid is ignored.
				int[] arr = find_box(e.getComponent());
				if (arr[0] == -1)
					return;
				switch (e.getKeyCode()) {
					case KeyEvent.VK_ESCAPE:
						// Presses Cancel visibly for 200 milliseconds, which also closes the
						// dialog.
						cancelButton.doClick(200);
						e.consume();
						break;
					case KeyEvent.VK_SPACE:
						toggle();
						e.consume();
						break;
					case KeyEvent.VK_UP:
						// Arrow moves are clamped to the grid; at an edge, focus stays on the same
						// cell.
						if (arr[0] > 0)
							arr[0]--;
						newPosition(e, arr);
						break;
					case KeyEvent.VK_DOWN:
						if (arr[0] < probCount - 1)
							arr[0]++;
						newPosition(e, arr);
						break;
					case KeyEvent.VK_LEFT:
						if (arr[1] > 0)
							arr[1]--;
						newPosition(e, arr);
						break;
					case KeyEvent.VK_RIGHT:
						if (arr[1] < levelCount - 1)
							arr[1]++;
						newPosition(e, arr);
						break;
				}
			}
			
		@Override
		public void keyReleased(KeyEvent e) {}
		
		@Override
		public void keyTyped(KeyEvent e) {}
	}
}
