/*
 * Builds the menu bar and toolbar for one challenge-level team-list window, and carries out each
 * command the user picks from them. The constructor records the team list and its challenge level
 * (curr_pd), then resetMenu builds the File, Edit, Print, View, optional Mode and Window menus.
 * The command objects are instance fields, so they exist before the constructor body runs.
 * resetMenuItems syncs check marks and enabled states with curr_pd's lock flag, score entry mode
 * and Instant Challenge type. It runs when the bar is built, whenever any top menu opens, and
 * after a mode change. Print commands pass through shared gates (no teams, unresolved team issues,
 * a cross-check, printer or ASCII output) before a report sheet is built.
 */
package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;

import org.dalvibex.json.parser.ParseException;
import org.dalvibex.print.StdPageFormat;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.MenuAdapter;
import org.dalvibex.swing.ToolBarUtils;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.newprint.AppFeedbackSheet;
import org.talsalor.scoring.newprint.AppraiserAssignmentSheet;
import org.talsalor.scoring.newprint.ICCheckSheet;
import org.talsalor.scoring.newprint.RawScoreSheet;
import org.talsalor.scoring.newprint.ScoreSheet;
import org.talsalor.scoring.newprint.TCLogSheet;
import org.talsalor.scoring.newprint.TeamScoreSheet;
import org.talsalor.scoring.sync.ImportScoresFromDIHQDialog;
import org.talsalor.scoring.teamlist.STeamList;

/** CLMenu is the local menu bar that appears at the top of a challenge-level team-list window. */

public class CLMenu extends ScoringMenuBar {
/**
 * Holds the Print menu item made in resetMenu so resetMenuItems can enable or disable that one
 * item. It is null until resetMenu has run, and resetMenuItems dereferences it, so resetMenuItems
 * must not run first.
 */
JMenuItem printIcScores;   

/** CLMenu constructor.  The <I>teamlist</I> object is presented as a CL team-list object. */

	public CLMenu(STeamList teamlist) {
	// Stored before anything else because resetMenu and every command read teamlist and curr_pd
	// when they run.
	this.teamlist = teamlist;
	tournament = Tournament.getInstance();
	curr_pd = teamlist.getLocalProbDiv();
		// A team list with no local challenge level cannot back this menu, so construction stops
		// with an Error rather than failing later on a null curr_pd.
		if(curr_pd == null) throw new Error("CLMenu() must have CL TeamList as a parent");
	resetMenu();
	}

	/**
	 * One shared adapter goes on every top-level menu, so opening any of them refreshes item
	 * states before the user sees them.
	 */
	MenuAdapter menuAdapter = new MenuAdapter() {
		public void menuSelected(MenuEvent e) { resetMenuItems(); }
	};

