/*
 * Runs a modal dialog for entering one team's scores. A ScoreCalc built in the constructor owns
 * the score table, and scoreTeam binds a team to it. scoreTeam then puts that table in the scroll
 * pane, refreshes the headers and window parts, and shows the dialog, which blocks until it is
 * hidden. The actions built once in createActions back the menu bar, tool bar, button row and
 * popup menu, so each command has one implementation shared by every entry point. Cross-check and
 * save messages go to an error pane at the bottom of a vertical split pane; a divider location of
 * 1.0 collapses that pane. Header lines and the title are preference templates expanded through
 * one shared macro replacer.
 */
package org.talsalor.scoring.scores;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

import org.dalvibex.swing.BoxAdapter;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.OneTimeDisplay;
import org.dalvibex.swing.RowHeaderResizer;
import org.dalvibex.swing.ScrollPaneAdjuster;
import org.dalvibex.swing.ToolBarInfo;
import org.dalvibex.swing.ToolBarUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.MacroReplace;
import org.dalvibex.util.OSXSupport;
import org.dalvibex.util.UserInputMustMatchWarning;
import org.talsalor.scoring.CalcScoreDialog;
import org.talsalor.scoring.CrossCheckStatus;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.ScoreDetail;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.TeamEdit;
import org.talsalor.scoring.Tournament;
import org.talsalor.scoring.detail.DetailDialog;
import org.talsalor.scoring.teamlist.STeamList;

// A dialog window that lets you score one team.

public class ScoreDialog extends JDialog {

	/**
	 * Created in the constructor before the actions exist, then reused for every team passed to
	 * scoreTeam.
	 */
	protected ScoreCalc calc = null;

	/**
	 * Taken from calc on each scoreTeam call and null before the first one, so actions that touch
	 * it assume a team has already been shown.
	 */
	protected ScoreTable table = null;

	protected JScrollPane sp = null;

	protected JMenuBar mbar = null;

	protected JToolBar tbar = null;

	protected Box headerP = null;

	/**
	 * Holds one label per preference header line; setTeamHeaders compares its length with the
	 * current line count to detect an edited preference.
	 */
	protected JLabel headers[] = null;

	protected JPanel tabs = null;

	protected ErrorPanel errorP = null;

	/**
	 * Puts the header and table area on top and errorP below; a divider location of 1.0 hides the
	 * error pane.
	 */
	protected JSplitPane mainP = null;

	protected JPanel appP = null;

	protected JPanel centerP = null;

	/**
	 * Null until scoreTeam runs; while it is null, setTeamHeaders hides the header box and
	 * returns.
	 */
	protected Team team = null;

	protected ProbDiv pd = null;

	/**
	 * Is true for the main challenge and false for instant challenge scoring. It changes the
	 * Challenge macro and decides whether scoreTeam checks for appraisers.
	 */
	protected boolean isTC = false;

	protected MyPopupMenu popup = null;

	/**
	 * Set only between a scoreTeamLater call and the deferred run that consumes it.
	 */
	protected Team nextTeam = null;

	/**
	 * Set in scoreTeam to the inverse of the safe-deductions preference, and by the deductions
	 * toggle; revert pushes it back into calc.
	 */
	protected boolean allowDeductions = false;

	/**
	 * Cleared after the first scoreTeam, so pack, the resize weight and window placement happen
	 * only once per dialog.
	 */
	protected boolean firstTime = true;

	protected ScrollPaneAdjuster adjuster = null;

	/**
	 * Static, so it holds the dialog that most recently went through scoreTeam, whichever instance
	 * that was.
	 */
	protected static ScoreDialog currentDialog = null;

	// which row contains the current calculator or plugin?
	// -1 = no calculator/plugin for this row.
	protected int calculatorRow = -1;

	/**
	 * Follows the same rule as calculatorRow, but for the detail plugin item.
	 */
	protected int pluginRow = -1;

	/**
	 * Serves as a size template: autoPrintLabel reports this label's preferred size in place of
	 * its own.
	 */
	protected static JLabel apStatic;

	static {
		apStatic = new JLabel(" Print ");
		apStatic.setBorder(BorderFactory.createLoweredBevelBorder());
	}

	protected static JLabel acStatic;

	static {
		acStatic = new JLabel(" Check ");
		acStatic.setBorder(BorderFactory.createLoweredBevelBorder());
	}

	/**
	 * Borrows the template's size, so the tool bar layout stays the same when the text flips
	 * between the indicator and a blank.
	 */
	protected JLabel autoPrintLabel = new JLabel(" ") {
		public Dimension getPreferredSize() {
			return apStatic.getPreferredSize();
		}
	};

	/**
	 * Does the same as autoPrintLabel for the auto cross-check indicator.
	 */
	protected JLabel autoCrossCheckLabel = new JLabel(" ") {
		public Dimension getPreferredSize() {
			return acStatic.getPreferredSize();
		}
	};

	// keep corners static, so we can use the same ones for all
	protected static JLabel tr_corner = null;

	protected static JLabel bl_corner = null;

	protected static JLabel br_corner = null;

	/**
	 * Lets the user resize the row header; scoreTeam enables it once a table is installed.
	 */
	protected RowHeaderResizer sizer = null;

	// shared macro replacer for the header lines and the title
	private static MacroReplace mrep = new MacroReplace(false);

	// supplies the default header colors
	private static JLabel testL = new JLabel(" ");

	/**
	 * Lists the 14 macro names defined in setTeamHeaders, in alphabetical order; the two lists
	 * must name the same macros.
	 */
	public static final String[] headerCodes = new String[] { "AutoPrint", "Challenge", "Code", "CrossCheck",
			"FullChallenge", "InstantChallenge", "Level", "LevelName", "Manager", "MembName", "Status", "TeamName",
			"TeamNum", "Town" };

	/**
	 * Supplies the screen size that MyPopupMenu.show uses to keep the popup on screen.
	 */
	protected static Toolkit toolkit = Toolkit.getDefaultToolkit();

	// Shows the popup menu on mouse triggers and on the keyboard shortcut.
	protected class PopupListener extends MouseAdapter implements ActionListener {

		/**
		 * Is the root searched for the focus owner when the popup is opened from the keyboard.
		 */
		private Component comp = null;

		public PopupListener(Component c) {
			comp = c;
		}

		// MouseListener interface methods

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Both press and release pass through here, because platforms differ in which of the two
		 * events reports the popup trigger.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		// ActionListener interface methods