	/**
	 * Clears the bar and rebuilds every menu from the current preference flags, so calling it
	 * again reflects changed preferences without duplicating menus. It ends with resetMenuItems,
	 * which depends on printIcScores having just been assigned.
	 */
	public void resetMenu() {
	JMenu m;

		removeAll();

		//-------- File Menu --------
		add(m = new JMenu("File"));
		m.setMnemonic('F');

		m.addMenuListener(menuAdapter);
		m.add(fileSaveAction.createJMenuItem());
		m.add(fileLockAction.createJCheckBoxMenuItem());
		// Sets the initial check mark from the challenge level's lock state; the listener below
		// keeps it in step when the lock changes without going through this menu item.
		fileLockAction.setSelected(teamlist.getLocalProbDiv().isPdLocked());
		curr_pd.addLockListener(new LockListener() {
			public void lockChanged(LockEvent event) {
				fileLockAction.setSelected(event.isLocked());	// Change when programmatically locked (not menu-action)
			}
		});
		m.add(fileBackupAction.createJMenuItem());
		m.add(fileCheckScoresAction.createJMenuItem());
		//------------
		if(Prefs.getBooleanProperty(PrefName.ADVANCED_MODE)) {
			m.addSeparator();
			m.add(mergeTCAction.createJMenuItem());
			m.add(mergeICAction.createJMenuItem());
		}
		m.add(setICAction.createJMenuItem());
		//------------
		m.addSeparator();
		m.add(fileCloseAction.createJMenuItem());
		//================

		//-------- Edit Menu --------
		add(m = new JMenu("Edit"));
		m.setMnemonic('E');

		m.addMenuListener(menuAdapter);
		m.add(editAddTeamAction.createJMenuItem());
		m.add(editModifyTeamAction.createJMenuItem());
		m.add(editDeleteTeamAction.createJMenuItem());
		//------------
		m.addSeparator();
		m.add(editQuickFindAction.createJMenuItem());
		//------------
		m.addSeparator();
		m.add(scoringOpenTCAction.createJMenuItem());
		m.add(scoringOpenICAction.createJMenuItem());
		//------------
		m.addSeparator();
		m.add(editTCAppraisersAction.createJMenuItem());
		m.add(editICAppraisersAction.createJMenuItem());
		// Clearing and bulk fill-in are destructive, so they are added only when the matching
		// preference allows them.
		if(Prefs.getBooleanProperty(PrefName.ALLOW_CLEARING_ALL_SCORES)) {
			m.addSeparator();
			m.add(editClearAllScoresAction.createJMenuItem());
		}
		if(Prefs.getBooleanProperty(PrefName.ALLOW_FILL_IN_ALL_SCORES)) {
			m.addSeparator();
			m.add(editFillInAllTCScoresAction.createJMenuItem());
			m.add(editFillInAllICScoresAction.createJMenuItem());
		}
		//================

		//-------- Print Menu --------
		add(m = new JMenu("Print"));
		m.setMnemonic('P');

		m.addMenuListener(menuAdapter);
		m.add(printFinalScoresAction.createJMenuItem());
		m.add(printEnteredScoresAction.createJMenuItem());
		m.add(printTCLogSheetsAction.createJMenuItem());
		m.add(printICLogSheetsAction.createJMenuItem());
		m.add(printICCheckSheetsAction.createJMenuItem());
		//------------
		m.addSeparator();
		m.add(printTCAppraiserAssignAction.createJMenuItem());
		m.add(printTCExistingAppraiserAssignAction.createJMenuItem());
		m.add(printICAppraiserAssignAction.createJMenuItem());
		m.add(printICExistingAppraiserAssignAction.createJMenuItem());
		//------------
		m.addSeparator();
		m.add(printTeamDetailScoresAction.createJMenuItem());
		m.add(printAppraiserDetailScoresAction.createJMenuItem());
		m.add(printScoreRoomDetailScoresAction.createJMenuItem());
		m.add(printAppraiserFeedbackAction.createJMenuItem());
		// The item is kept in printIcScores as well as added, because its enabled state depends on
		// the Instant Challenge type rather than on the score entry mode.
		m.add(printIcScores = printIcDetailScoresAction.createJMenuItem());
		//------------
		m.addSeparator();
		m.add(printPageSetupAction.createJMenuItem());
		//================



		//-------- View Menu --------
		add(m = new JMenu("View"));
		m.setMnemonic('V');

		m.addMenuListener(menuAdapter);
		// The check box starts from the team list's current filter visibility, since the filter
		// panel can be toggled outside this menu.
		JCheckBoxMenuItem ckItem = viewFiltersAction.createJCheckBoxMenuItem();
		ckItem.setSelected(teamlist.isFilterVisible());
		m.add(ckItem);
		m.add(viewAddFilterAction.createJMenuItem());
		//================

		//-------- Mode Menu --------
		if(Prefs.getBooleanProperty(PrefName.ALLOW_USE_SUMMARY_MODE)) {
			add(m = new JMenu("Mode"));
			m.setMnemonic('M');

			m.addMenuListener(menuAdapter);
			ButtonGroup bgroup = new ButtonGroup();
			JRadioButtonMenuItem ritem;

			m.add(ritem = setSummaryModeAction.createJRadioButtonMenuItem());
			bgroup.add(ritem);

			m.add(ritem = setDetailModeAction.createJRadioButtonMenuItem());
			bgroup.add(ritem);
		}
		//================

		//-------- Window Menu --------
		add(new WindowMenu(curr_pd, false));
		//================

	resetMenuItems();
	}

	/**
	 * Score entry mode 1 is Summary and 2 is Detail, as the two radio items show. Summary and
	 * Detail can be chosen only when the Instant Challenge is generic. The IC score-packet item is
	 * the reverse: it is enabled only for a non-generic Instant Challenge. For example, a generic
	 * problem in mode 1 gives: Summary checked, both modes enabled, IC packet disabled, and all
	 * appraiser items disabled.
	 */
	public void resetMenuItems() {
		fileLockAction.setSelected(curr_pd.isPdLocked());
		setSummaryModeAction.setSelected(curr_pd.getScoreEntryMode() == 1);
		setDetailModeAction.setSelected(curr_pd.getScoreEntryMode() == 2);
		viewFiltersAction.setSelected(teamlist.isFilterVisible());
		boolean generic = curr_pd.getInstantProblem().isGeneric();
		setSummaryModeAction.setEnabled(generic);
		setDetailModeAction.setEnabled(generic);
		printIcScores.setEnabled(!generic);
		
		// appraiser-related items are only usable in detail mode
		boolean detailMode = curr_pd.getScoreEntryMode() == 2;
		editTCAppraisersAction.setEnabled(detailMode);
		editICAppraisersAction.setEnabled(detailMode);
		printTCAppraiserAssignAction.setEnabled(detailMode);
		printTCExistingAppraiserAssignAction.setEnabled(detailMode);
		printICAppraiserAssignAction.setEnabled(detailMode);
		printICExistingAppraiserAssignAction.setEnabled(detailMode);
		printAppraiserDetailScoresAction.setEnabled(detailMode);
		printTeamDetailScoresAction.setEnabled(detailMode);
		printScoreRoomDetailScoresAction.setEnabled(detailMode);
		printAppraiserFeedbackAction.setEnabled(detailMode);
		setICAction.setEnabled(detailMode);
	}

	/**
	 * Driven by whether a team is selected: opening score entry, modifying and deleting all need a
	 * selected team, while adding a team does not.
	 */
	public void resetScoringMenu(boolean isSelected) {
		scoringOpenTCAction.setEnabled(isSelected);
		scoringOpenICAction.setEnabled(isSelected);
		editModifyTeamAction.setEnabled(isSelected);
		editDeleteTeamAction.setEnabled(isSelected);
	}

	/**
	 * Clears the toolbar before adding tools, so repeated calls rebuild it rather than append. The
	 * Final Scores tool is left out when whole-tournament reports are disabled, and the import
	 * tool appears only when its preference is set (default false).
	 */
	public void populateToolBar(JToolBar tbar) {
		tbar.removeAll();
		ToolBarUtils.addTool(tbar, fileSaveAction);
		tbar.addSeparator();
		if(!Prefs.getBooleanProperty(PrefName.DISABLE_WHOLE_TOURNAMENT_SCORE_REPORTS)) {
			ToolBarUtils.addTool(tbar, printFinalScoresAction);
			tbar.addSeparator();
		}
		ToolBarUtils.addTool(tbar, editAddTeamAction);
		ToolBarUtils.addTool(tbar, editModifyTeamAction);
		tbar.addSeparator();
		ToolBarUtils.addTool(tbar, editQuickFindAction);
		tbar.addSeparator();
		ToolBarUtils.addTool(tbar, editICAppraisersAction);
		ToolBarUtils.addTool(tbar, editTCAppraisersAction);
		tbar.addSeparator();
		if (Prefs.getBooleanProperty(PrefName.DMS_IMPORT_SCORES_ACTIVE, false)) {
			ToolBarUtils.addTool(tbar, scoringImportDMS);
			tbar.addSeparator();
		}
		ToolBarUtils.addTool(tbar, fileCloseAction);
	}

	//================== Menu Actions ====================