		public void actionPerformed(ActionEvent e) {
			// The keyboard path has no mouse position, so the popup is anchored at whichever
			// component has the focus.
			Component focused = SwingUtilities.findFocusOwner(comp);
			if (focused instanceof ScoreTable) {
				// show the popup at the cell being edited
				Rectangle rect = table.getCellRect(table.getEditingRow(), table.getEditingColumn(), true);
				popup.show(table, rect.x, rect.y);
			} else if (focused != null) {
				// For any other focus owner, the component's own x and y are passed as the
				// position relative to itself.
				popup.show(focused, focused.getX(), focused.getY());
			}
		}
	}

	private static final String CANCEL_ACTION = "Cancel";

	private static final String MODIFY_TEAM_ACTION = "Modify Team";

	private static final String PRINT_ACTION = "Print";

	private static final String FEEDBACK_ACTION = "Print Feedback";

	private static final String REVERT_ACTION = "Revert";

	private static final String SAVE_ACTION = "Save";

	private static final String CLEAR_ACTION = "Clear";

	private static final String CHECK_ACTION = "Check Scores";

	private static final String TOGGLE_MBAR_ACTION = "Show Menu Bar";

	private static final String TOGGLE_NORMAL_CHECKS_ACTION = "Normal Checks Enabled";

	private static final String TOGGLE_TBAR_ACTION = "Show Tool Bar";

	private static final String TOGGLE_SHOWING_DEDUCTIONS_ACTION = "Show item-specific deductions";

	private static final String TOGGLE_DEDUCTIONS_ACTION = "Modify Conduct Deductions";

	private static final String TOGGLE_ERRORS_ACTION = "Toggle error display";

	private static final String CLEAR_ERRORS_ACTION = "Clear error messages";

	private static final String SET_ERROR_PREF_ACTION = "Set error pane height pref";

	private static final String FIND_FIRST_MODIFIABLE_ACTION = "First modifiable score";

	private static final String FILL_IN_ALL_SCORES_ACTION = "Fill in all scores!";

	private static final String CALCULATOR_ACTION = "Calculator";

	private static final String PLUGIN_ACTION = "Details...";

	// act as buttons

	private ScoreDialogAction cancelAction;

	private ScoreDialogAction modifyTeamAction;

	private ScoreDialogAction printAction;

	private ScoreDialogAction feedbackAction;

	private ScoreDialogAction revertAction;

	private ScoreDialogAction saveAction;

	private ScoreDialogAction clearAction;

	private ScoreDialogAction checkAction;
	
	private ScoreDialogAction importScoresDMS;

	// menu items

	private ScoreDialogAction toggleMbarAction;

	private ScoreDialogAction toggleNormalChecksAction;

	private ScoreDialogAction toggleTbarAction;

	private ScoreDialogAction toggleDeductionsAction;

	private ScoreDialogAction toggleErrorsAction;

	private ScoreDialogAction clearErrorsAction;

	private ScoreDialogAction setErrorPrefAction;

	private ScoreDialogAction fillInAllScores;

	private ScoreDialogAction findFirstModifiableAction;

	private ScoreDialogAction calculatorAction;

	private ScoreDialogAction pluginAction;

	// mouse handler
	protected PopupListener popupListener;

	/**
	 * This getter and the next return the same PopupListener, which handles mouse triggers and the
	 * F10 key action.
	 */
	public MouseListener getPopupListener() {
		return popupListener;
	}

	public ActionListener getKeyPopupListener() {
		return popupListener;
	}

	// restore the split pane to its preferred sizes, showing the error pane
	private void maxErrorPane() {
		// Lets the split pane recompute the divider from the preferred sizes of its halves, which
		// brings errorP back after it was pushed to the bottom.
		mainP.resetToPreferredSizes();
	}

	// if the message buffer is empty, hide the error pane.
	// Otherwise, show the messages in it.
	public boolean displayErrorMessages(StringBuffer buf) {
		// Old messages are always dropped first. An empty buffer collapses the pane and returns
		// false, which checkAction reads as meaning no discrepancies were found.
		errorP.clearMessages();
		if (buf.length() == 0) {
			mainP.setDividerLocation(1.0);
			return false;
		}

		// StringTokenizer skips empty tokens, so "a\n\nb" yields two messages and blank lines
		// never appear in the pane.
		StringTokenizer st = new StringTokenizer(buf.toString(), "\n");
		while (st.hasMoreTokens()) {
			errorP.addMessage(st.nextToken());
		}
		maxErrorPane();
		return true;
	}

	private void createActions() {
		// Commits the edit and saves through calc. On failure the dialog stays open; on success
		// the tournament and team list are refreshed before hiding, which ends the blocking
		// scoreTeam call.
		saveAction = new ScoreDialogAction(this, SAVE_ACTION, "scoring/save.gif", "Save scores and exit screen") {
			public void doAction(ActionEvent e) {
				// saveData clears windowIsClosing on both of its paths before it returns.
				if (!saveData() && !windowIsClosing) {
					return;
				}
				Tournament.getInstance().updateTournament();
				STeamList.updateTeam(pd, team);
				setVisible(false);
			}
		};

		// Ends any active edit so the editor does not linger, then hides the dialog without
		// saving.
		cancelAction = new ScoreDialogAction(this, CANCEL_ACTION, "scoring/close.gif", "Cancel score entry") {
			public void doAction(ActionEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}

				setVisible(false);
			}
		};