	private MenuAction fileSaveAction = new MenuAction(teamlist, "Save Tournament", "scoring/save.gif", "Save", "Save Tournament", KeyEvent.VK_S) {
		public void menuAction(ActionEvent e) {
			// Writes every challenge level through the static ProbDiv call, not just curr_pd, and
			// reports the boolean result in a dialog.
			if(ProbDiv.writeAllFiles())
				JOptionPane.showMessageDialog(teamlist, "Saved all team data", "Saved", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(teamlist, "Unexpected error saving team data", "Error saving!!!", JOptionPane.ERROR_MESSAGE);
		}
	};

	private MenuAction fileCloseAction = new MenuAction(teamlist, "Close window", "scoring/close.gif", "Close", "Close window", KeyEvent.VK_W) {
		public void menuAction(ActionEvent e) {
			// Saves this challenge level before hiding the window so closing never discards
			// entered data; focus then moves to the tournament console.
			curr_pd.writeFile();
			teamlist.setVisible(false);
			Utils.requestFocus(tournament);	// put focus on remaining console window
		}
	};

	private MenuAction fileLockAction = new MenuAction(teamlist, "Lock Challenge Level", "scoring/lock.png", "Lock", "Lock Challenge Level") {
		public void menuAction(ActionEvent e) {
			// By the time menuAction runs, the check box has already toggled, so isSelected gives
			// the new lock state to apply.
			curr_pd.setPdLocked(fileLockAction.isSelected());
		}
	};

	private MenuAction fileBackupAction = new MenuAction(teamlist, "Backup Tournament", KeyEvent.VK_B) {
		public void menuAction(ActionEvent e) {
			if(ProbDiv.writeBackup())
				Utils.showInfoMessage("Backup completed successfully");
			else
				Utils.showUserErrorMessage("At least one challenge level's backup\nfailed.  You may want to backup the tournament\ndatabase by hand.");
		}
	};

	private MenuAction fileCheckScoresAction = new MenuAction(teamlist, "Check Scores", "scoring/check.gif", "Check", "Check Scores") {
		public void menuAction(ActionEvent e) {
			StringBuffer buf = new StringBuffer();
			CrossCheckStatus status = new CrossCheckStatus();
			// doCrossCheck appends any differences to buf and records in status whether this
			// challenge level was missing from the check directory. An empty buffer with no skip
			// flag means the two copies match.
			curr_pd.doCrossCheck(buf, (Team)null, true, true, status);
			if(status.getUnenteredScoresSkipped())
				Utils.showInfoMessage("Could not find this Challenge Level in the check directory.\nCheck that the check directory is set correctly.");
			else if(buf.length() == 0) {
				StringBuffer msg = new StringBuffer("Scores are identical! (Phew!)");
				// When the cross-check is set to report only differences, an empty result does not
				// cover every field, so the message says so.
				if(CrossCheckStatus.crossCheckOnlyShowScoreDifferences())
					msg.append("\n(... but I wasn't showing you everything!)");
				Utils.showInfoMessage(msg.toString());
			} else
				Utils.showInfoMessage(buf.toString());
		}
	};

	private MenuAction mergeTCAction = new MenuAction(teamlist, "Merge TC Scores") {
		// Argument 1 merges Team Challenge scores and 2 merges Instant Challenge scores, matching
		// the item labels.
		public void menuAction(ActionEvent e) {		do_merge(1);	}
	};

	private MenuAction mergeICAction = new MenuAction(teamlist, "Merge IC Scores") {
		public void menuAction(ActionEvent e) {		do_merge(2);	}
	};

	private MenuAction setICAction = new MenuAction(teamlist, "Set Instant Challenge") {
		public void menuAction(ActionEvent e) {
		// Builds the warning only from what exists. With both scores and appraisers it reads "This
		// challenge level has existing scores and existing appraisers." followed by the loss
		// warning. With neither, no confirmation is asked.
		StringBuffer msg = new StringBuffer("This challenge level has");
		boolean scores = curr_pd.hasEnteredScore(false);
		boolean apprs = curr_pd.hasAppraiser(false);
			if(scores || apprs) {
				if(scores)	msg.append(" existing scores");
				if(scores && apprs)	msg.append(" and");
				if(apprs)	msg.append(" existing appraisers");
				msg.append(".\n If you change the Instant Challenge, they will be lost.\n\nDo you want to continue?");
				if(!Utils.showConfirmDialog(msg.toString())) return;
			}
			// Whatever IcChallengeDialog.show returns is set as the new Instant Challenge.
			curr_pd.setInstantProblem(IcChallengeDialog.show(curr_pd));
		}
	};

	private MenuAction editAddTeamAction = new MenuAction(teamlist, "Add New Team", "scoring/newteam.gif", "Add New Team", "Add New Team", KeyEvent.VK_N) {
		public void menuAction(ActionEvent e) {	teamlist.createTeam(teamlist, curr_pd);	}
	};


	private MenuAction editQuickFindAction = new MenuAction(teamlist, "Quick Find", "scoring/QuickFind.gif", "Quick Find", "Quick Find", KeyEvent.VK_F3) {
		public void menuAction(ActionEvent e) { QuickFind.showDialog(teamlist); }
	};


	private MenuAction editModifyTeamAction = new MenuAction(teamlist, "Modify Team", "scoring/editor.gif", "Modify Team", "Modify Team", KeyEvent.VK_M) {
		public void menuAction(ActionEvent e) {	teamlist.modifyTeam();	}
	};

	private MenuAction editDeleteTeamAction = new MenuAction(teamlist, "Delete Team", "scoring/delteam.gif", "Delete", "Delete Team") {
		public void menuAction(ActionEvent e) {	teamlist.deleteTeam();	}
	};


	private MenuAction scoringImportDMS = new MenuAction(teamlist, "Import Scores from DI Website", "scoring/importDMS.gif", "Import Scores", "Import Scores") {
		@Override
		public void menuAction(ActionEvent e) {
			// Exceptions from the import dialog are printed to the error stream only; the user
			// gets no dialog for them from this code.
			ImportScoresFromDIHQDialog isd = new ImportScoresFromDIHQDialog(curr_pd);
			try {
				isd.showDialog();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (RestClientHTTPException e1) {
				e1.printStackTrace();
			}
		}
	};
	private MenuAction scoringOpenTCAction = new MenuAction(teamlist, "Enter Team Challenge Scores", "scoring/TC.png", "TC Scores", "Enter Team Challenge Scores", KeyEvent.VK_T) {
		// true opens Team Challenge score entry and false opens Instant Challenge entry for the
		// selected team.
		public void menuAction(ActionEvent e) {	teamlist.doScores(true);	}
	};

	private MenuAction scoringOpenICAction = new MenuAction(teamlist, "Enter Instant Challenge Scores", "scoring/IC.png", "IC Scores", "Enter Instant Challenge Scores", KeyEvent.VK_I) {
		public void menuAction(ActionEvent e) {	teamlist.doScores(false);	}
	};

	private MenuAction editTCAppraisersAction = new MenuAction(teamlist, "Enter TC Appraisers", "scoring/tc-gavel.png", "TC Appraisers", "Enter Team Challenge Appraisers") {
		public void menuAction(ActionEvent e) {	editAppraisers(true);	}
	};

	private MenuAction editICAppraisersAction = new MenuAction(teamlist, "Enter IC Appraisers", "scoring/ic-gavel.png", "IC Appraisers", "Enter Instant Challenge Appraisers") {
		public void menuAction(ActionEvent e) {	editAppraisers(false);	}
	};

	private MenuAction editClearAllScoresAction = new MenuAction(teamlist, "Clear ALL Scores!") {
		// After scores are cleared or filled in, the static resync is called so the change reaches
		// the shared team-list database.
		public void menuAction(ActionEvent e) { curr_pd.clearAllScores(); STeamList.resyncDatabase();	}
	};
	
	private MenuAction editFillInAllTCScoresAction = new MenuAction(teamlist, "Fill In All TC Scores!") {
		// true fills in Team Challenge scores and false, in the next action, Instant Challenge
		// scores.
		public void menuAction(ActionEvent e) { curr_pd.fillInAllScores(true); STeamList.resyncDatabase();	}
	};
	
	private MenuAction editFillInAllICScoresAction = new MenuAction(teamlist, "Fill In All IC Scores!") {
		public void menuAction(ActionEvent e) { curr_pd.fillInAllScores(false); STeamList.resyncDatabase();	}
	};

	private MenuAction viewFiltersAction = new MenuAction(teamlist, "Filters", KeyEvent.VK_F) {
		public void menuAction(ActionEvent e) {	if(teamlist != null) teamlist.toggleFilterDisplay();	}
	};

	private MenuAction viewAddFilterAction = new MenuAction(teamlist, "Add Filter", "scoring/addfilter.png", "Add Filter", "Add new field filter") {
		public void menuAction(ActionEvent e) {	if(teamlist != null) teamlist.addFilter();	}
	};

	private MenuAction setSummaryModeAction = new MenuAction(teamlist, "Summary") {
		public void menuAction(ActionEvent e) {
			// The mode is switched first, through the same confirmation path as Detail, and the
			// deprecation notice is shown afterwards. If the user cancels the reset, the notice
			// still appears.
			setMode(1);
			Utils.showInfoMessage("Summary Mode is DEPRECATED.\n\n" +
					"The scoring program development team believes that few, if any,\n" +
					"tournaments are using Summary Mode scoring. Therefore, we are\n" +
					"considering removing Summary Mode from the program. It is possible\n" +
					"that for next year and beyond, only Detail Mode (entering all the\n" +
					"Appraisers' scores) will be available.\n\n" +
					"If you are using Summary Mode, we suggest that you try Detail Mode.\n" +
					"It has been shown to reduce score calculation errors significantly.\n" +
					"If you believe that Detail Mode is not suitable for your tournament\n" +
					"and you need Summary Mode to be continued, please send an email\n" +
					"message to feedback@scoring.example, describing your need.\n\n" +
					"If we don't hear from you, we'll assume that it is OK to remove\n" +
					"Summary Mode.");
		}
	};

	private MenuAction setDetailModeAction = new MenuAction(teamlist, "Detail") {
		public void menuAction(ActionEvent e) { setMode(2); }
	};

	/**
	 * Gates run in a fixed order, and any failing gate returns without printing: no teams, then an
	 * unfinished challenge level (curr_pd.score() returning true), then unresolved team issues,
	 * then the optional cross-check. The printer path ranks teams before building the ScoreSheet;
	 * the ASCII path does not call rank here. With isHa true the print job title becomes
	 * "HA_Copy_FinalScores"; otherwise it is "FinalScores".
	 */
	private void printFinalScoresCore(boolean isHa) {
		if(curr_pd.getNumTeams() == 0) {
			Utils.showInfoMessage("No teams are entered; can't print report.");
			return;
		}

		if(curr_pd.score()) {
			Utils.showWarningMessage(curr_pd.getName() + " is not yet finished. Can't print.");
			return;
		}

		if(checkIssues("Print Final Scores"))	return;

		// See if we need to do a cross-check
		String checkDir = Prefs.getStringProperty(PrefName.DATA_VER_DIRECTORY);
		// The cross-check runs only when a verification directory is configured; a null or empty
		// setting skips straight to printing.
		if(!(checkDir == null || "".equals(checkDir))) {
			StringBuffer buf = new StringBuffer();
			boolean checkOK = false;

			// Do a cross-check
			CrossCheckStatus status = new CrossCheckStatus();
			curr_pd.doCrossCheck(buf, (Team)null, true, true, status);
			// If the user accepts printing despite the missing check data, flow goes on. An empty
			// buffer then still counts as a passed check, so no second question is asked.
			if(status.getUnenteredScoresSkipped()) {
				if(!Utils.showConfirmDialog(teamlist, "Print anyway?", "The cross check directory doesn't contain this\n"
						+ "Challenge Level, so the scores couldn't be\n" + "cross-checked.\n\n"
						+ "Do you want to print the final scores anyway?"))
					return;
			}
			if(buf.length() == 0)
				checkOK = true;			// everything's fine
			else
				Utils.showWarningMessage(buf.toString());

			// A second chance to stop: mismatches were shown in a warning above, and printing goes
			// ahead only if the user confirms.
			if(!checkOK && !Utils.showConfirmDialog(teamlist, "Print anyway?",
					"The cross check just performed failed.\n" + "We strongly suggest you go back and fix\n"
							+ "the problem, but you may choose to go ahead\n" + "and print anyway.\n\n"
							+ "Do you wish to print the final scores anyway?"))
				return;
		}

		if(Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
			curr_pd.rank();
			ScoreSheet ss = new ScoreSheet(curr_pd, isHa);
			// The sheet may find no eligible teams, in which case nothing is sent to the printer
			// and a warning names the challenge level.
			if(ss.anyToPrint()) {
				StringBuffer title = new StringBuffer();
				if(isHa)
					title.append("HA_Copy_");
				title.append("FinalScores");
				ss.startPrint(title.toString());
			} else
				Utils.showWarningMessage("No teams were eligible to print for " + curr_pd.getName());
		} else {
			(new AsciiScoreSheet(curr_pd)).generate();
		}
	}

	private MenuAction printFinalScoresAction = new MenuAction(teamlist, "Final Scores", "scoring/final.gif", "Final Scores", "Print Final Scores") {
		public void menuAction(ActionEvent e) {	printFinalScoresCore(false);	}
	};

	private MenuAction printEnteredScoresAction = new MenuAction(teamlist, "Entered Scores", KeyEvent.VK_E) {
		public void menuAction(ActionEvent e) {
			if(curr_pd.getNumTeams() == 0) {
				Utils.showInfoMessage("No teams are entered; can't print report.");
				return;
			}

			// Unlike Final Scores, entered scores can be printed before the challenge level is
			// finished, and no cross-check is made.
			if(checkIssues("Print Entered Scores"))	return;

			if(Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
				new RawScoreSheet(curr_pd).startPrint("RawScoresSheet");
			} else {
				(new AsciiRawScoreSheet(curr_pd)).generate();
			}
		}
	};

	private MenuAction printTCLogSheetsAction = new MenuAction(teamlist, "TC Log Sheets") {
		public void menuAction(ActionEvent e) {
			if(curr_pd.getNumTeams() == 0) {
				Utils.showInfoMessage("No teams are entered; can't print report.");
				return;
			}
			
			// Log sheets exist only as printed reports; the second TCLogSheet argument is false
			// here for TC and true in the IC action below.
			if(Prefs.getBooleanProperty(PrefName.USE_PRINTER))
				new TCLogSheet(curr_pd, false).startPrint("TCLogSheets");
			else
				Utils.showWarningMessage(teamlist, "NO ASCII IMPLEMENTATION OF THIS REPORT!");
		}
	};

	private MenuAction printICLogSheetsAction = new MenuAction(teamlist, "IC Log Sheets") {
		public void menuAction(ActionEvent e) {
			if(curr_pd.getNumTeams() == 0) {
				Utils.showInfoMessage("No teams are entered; can't print report.");
				return;
			}
			
			if(Prefs.getBooleanProperty(PrefName.USE_PRINTER))
				new TCLogSheet(curr_pd, true).startPrint("ICLogSheet");
			else
				Utils.showWarningMessage(teamlist, "NO ASCII IMPLEMENTATION OF THIS REPORT!");
		}
	};

	private MenuAction printICCheckSheetsAction = new MenuAction(teamlist, "IC Check Sheets") {
		public void menuAction(ActionEvent e) {
			if(curr_pd.getNumTeams() == 0) {
				Utils.showInfoMessage("No teams are entered; can't print report.");
				return;
			}
			
			// This sheet is started without checking the printer preference, unlike the other
			// reports in this menu.
			new ICCheckSheet(curr_pd).startPrint("ICCheckSheet");
		}
	};

	private MenuAction printTCAppraiserAssignAction = new MenuAction(teamlist, "TC Appraiser Assignment Sheet") {
		public void menuAction(ActionEvent e) {
		boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);

			// Detail mode (2) is checked before the printer preference, so in summary mode the
			// user sees the mode message even when printing is off.
			if(curr_pd.getScoreEntryMode() != 2) {
				Utils.showUserErrorMessage("Appraiser assignment requires \"Detail\" mode.");
				return;
			}

			if(!usePrinter) {
				Utils.showUserErrorMessage("This report is not available in ASCII format");
				return;
			}
			// to print blank Forms
			new AppraiserAssignmentSheet(curr_pd, true, false).startPrint("AppraiserAssignmentForm");
		}
	};

	private MenuAction printICAppraiserAssignAction = new MenuAction(teamlist, "IC Appraiser Assignment Sheet") {
		public void menuAction(ActionEvent e) {
		boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);

			if(curr_pd.getScoreEntryMode() != 2) {
				Utils.showUserErrorMessage("Appraiser assignment requires \"Detail\" mode.");
				return;
			}
			
			if (!usePrinter) {
				Utils.showUserErrorMessage("This report is not available in ASCII format");
				return;
			}
			// to print blank Forms
			new AppraiserAssignmentSheet(curr_pd, false, false).startPrint("AppraiserAssignmentForm");
		}
	};