		clearAction = new ScoreDialogAction(this, CLEAR_ACTION, null, "Clear all of this team's scores") {
			public void doAction(ActionEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}

				String options[] = new String[] { "Clear", "Cancel" };
				boolean suppress[] = new boolean[1];

				// When fill-in-all is allowed, the team's initial score state is reset and calc
				// rebound to the team instead of the fields being cleared, and no confirmation is
				// asked.
				if (Prefs.getBooleanProperty(PrefName.ALLOW_FILL_IN_ALL_SCORES)) {
					team.setInitialScoreState(isTC);
					calc.setTeam(team);
					fillInAllScores.setEnabled(true);
				} else if (!Prefs.getBooleanProperty(PrefName.NO_WARN_ON_CLEAR) && 0 != OneTimeDisplay.showDialog((JComponent)null,

						"Really clear all scores?", "Do you really want to clear all this team's scores?\nIf you do, you can revert them until you close\nthis window.", options,

						"Do not display this message again.", false, suppress)) {
					// Any option other than index 0, Clear, leaves the scores untouched.
					return;
				} else {
					// Reached when the warning preference is off, in which case the dialog is
					// skipped by short-circuit and suppress[0] stays false, or when the user
					// picked Clear.
					calc.clearScores();
					setColors();

					// The choice to hide the warning is stored only after a clear has actually
					// happened.
					if (suppress[0]) {
						Prefs.setProperty(PrefName.NO_WARN_ON_CLEAR, true);
						Prefs.store();
					}
				}
			}
		};

		// The busy cursor brackets the blocking team editor. The tournament is refreshed
		// afterwards so edits to the team are reflected.
		modifyTeamAction = new ScoreDialogAction(this, MODIFY_TEAM_ACTION, "scoring/editor.gif", MODIFY_TEAM_ACTION) {
			public void doAction(ActionEvent e) {
				Utils.setBusyCursor(ScoreDialog.this);
				TeamEdit.showDialog(ScoreDialog.this, team, pd, true);
				pd.warnLocked();
				Tournament.getInstance().updateTournament();
				Utils.resetBusyCursor(ScoreDialog.this);
				table.requestFocus();
			}
		};

		// Toggle action: its selected state becomes calc's auto-print setting, and then the
		// indicator label and the headers are refreshed.
		printAction = new ScoreDialogAction(this, PRINT_ACTION, "scoring/print.gif", "scoring/print.gif",
				"scoring/noprint.gif", "Automatically print scores when complete") {
			public void doAction(ActionEvent e) {
				if (calc != null) {
					calc.setAutoPrint(isSelected(), true);
				}
				showAutoPrint();
			}
		};

		// printAction now exists, so its selection is synced with the preference. tbar and headerP
		// are still null at this point, and showAutoPrint checks for both.
		resetAutoPrint();

		feedbackAction = new ScoreDialogAction(this, FEEDBACK_ACTION, null, null, null, "Print feedback for the appraisers") {
			public void doAction(ActionEvent e) {
				if (calc == null) {
					return;
				}
				calc.printAppFeedback();
			}
		};

		revertAction = new ScoreDialogAction(this, REVERT_ACTION, "scoring/undo.gif",
				"Revert scores to last values saved") {
			public void doAction(ActionEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
				// After calc reverts, the current deduction mode is applied again and the menus,
				// colors, viewport size and headers are rebuilt from the reverted state.
				calc.revert();
				calc.setDeductions(allowDeductions);
				setDesiredParts();
				setColors();
				fixDialog();
			}
		};

		checkAction = new ScoreDialogAction(this, CHECK_ACTION, "scoring/checkscores.gif",
				"Cross check scores for this team") {
			public void doAction(ActionEvent e) {
				if (calc == null) {
					return;
				}

				// Saves first, with the true flag, so the cross check reads the current scores;
				// any failure stops the check before it runs.
				try {
					calc.saveData(true);
				} catch (Exception ee) {
					// An exception with the no-show message does nothing at all. Input-match
					// warnings and the return-to-editing message only refocus the table. Any other
					// exception shows an error and then refocuses.
					if (!"Do not show this message.".equals(ee.getMessage())) {
						// don't pop up an error
						if (!(ee instanceof UserInputMustMatchWarning) &&
							!"Return to editing".equals(ee.getMessage())) {
							MessageUtils.showError(ee.toString());
						}
						table.refocus();
					}
					return;
				}

				// There are three outcomes: a skipped level gets an info note, discrepancies fill
				// the error pane, and an empty buffer gets a note that the scores agree.
				StringBuffer buf = new StringBuffer();
				CrossCheckStatus status = new CrossCheckStatus();
				pd.doCrossCheck(buf, team, true, true, status); // check
																// against other
																// system too
				if (status.getUnenteredScoresSkipped()) {
					Utils.showInfoMessage("Your cross check directory doesn't contain\nthis challenge level. Cross-check not performed.");
				} else if (!displayErrorMessages(buf)) {
					Utils.showInfoMessage("Your scores for this team\nagree with other system.");
				}
			}
		};

		importScoresDMS = new ScoreDialogAction(this, "Import Scores", "scoring/importDMS.gif", "Import Scores from DI Website") {
			public void doAction(ActionEvent e) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
				// After calc loads the imported scores, the same refresh sequence as revert
				// follows.
				calc.importScoresFromDIHQ();
				setDesiredParts();
				setColors();
				fixDialog();				
			}			
		};	

		toggleMbarAction = new ScoreDialogAction(this, TOGGLE_MBAR_ACTION) {
			public void doAction(ActionEvent e) {
				// The choice is persisted before it is applied. pack and setResizeWeight follow
				// because adding or removing the menu bar changes the window's height.
				Prefs.setProperty(PrefName.SCORE_MENU_BAR, isSelected());
				Prefs.store();
				setDesiredParts();
				fixDialog();
				pack();
				setResizeWeight();
			}
		};

		toggleTbarAction = new ScoreDialogAction(this, TOGGLE_TBAR_ACTION) {
			public void doAction(ActionEvent e) {
				Prefs.setProperty(PrefName.SCORE_TOOL_BAR, isSelected());
				Prefs.store();
				setDesiredParts();
				fixDialog();
			}
		};

		toggleDeductionsAction = new ScoreDialogAction(this, TOGGLE_DEDUCTIONS_ACTION) {
			public void doAction(ActionEvent e) {
				// The selected state is both remembered in allowDeductions and pushed to calc, so
				// a later revert can apply it again.
				allowDeductions = isSelected();
				calc.setDeductions(allowDeductions);
				setDesiredParts();
				fixDialog();

			}
		};

		toggleNormalChecksAction = new ScoreDialogAction(this, TOGGLE_NORMAL_CHECKS_ACTION) {
			public void doAction(ActionEvent e) {
				calc.setNormalChecks(isSelected());
				fixDialog();
			}
		};

		// errors

		toggleErrorsAction = new ScoreDialogAction(this, TOGGLE_ERRORS_ACTION) {
			public void doAction(ActionEvent e) {
				if (!errorP.hasMessages()) {
					return;
				}

				// A divider at or past its maximum means the error pane is collapsed, so the
				// action expands it; otherwise it collapses the pane.
				if (mainP.getDividerLocation() >= mainP.getMaximumDividerLocation()) {
					maxErrorPane();
				} else {
					mainP.setDividerLocation(1.0);
				}
			}
		};

		clearErrorsAction = new ScoreDialogAction(this, CLEAR_ERRORS_ACTION) {
			public void doAction(ActionEvent e) {
				if (!errorP.hasMessages()) {
					return;
				}
				errorP.clearMessages();
				mainP.setDividerLocation(1.0);
			}
		};

		setErrorPrefAction = new ScoreDialogAction(this, SET_ERROR_PREF_ACTION) {
			public void doAction(ActionEvent e) {
				if (!errorP.hasMessages()) {
					return;
				}
				// Saves the error pane's current height as the preferred height. The guard ensures
				// a height is stored only while messages are shown.
				Prefs.setProperty(PrefName.ERR_PANE_HEIGHT, errorP.getCurrHeight());
				Prefs.store();
				Utils.showInfoMessage("Error panel size has been saved.");
			}
		};

		findFirstModifiableAction = new ScoreDialogAction(this, FIND_FIRST_MODIFIABLE_ACTION) {
			public void doAction(ActionEvent e) {
				table.findFirstModifiable();
				table.refocus();
			}
		};

		fillInAllScores = new ScoreDialogAction(this, FILL_IN_ALL_SCORES_ACTION) {
			public void doAction(ActionEvent e) {
				// Asks calc to fill every score field and then returns the focus to the table.
				calc.fillInAllScoreFields();
				table.refocus();
			}
		};

		calculatorAction = new ScoreDialogAction(this, CALCULATOR_ACTION) {
			public void doAction(ActionEvent e) {
				// Uses the row recorded when the popup was last shown, not the current selection.
				launchCalculator();
				table.refocus();
			}
		};

		pluginAction = new ScoreDialogAction(this, PLUGIN_ACTION) {
			public void doAction(ActionEvent e) {
				launchPlugin();
				table.refocus();
			}
		};
	}

	/**
	 * Most accelerators use the platform menu mask. The exceptions are Cancel (Ctrl), deductions
	 * (Alt), Home with no modifier, and Import (Meta).
	 */
	private void createMenuBar() {
		JMenu m;
		JMenuItem item;

		mbar = new JMenuBar();

		// File Menu...

		m = new JMenu("File");
		m.setMnemonic('F');
		mbar.add(m);

		item = saveAction.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Utils.getMenuMask()));
		m.add(item);

		m.addSeparator();

		item = feedbackAction.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Utils.getMenuMask()));
		m.add(item);

		item = printAction.createJCheckBoxMenuItem();
		m.add(item);

		m.addSeparator();

		item = checkAction.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, Utils.getMenuMask()));
		m.add(item);

		item = revertAction.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Utils.getMenuMask()));
		m.add(item);

		m.addSeparator();

		item = cancelAction.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.CTRL_MASK));
		m.add(item);

		// Edit Menu...

		m = new JMenu("Edit");
		m.setMnemonic('E');
		mbar.add(m);

		item = modifyTeamAction.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Utils.getMenuMask()));
		m.add(item);

		m.addSeparator();

		item = toggleDeductionsAction.createJCheckBoxMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, java.awt.Event.ALT_MASK));
		m.add(item);

		m.addSeparator();

		item = clearAction.createJMenuItem();
		m.add(item);

		// Read only once, at construction, so changing the preference later neither adds nor
		// removes this item.
		if (Prefs.getBooleanProperty(PrefName.ALLOW_FILL_IN_ALL_SCORES)) {
			item = fillInAllScores.createJMenuItem();
			m.add(item);
		}

		m.addSeparator();

		item = findFirstModifiableAction.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
		m.add(item);

		m.addSeparator();
		
		item = importScoresDMS.createJMenuItem();
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, java.awt.Event.META_MASK));
		m.add(item);
		
	}

	/**
	 * The toggles for the menu bar and tool bar appear only in this popup, so the menu bar can
	 * still be brought back after it has been hidden.
	 */
	private void createPopup() {
		popup = new MyPopupMenu();

		JMenuItem item = toggleMbarAction.createJCheckBoxMenuItem();
		popup.add(item);

		item = toggleTbarAction.createJCheckBoxMenuItem();
		popup.add(item);

		popup.addSeparator();

		// calculator/plugin items are enabled per row when the popup is shown
		item = pluginAction.createJMenuItem();
		popup.add(item);

		item = calculatorAction.createJMenuItem();
		popup.add(item);

		item = toggleDeductionsAction.createJCheckBoxMenuItem();
		popup.add(item);

		item = toggleNormalChecksAction.createJCheckBoxMenuItem();
		popup.add(item);

		popup.addSeparator();

		item = toggleErrorsAction.createJMenuItem();
		popup.add(item);

		item = clearErrorsAction.createJMenuItem();
		popup.add(item);

		item = setErrorPrefAction.createJMenuItem();
		popup.add(item);

		popup.addSeparator();

		item = saveAction.createJMenuItem();
		popup.add(item);

		item = revertAction.createJMenuItem();
		popup.add(item);

		item = cancelAction.createJMenuItem();
		popup.add(item);
	}

	private void createToolBar() {
		tbar = new JToolBar();
		tbar.setBorder(new CompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 5, 2, 5)));
		ToolBarUtils.addTool(tbar, saveAction);

		// just to make it clear what the most important actions are...
		tbar.addSeparator();

		ToolBarUtils.addTool(tbar, modifyTeamAction);
		ToolBarUtils.addToggleTool(tbar, printAction);

		ToolBarUtils.addTool(tbar, checkAction);

		tbar.addSeparator();
		
		// Read only at construction; the import tool and its separator are added only when the
		// preference is on.
		if ( Prefs.getBooleanProperty(PrefName.DMS_IMPORT_SCORES_ACTIVE,false) ) {
			ToolBarUtils.addTool(tbar, importScoresDMS);
			tbar.addSeparator();
		}
		
		ToolBarUtils.addTool(tbar, revertAction);

		tbar.addSeparator();

		ToolBarUtils.addTool(tbar, cancelAction);

		// The glue pushes the two indicator labels to the right end of the tool bar.
		tbar.add(Box.createGlue());
		autoPrintLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		tbar.add(autoPrintLabel);
		autoCrossCheckLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		tbar.add(autoCrossCheckLabel);
	}

	/**
	 * headerP is reused when it already exists because it is placed in centerP; removing its
	 * children keeps that placement and lets new labels be added.
	 */
	private void createHeaders() {
		List<String> lines = Prefs.getMultiLineStringProperty(PrefName.SCORE_HEADER_LINES);
		headers = new JLabel[lines.size()];
		if (headerP == null) {
			headerP = Box.createVerticalBox();
		} else {
			headerP.removeAll();
		}

		for (int i = 0; i < lines.size(); i++) {
			BoxAdapter ba = new BoxAdapter(true);
			headers[i] = new JLabel(lines.get(i), SwingConstants.CENTER);
			ba.add(headers[i]);
			headerP.add(ba);
		}
	}

	/**
	 * Returns "[name]" when the flag is set and an empty string otherwise. For example,
	 * boolString("AutoPrint", false) gives "", so a header line holding only that macro is hidden.
	 */
	final public String boolString(String name, boolean isSet) {
		if (isSet) {
			return "[" + name + "]";
		} else {
			return "";
		}
	}

	public void setTeamHeaders() {
		setTeamHeaders(true);
	}

	/**
	 * Use one set of definitions to set headers and titles. We set the following
	 * macros for replacement. <b>IMPORTANT:</b> keep headerCodes in sync IF
	 * YOU ADD A MACRO <table border="1">
	 * <tr>
	 * <td><b>Macro Name</b></td>
	 * <td><b>Definition</b></td>
	 * <td>&nbsp;</td>
	 * </tr>
	 * <tr>
	 * <td>Challenge</td>
	 * <td>Display name of the challenge</td>
	 * </tr>
	 * <tr>
	 * <td>Code</td>
	 * <td>Team code</td>
	 * </tr>
	 * <tr>
	 * <td>Level</td>
	 * <td>Challenge level name</td>
	 * </tr>
	 * <tr>
	 * <td>LevelName</td>
	 * <td>Long name of this level</td>
	 * </tr>
	 * <tr>
	 * <td>TeamNum</td>
	 * <td>Passport number</td>
	 * </tr>
	 * <tr>
	 * <td>TeamName</td>
	 * <td>Team name</td>
	 * </tr>
	 * <tr>
	 * <td>Status</td>
	 * <td>Team status</td>
	 * </tr>
	 * <tr>
	 * <td>Town</td>
	 * <td>Team town</td>
	 * </tr>
	 * <tr>
	 * <td>InstantChallenge</td>
	 * <td>Name of the instant challenge for this division</td>
	 * </tr>
	 * <tr>
	 * <td>FullChallenge</td>
	 * <td>Name of the challenge</td>
	 * </tr>
	 * <tr>
	 * <td>MembName</td>
	 * <td>Membership name</td>
	 * </tr>
	 * <tr>
	 * <td>Manager</td>
	 * <td>Manager name</td>
	 * </tr>
	 * <tr>
	 * <td>AutoPrint</td>
	 * <td>If AutoPrint is enabled</td>
	 * </tr>
	 * <tr>
	 * <td>CrossCheck</td>
	 * <td>If CrossCheck is enabled</td>
	 * </tr>
	 * </table>
	 * 
	 * @param resetAutoFields
	 *            Whether to call <code>showAutoPrint</code> and
	 *            <code>showAutoCrossCheck</code> afterwards
	 */
	public void setTeamHeaders(boolean resetAutoFields) {
		// Without a team, the header box is hidden and the title is left unchanged.
		if (team == null) {
			headerP.setVisible(false);
			return;
		}

		// The replacer is static and shared by all dialogs, so its macros are rebuilt from scratch
		// on every call.
		mrep.clearMacros();
		mrep.setUnknown("?UNK?");
		// The main challenge shows the problem's display name, while instant scoring wraps that
		// name in "Instant (...)".
		if (isTC) {
			mrep.addMacro("Challenge", pd.getProblem().getDisplayName());
		} else {
			mrep.addMacro("Challenge", "Instant (" + pd.getProblem().getDisplayName() + ")");
		}
		mrep.addMacro("Code", team.getCode());
		mrep.addMacro("Level", pd.getDivision().getName());
		mrep.addMacro("LevelName", pd.getDivision().getLongName());
		mrep.addMacro("TeamNum", team.getPassport().toString());
		mrep.addMacro("TeamName", team.getNickName());
		mrep.addMacro("Status", team.getState());
		mrep.addMacro("Town", team.getTown());
		mrep.addMacro("InstantChallenge", pd.getInstantProblem().getName());
		mrep.addMacro("FullChallenge", pd.getProblem().getName());
		mrep.addMacro("MembName", team.getSchool());
		mrep.addMacro("Manager", team.getManagerName());
		mrep.addMacro("AutoPrint", boolString("AutoPrint", autoPrintEnabled()));
		mrep.addMacro("CrossCheck", boolString("CrossCheck", Prefs.getBooleanProperty(PrefName.AUTO_CHECK_SCORES)));

		// teams with an issue get highlighted headers
		boolean issue = team.isIssue(isTC);
		// A team with an issue gets white-on-red headers; otherwise the colors come from the
		// defaults of a plain label.
		Color fg = issue ? Color.white : testL.getForeground();
		Color bg = issue ? Color.red : testL.getBackground();

		// handle updated headers changing size from being edited
		List<String> lines = Prefs.getMultiLineStringProperty(PrefName.SCORE_HEADER_LINES);
		boolean needToRepack = false;
		// A changed line count means the preference was edited. The labels are rebuilt here, and
		// the dialog is repacked at the end so their new sizes fit.
		if (lines.size() != headers.length) {
			createHeaders();
			needToRepack = true;
		}
		// set header lines
		for (int i = 0; i < lines.size(); i++) {
			JLabel l = headers[i];
			String s = lines.get(i);
			// A failed expansion puts the exception text into the header in place of the line.
			try {
				s = mrep.replaceMacros(s);
			} catch (Exception e) {
				s = e.toString();
			}
			s = s.trim();
			// A line that expands to nothing but whitespace is hidden, so an empty macro can
			// remove its whole line.
			if (s.length() == 0) {
				l.setVisible(false);
			} else {
				l.setVisible(true);
				l.setText(s);
				l.setOpaque(true);
				l.setForeground(fg);
				l.setBackground(bg);
			}
		}

		try {
			setTitle(mrep.replaceMacros(Prefs.getStringProperty(PrefName.SCORE_TITLE_LINE)));
		} catch (Exception e) {
			setTitle(e.toString());
		}
		headerP.invalidate();
		// showAutoPrint and showAutoCrossCheck call back into this method with false, which stops
		// the two from calling each other endlessly.
		if (resetAutoFields) {
			showAutoPrint();
			showAutoCrossCheck();
		}

		if (needToRepack) {
			pack();
		}
	}

	/**
	 * Before calc exists, the preference decides; afterwards, calc's own setting is used.
	 */
	private boolean autoPrintEnabled() {
		if (calc == null) {
			return Prefs.getBooleanProperty(PrefName.AUTO_PRINT_SCORES);
		} else {
			return calc.autoPrintEnabled();
		}
	}

	/**
	 * tbar and headerP may still be null during construction; the checks below let this method run
	 * from createActions.
	 */
	private void showAutoPrint() {
		boolean wantsPrint = autoPrintEnabled();
		autoPrintLabel.setText(wantsPrint ? " Print " : " ");
		autoPrintLabel.invalidate();
		if (tbar != null) {
			tbar.validate(); // so we update properly
		}
		if (headerP != null) {
			setTeamHeaders(false);
		}

		getContentPane().validate();
	}

	private void showAutoCrossCheck() {
		boolean wantsCheck = Prefs.getBooleanProperty(PrefName.AUTO_CHECK_SCORES);
		autoCrossCheckLabel.setText(wantsCheck ? " Check " : " ");
		autoCrossCheckLabel.invalidate();
		if (tbar != null) {
			tbar.validate();
		}
		if (headerP != null) {
			setTeamHeaders(false);
		}

		getContentPane().validate();
	}

	/**
	 * Validates the cell being edited first so its value is included in the save. With no calc
	 * there is nothing to save, and the method reports success.
	 */
	private boolean saveData() {
		if (table.isEditing()) {
			table.doValidate(table.getEditingRow(), table.getEditingColumn());
		}
		if (calc == null) {
			return true;
		}
		try {
			// windowIsClosing is handed to calc and then cleared, on success and failure alike, so
			// it applies to only one save.
			calc.saveData(false, windowIsClosing);
			windowIsClosing = false;
			return true;
		} catch (Exception e) {
			if (!"Do not show this message.".equals(e.getMessage())) {
				// don't pop up an error
				if (!(e instanceof UserInputMustMatchWarning) && !"Return to editing".equals(e.getMessage())) {
					MessageUtils.showError(e.toString());
				}
				table.refocus();
			}
			windowIsClosing = false;
			return false;
		}
	}

	/**
	 * Re-reads the auto-print preference and pushes it into printAction's selection, into calc,
	 * and into the indicator.
	 */
	private void resetAutoPrint() {
		boolean printing = Prefs.getBooleanProperty(PrefName.AUTO_PRINT_SCORES);
		if (printAction != null) {
			printAction.setSelected(printing);
		}
		if (calc != null) {
			calc.setAutoPrint(printing);
		}

		showAutoPrint();
	}

	/**
	 * Set by the window-closing handler just before it runs saveAction, and read by saveData.
	 */
	private boolean windowIsClosing = false;

	/**
	 * The parent is null and the dialog is modal, so setVisible(true) in scoreTeam blocks until
	 * the dialog is hidden.
	 */
	public ScoreDialog(ProbDiv pd, boolean isTC) {
		super((JFrame) null, true);
		setVisible(false);

		this.pd = pd;
		this.isTC = isTC;

		appP = new JPanel(new BorderLayout());

		centerP = new JPanel(new BorderLayout());

		FocusManager.getCurrentManager();
		FocusManager.disableSwingFocusManager();

		// calc must exist before createActions, because resetAutoPrint pushes the preference into
		// it there.
		calc = new ScoreCalc(this, pd, isTC);

		createActions(); // must be before toolbars/menubars

		createMenuBar();
		createToolBar();
		createHeaders();
		createPopup();

		sp = new JScrollPane();

		// The corner labels are static, so they are built once, styled like table header cells,
		// and shared by every dialog.
		if (tr_corner == null) {
			tr_corner = new JLabel(" ", SwingConstants.CENTER);
			tr_corner.setBackground(UIManager.getColor("TableHeader.background"));
			tr_corner.setForeground(UIManager.getColor("TableHeader.foreground"));
			tr_corner.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			tr_corner.setOpaque(true);
		}
		if (bl_corner == null) {
			bl_corner = new JLabel(" ", SwingConstants.CENTER);
			bl_corner.setBackground(UIManager.getColor("TableHeader.background"));
			bl_corner.setForeground(UIManager.getColor("TableHeader.foreground"));
			bl_corner.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			bl_corner.setOpaque(true);
		}
		if (br_corner == null) {
			br_corner = new JLabel(" ", SwingConstants.CENTER);
			br_corner.setBackground(UIManager.getColor("TableHeader.background"));
			br_corner.setForeground(UIManager.getColor("TableHeader.foreground"));
			br_corner.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			br_corner.setOpaque(true);
		}

		sp.setCorner(JScrollPane.UPPER_RIGHT_CORNER, tr_corner);
		sp.setCorner(JScrollPane.LOWER_LEFT_CORNER, bl_corner);
		sp.setCorner(JScrollPane.LOWER_RIGHT_CORNER, br_corner);

		if (sizer != null) {
			sizer.setEnabled(false);
		}
		sizer = new RowHeaderResizer(sp);

		// buttons
		ButtonPanel bp = new ButtonPanel();
		JButton b = saveAction.createJButton();
		bp.addButton(b);
		b = revertAction.createJButton();
		bp.addButton(b);
		b = cancelAction.createJButton();
		bp.addButton(b);

		centerP.add(sp, BorderLayout.CENTER);
		centerP.add(headerP, BorderLayout.NORTH);

		errorP = new ErrorPanel(this, table);

		mainP = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, centerP, errorP);

		mainP.setOneTouchExpandable(true);

		// The dialog starts with the error pane collapsed.
		mainP.setDividerLocation(1.0);

		appP.add(mainP, BorderLayout.CENTER);
		appP.add(tbar, BorderLayout.NORTH);
		appP.add(bp, BorderLayout.SOUTH);

		// Rooted at appP, so the keyboard path finds the focus owner anywhere in the dialog.
		popupListener = new PopupListener(appP);

		setContentPane(appP);

		// Recomputes the split weight on every resize so the error pane keeps its share of the
		// height.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				setResizeWeight();
			}
		});

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// check the current cell's value before saving it
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
				// The dirty flag is read before validation; it is read again only when the current
				// cell validates, since validation may update calc.
				boolean dirty = calc.isDirty();

				// An invalid current cell is marked as not entered and its contents discarded, and
				// the dirty flag read earlier is kept.
				if (row >= 0 && col >= 0 && !table.doValidate(row, col)) {
					calc.markNotEntered(row, col, true);
					MessageUtils.showError("The current cell's invalid " + " contents have been discarded.");
				} else {
					dirty = calc.isDirty(); // update value...
				}

				// Saving sets windowIsClosing so the save is marked as coming from a close. A
				// declined prompt or a clean table closes through the cancel path.
				if (dirty && Utils.showConfirmDialog("Do you want to save your changes?")) {
					windowIsClosing = true;
					saveAction.doAction(new ActionEvent(ScoreDialog.this, 0, SAVE_ACTION));
				} else {
					cancelAction.doAction(new ActionEvent(ScoreDialog.this, 0, "Close"));
				}
			}
		});

		errorP.clearMessages();
	}

	/**
	 * Keep the error pane's share of the split pane when the dialog is resized.
	 */
	protected void setResizeWeight() {
		errorP.getCurrHeight();
		int totalH = mainP.getSize().height;
		// A zero height means the pane has not been laid out yet, so the weight is left unchanged.
		if (totalH != 0) {
			// The weight is the top half's share of any resize. A total of 500 with an error pane
			// of 100 gives 0.8; results below 0.05 or above 1.0 fall back to 0.5.
			double weight = 1.0 - (double) errorP.getCurrHeight() / mainP.getSize().height;
			if (weight < .05 || weight > 1.0) {
				weight = 0.5;
			}
			mainP.setResizeWeight(weight);
		}
	}

	public void scoreTeam(Team t) {
		scoreTeam(t, false);
	}

	/**
	 * Header colors come from the look and feel, or from the team's challenge when challenge
	 * colors are on, with the look-and-feel values as the fallback.
	 */
	private void setColors() {
		Color defFg = UIManager.getColor("TableHeader.foreground");
		Color defBg = UIManager.getColor("TableHeader.background");
		if (Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS)) {
			table.setColors(Master.getForeground(team.getProblem(), defFg), Master.getBackground(team.getProblem(), defBg));
		} else {
			table.setColors(defFg, defBg);
		}
	}

	// set team for this dialog, and display it...
	public void scoreTeam(Team t, boolean disableArrows) {
		// Instant scoring of a non-generic problem needs appraisers; without them the dialog is
		// never shown.
		if (!isTC && !pd.getInstantProblem().isGeneric() && !pd.hasAppraiser(false)) {
			MessageUtils.showError("Detailed scoring for Instant challenge requires that you\nhave Appraisers assigned. Please assign some " +
					"Appraisers.");
			return;
		}

		team = t;

		calc.setTeam(team);
		resetAutoPrint();
		// The table is read after setTeam and replaces the viewport, and the popup listeners are
		// attached to that new table on each call.
		table = calc.getTable();
		setColors(); // had to come after calc.setTeam...

		sp.setViewportView(table);
		table.addRightMouseListener(popupListener);
		table.addRowHeaderMouseListener(popupListener);
		setTeamHeaders();

		// The adjuster is disposed and rebuilt for every team, so only one adjuster watches sp.
		if (adjuster != null) {
			adjuster.dispose();
		}

		adjuster = new ScrollPaneAdjuster(sp);
		
		KeyStroke f10;
		// On macOS the popup key is F10 with the menu mask; elsewhere it is plain F10. The table's
		// own binding for that key is removed so that appP's ancestor binding opens the popup.
		if (OSXSupport.isMacOSX()) {
			f10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, Utils.MENU_MASK);
		} else {
			f10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0);
		}
		table.unregisterKeyboardAction(f10);
		appP.registerKeyboardAction(popupListener, f10, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		StringBuffer buf = new StringBuffer(team.getPassport().toString());
		buf.append(" / ");
		buf.append(team.getSchool());
		setTitle(buf.toString());

		fixDialog();

		boolean normalChecks = Prefs.getBooleanProperty(PrefName.NORMAL_RANGE_CHECKS);
		calc.setNormalChecks(normalChecks);
		toggleNormalChecksAction.setSelected(normalChecks);

		// Deductions start editable only when the safe-deductions preference is off; in that case
		// setDesiredParts also disables the deductions toggle.
		calc.setDeductions(allowDeductions = !Prefs.getBooleanProperty(PrefName.SAFE_DEDUCTIONS));

		calc.setShowingDeductions(Prefs.getBooleanProperty(PrefName.ALWAYS_DISPLAY_DETAIL_DEDUCTIONS));

		setDesiredParts(); // mbar might be invisible...

		// Sizing and window placement happen once; later teams keep the size the user gave the
		// window.
		if (firstTime) {
			pack(); // set a size so we can recompute...
			pack();
			setResizeWeight();

			Utils.fixWindow(ScoreDialog.this, true, true);

			firstTime = false;

		}

		// The runnable runs from the event queue while the modal dialog is open. It collapses the
		// error pane, moves to the first editable cell, and stops any edit that move started.
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						mainP.setDividerLocation(1.0);
						table.findFirstModifiable();
						if (table.isEditing()) {
							table.getCellEditor().stopCellEditing();
						}
					}
				});

		sp.setCorner(JScrollPane.UPPER_LEFT_CORNER, table.getScoreRowHeader().getTableHeader());
		sizer.setEnabled(true);

		// Set before the blocking setVisible call, so it is valid while the dialog is open.
		currentDialog = this;

		setVisible(true); // needs to be toward end now...

	}

	public static ScoreDialog getCurrentDialog() {
		return currentDialog;
	}

	/**
	 * Resets the score calculator and the auto-print state.
	 */
	public void reset() {
		if (calc != null) {
			calc.reset();
			resetAutoPrint();
		}
	}

	/**
	 * Only one team may be pending; a second call before the first runs throws an Error.
	 */
	public void scoreTeamLater(Team t) {
		if (nextTeam != null) {
			throw new Error("Internal error: setNextTeam() called while not null!\n Please report this problem to Robin.");
		}

		nextTeam = t;
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						// nextTeam is cleared before scoreTeam, which blocks while the modal
						// dialog is open, so another team can be queued during that time.
						Team team = nextTeam;
						nextTeam = null;
						scoreTeam(team);
					}
				});
	}

	/**
	 * team must be set, because the fill-in item reads team.isIncomplete(). The tool bar shows
	 * only when the global tool bar setting and the score preference both allow it.
	 */
	protected void setDesiredParts() {
		if (Prefs.getBooleanProperty(PrefName.SCORE_MENU_BAR)) {
			fillInAllScores.setEnabled(team.isIncomplete());
			setJMenuBar(mbar);
			mbar.setVisible(true);
		} else {
			setJMenuBar(null);
			mbar.setVisible(false);
		}

		tbar.setVisible(ToolBarInfo.getShowToolBar() && Prefs.getBooleanProperty(PrefName.SCORE_TOOL_BAR));
		toggleMbarAction.setSelected(Prefs.getBooleanProperty(PrefName.SCORE_MENU_BAR));
		toggleTbarAction.setSelected(Prefs.getBooleanProperty(PrefName.SCORE_TOOL_BAR));
		toggleTbarAction.setEnabled(ToolBarInfo.getShowToolBar());

		toggleDeductionsAction.setEnabled(Prefs.getBooleanProperty(PrefName.SAFE_DEDUCTIONS));
		toggleDeductionsAction.setSelected(allowDeductions);

		setErrorMenuItem(errorP.hasMessages());
	}

	/**
	 * Gives the divider as a fraction of its maximum; for example, a divider at 300 with a maximum
	 * of 400 gives 0.75.
	 */
	private double getDividerLocation() {
		double d1 = mainP.getDividerLocation();
		double d2 = mainP.getMaximumDividerLocation();

		return d1 / d2;
	}

	public void setErrorMenuItem(boolean haveErrors) {
		toggleErrorsAction.setEnabled(haveErrors);
		clearErrorsAction.setEnabled(haveErrors);
	}

	/**
	 * Sizes the viewport to the whole table so pack makes room for every row and column, then
	 * refreshes the headers.
	 */
	private void fixDialog() {
		if (table != null) {
			table.setPreferredScrollableViewportSize(table.getPreferredSize());
		}
		setTeamHeaders();
	}

	public void resetMbar() {
		// The fill-in item is enabled only while calc reports no unsaved changes.
		fillInAllScores.setEnabled(!calc.isDirty());
	}

	class MyPopupMenu extends JPopupMenu {
		public MyPopupMenu() {
			super();
		}

		// enable the calculator/plugin items for the row under the point
		public void resetActions(Point p) {
			// p is still in the invoker's coordinates here, and rowAtPoint reads it as table
			// coordinates; a negative row disables both items.
			int row = table.rowAtPoint(p);

			boolean calcEnabled = false;
			boolean pluginEnabled = false;

			int entryMode = pd.getScoreEntryMode();

			if (row >= 0) {
				ScoreDescription sdesc = calc.getSDesc(row);
				// A row qualifies when its description allows the feature in the current entry
				// mode and the feature's preference is on, or when a cell already holds such data,
				// so existing results stay reachable with the feature off.
				calcEnabled = (sdesc.canCalculate(entryMode) && Prefs.getBooleanProperty(PrefName.CALCULATOR_ENABLED)) || isCalculatedRow(row);
				pluginEnabled = (sdesc.hasPlugin(entryMode) && Prefs.getBooleanProperty(PrefName.PLUGINS_ENABLED)) || isPluginRow(row);
			}

			calculatorAction.setEnabled(calcEnabled);
			pluginAction.setEnabled(pluginEnabled);

			// remember the row the popup was shown for
			calculatorRow = calcEnabled ? row : -1;
			// A value of -1 marks no eligible row, and launchCalculator and launchPlugin refuse to
			// run on it.
			pluginRow = pluginEnabled ? row : -1;
		}

		/**
		 * For example, with a screen width of 1280, a popup 200 wide and a screen x of 1150, the
		 * overflow is 70, so x is moved left by 70 before showing.
		 */
		public void show(Component c, int x, int y) {
			Point p = new Point(x, y);

			// shift the popup so it stays on the screen
			Dimension d = toolkit.getScreenSize();
			Dimension me = this.getPreferredSize();

			// Enablement is updated before the screen conversion and super.show, so the items
			// appear in their final state.
			resetActions(p);

			SwingUtilities.convertPointToScreen(p, c);

			if (p.x + me.width > d.width) {
				x -= (p.x + me.width) - d.width;
			}
			if (p.y + me.height > d.height) {
				y -= (p.y + me.height) - d.height;
			}

			super.show(c, x, y);
		}
	}

	private boolean isPluginRow(int row) {
		boolean found = false;
		int col;
		// Scans the columns and stops at the first cell with plugin data; every cell must be a
		// ScoreField or the cast fails.
		for (col = 0; col < table.getColumnCount(); col++) {
			ScoreField field = (ScoreField) table.getValueAt(row, col);

			if (field.hasPluginData()) {
				found = true;
				break;
			}
		}

		return found;
	}

	private boolean isCalculatedRow(int row) {
		boolean found = false;
		int col;
		// Works like isPluginRow, but stops at the first cell whose value is calculated.
		for (col = 0; col < table.getColumnCount(); col++) {
			ScoreField field = (ScoreField) table.getValueAt(row, col);

			if (field.isCalculated()) {
				found = true;
				break;
			}
		}

		return found;
	}

	private final void debug(String msg) {
		// Reports these diagnostics to the user as an info message box.
		Utils.showInfoMessage(msg);
	}

	public void launchCalculator() {
		// Relies on calculatorRow, which was set when the popup was last shown.
		int row = calculatorRow;

		if (calculatorRow < 0) {
			debug("launchCalculator() launched without a row");
			return;
		}

		ScoreDescription sdesc = calc.getSDesc(calculatorRow);
		if (!sdesc.canCalculate()) {
			debug("launchCalculator() launched for invalid row");
			return;
		}

		// find the first column that can be calculated
		ScoreField field = null;
		boolean found = false;
		int col;
		// Uses the first calculable column; after the break, col holds that column for the code
		// below.
		for (col = 0; col < table.getColumnCount(); col++) {
			field = (ScoreField) table.getValueAt(row, col);

			if (field.canCalculate()) {
				found = true;
				break;
			}
		}

		if (!found) {
			debug("launchCalculator() launched but not calculatable field");
			return;
		}

		// popup, if they don't validate properly, display again...
		do {
			// The calculator dialog is shown again until the table accepts the field's value for
			// this cell.
			CalcScoreDialog dialog = new CalcScoreDialog(sdesc, field);
			dialog.setVisible(true);

		} while (!table.doValidate(field, row, col));

		// Stores the field's tape in calc for this cell.
		calc.setTape(field.getTape(), row, col);

		// A calculated field moves the cursor on to the next modifiable cell; otherwise the cursor
		// stays on this cell.
		if (field.isCalculated()) {
			table.findNextModifiable(row, col);
		} else {
			table.setCurrentCell(row, col);
		}
	}

	public void launchPlugin() {
		int row = pluginRow;

		if (pluginRow < 0) {
			debug("launchPlugin() launched without a row");
			return;
		}

		ScoreDescription sdesc = calc.getSDesc(pluginRow);
		if (!sdesc.hasPlugin())
		{
			debug("launchPlugin() launched for invalid row: " + sdesc.getName());
			return;
		}

		ScoreField field = null;
		boolean found = false;
		int col;
		for (col = 0; col < table.getColumnCount(); col++) {
			field = (ScoreField) table.getValueAt(row, col);

			if (field.hasPlugin()) {
				found = true;
				break;
			}
		}

		if (!found) {
			debug("launchPlugin() launched but modifiable plugin field not found");
			return;
		}

		ScoreDetail detail;
		// Existing plugin data is edited in place; otherwise a new detail is created from the
		// description.
		if (field.hasPluginData()) {
			detail = field.getPluginData();
		} else {
			detail = sdesc.createPlugin();
		}

		DetailDialog dialog = new DetailDialog(detail, team);
		// The detail is stored in calc only when the dialog reports acceptance.
		if (dialog.showDialog(this, true))
		{
			calc.setPluginData(detail, row, col);
		}

		if (!field.hasPlugin()) {
			table.setCurrentCell(row, col);
		}
	}

}