	private MenuAction printICExistingAppraiserAssignAction = new MenuAction(teamlist, "Existing IC Appraisers") {
		public void menuAction(ActionEvent e) {
		boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);

			if(curr_pd.getScoreEntryMode() != 2) {
				Utils.showUserErrorMessage("Appraiser assignment requires \"Detail\" mode.");
				return;
			}
			
			// Existing IC appraisers must be present (a null or empty array stops here) before the
			// printer check, so an empty list is reported first.
			Appraiser[] apprs = curr_pd.getAppraisers(false);
			if (apprs == null || apprs.length == 0) {
				Utils.showUserErrorMessage("There are no IC appraisers for this challenge level.");
				return;
			}

			if(!usePrinter) {
				Utils.showUserErrorMessage("This report is not available in ASCII format");
				return;
			}
			new AppraiserAssignmentSheet(curr_pd, false, true).startPrint("ExistingAppraisers");
		}
	};

	private MenuAction printTCExistingAppraiserAssignAction = new MenuAction(teamlist, "Existing TC Appraisers") {
		public void menuAction(ActionEvent e) {
		boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);

			if(curr_pd.getScoreEntryMode() != 2) {
				Utils.showUserErrorMessage("Appraiser assignment requires \"Detail\" mode.");
				return;
			}
			
			// Same order as the IC version, but with true to fetch Team Challenge appraisers.
			Appraiser[] apprs = curr_pd.getAppraisers(true);
			if (apprs == null || apprs.length == 0) {
				Utils.showUserErrorMessage("There are no TC appraisers for this challenge level.");
				return;
			}

			if(!usePrinter) {
				Utils.showUserErrorMessage("This report is not available in ASCII format");
				return;
			}
			new AppraiserAssignmentSheet(curr_pd, true, true).startPrint("TcExistingAppraisers");
		}
	};

	/**
	 * Static so other callers can reuse the same checks with any team. A null team, printing
	 * disabled, or an IC report for a generic Instant Challenge each end with a message and no
	 * sheet. The flags pick the copy type: the four menu actions here pass team copy (TC),
	 * score-room copy (IC), appraiser copy (TC) and score-room copy (TC).
	 */
	public static void doPrintDetailScoresAction(Team team, boolean isTC, boolean appraiserCopy, boolean teamCopy, boolean scoreRoomCopy, boolean selfStart) {
		if(team == null) {
			Utils.showWarningMessage("You must select a team to print this report.");
			return;
		}

		if(!Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
			Utils.showInfoMessage("This report is only available in printed form.");
			return;
		}

		if(!isTC && team.getProblem().isGeneric()) {
			Utils.showInfoMessage("This report is not available for the generic Instant Challenge.");
			return;
		}

		// Creating the TeamScoreSheet is the whole step; the last argument passed here is always
		// true from this file's callers.
		new TeamScoreSheet(team, isTC, appraiserCopy, teamCopy, scoreRoomCopy, selfStart);
	}

	private MenuAction printTeamDetailScoresAction = new MenuAction(teamlist, "Team's Detail Scores") {
		public void menuAction(ActionEvent e) {
			doPrintDetailScoresAction(teamlist.getSelectedTeam(), true, false, true, false, true);
		}
	};
	
	private MenuAction printIcDetailScoresAction = new MenuAction(teamlist, "IC Scores for Score Packet") {
		public void menuAction(ActionEvent e) {
			doPrintDetailScoresAction(teamlist.getSelectedTeam(), false, false, false, true, true);
		}
	};
	

	private MenuAction printAppraiserDetailScoresAction = new MenuAction(teamlist, "Appraisers' Detail Scores") {
		public void menuAction(ActionEvent e) {
			doPrintDetailScoresAction(teamlist.getSelectedTeam(), true, true, false, false, true);
		}
	};

	private MenuAction printScoreRoomDetailScoresAction = new MenuAction(teamlist, "Score Room Detail Scores") {
		public void menuAction(ActionEvent e) {
			doPrintDetailScoresAction(teamlist.getSelectedTeam(), true, false, false, true, true);
		}
	};

	/**
	 * Feedback is printed only when the team has reasons (hasReason(true)) or comments; with
	 * neither there is nothing to put on the sheet.
	 */
	public static void doPrintAppraiserFeedback(Team team) {
		if(team == null) {
			Utils.showWarningMessage("You must select a team to print this report.");
			return;
		}

		if(!Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
			Utils.showInfoMessage("This report is only available in printed form.");
			return;
		}

		if(!team.hasReason(true) && !team.hasComments()) {
			Utils.showInfoMessage("No appraiser feedback to print!\n" + "   Sorry...");
			return;
		}

		new AppFeedbackSheet(team, null, true);
	}

	private MenuAction printAppraiserFeedbackAction = new MenuAction(teamlist, "Appraiser Feedback") {
		public void menuAction(ActionEvent e) { doPrintAppraiserFeedback(teamlist.getSelectedTeam()); }
	};

	private MenuAction printPageSetupAction = new MenuAction(teamlist, "Page Setup") {
		public void menuAction(ActionEvent e) {
			StdPageFormat.getInstance().showPageSetupDialog(null);
			// Preferences are stored right after the page-setup dialog closes.
			Prefs.store();
		}
	};

	//=============================================================
	private void do_merge(int which) {
		// Only success is reported here; on a false result this method shows nothing.
		if(curr_pd.mergeSelectiveCatch(which))
			Utils.showInfoMessage("Merge completed Successfully.");
	}

	private void editAppraisers(boolean isTC) {
	    // Appraisers need detail mode. If the user agrees, mode 2 is set directly, without the
	    // confirmation, appraiser update, save and menu refresh that setMode performs.
	    if(curr_pd.getScoreEntryMode() != 2) {
			if(!Utils.showConfirmDialog(teamlist, "Must be doing DETAIL Scoring", "Appraiser scoring is only available if the tournament\n"
					+ "is processed in DETAIL mode.\n\n" + "Do you wish to switch to DETAIL score entry mode?"))
				return;
			curr_pd.setScoreEntryMode(2);
		}
		
		// Scores entered without appraisers would be lost once appraisers are chosen, so the user
		// must confirm. If appraisers already exist, no question is asked.
		if(curr_pd.hasEnteredScore(isTC) && !curr_pd.hasAppraiser(isTC)) {
			if(!Utils.showConfirmDialog(teamlist, "Existing scores", "There are currently " + (isTC ? "Team" : "Instant")
					+ " Challenge scores entered.\n" + "If you continue, you will lose those scores.\n\n" + "Do you wish to continue?"))
				return;
		}

		new AppraiserSelect(teamlist, curr_pd, isTC);
		// The lock warning comes after the appraiser window is created, so it also covers a
		// challenge level that is locked.
		curr_pd.warnLocked();
	}

	private void setMode(int mode) {
		// Changing mode drops existing scores, so confirmation is needed only when some are
		// entered. With no scores, the switch happens silently.
		if(curr_pd.hasEnteredScore()) {
			if(!Utils.showConfirmDialog("Please confirm that you wish to reset\n" + "the score entry mode.\n\n"
					+ "Doing so will remove any existing scores\n" + "already entered for this challenge-level."))
				return;
		}

		// Order matters: appraisers are updated for the new mode, the lock warning is shown, the
		// file is saved, and only then are menu check marks and enabled states refreshed to match
		// the mode.
		curr_pd.setScoreEntryMode(mode);
		curr_pd.updateAppraisers();
		curr_pd.warnLocked();
		curr_pd.writeFile();
		resetMenuItems();
	}

	/**
	 * Returns true when the caller should abort. That happens only when some team has an
	 * outstanding issue and the user declines; with no issues it returns false without asking.
	 */
	private boolean checkIssues(String title) {
		if(!curr_pd.teamsWithIssue())
			return false;
		return !Utils.showConfirmDialog(teamlist, title, "There is at least one team with\n" + "an outstanding issue pending.\n\n"
				+ "Do you wish to continue anyway?");
	}
}
// end of CLMenu.java
