/*
 * Builds and maintains the menu bar and toolbar for one of two window kinds, the tournament
 * summary window or a team-list window, chosen by the type of frame handed to the constructor. The
 * constructor first creates every MenuAction in setupMenuActions, then resetMenu places them into
 * File, Scoring, Print, View, Window and Help menus; some items appear only for one window kind,
 * for non-Mac platforms or when a preference allows them. Enabled, selected and lock states are
 * refreshed later by resetMenuItems, enableIfNotEmpty, resetLockMenuItem and menu-open listeners
 * without rebuilding the bar. Actions hand their work to the tournament, the team list, static
 * ProbDiv methods or report classes; report actions choose a printer or ASCII path from the
 * USE_PRINTER preference, and whole-tournament reports first require every challenge level to be
 * complete and the tournament's issue check to pass.
 */
package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;

import org.dalvibex.json.parser.ParseException;
import org.dalvibex.print.MultipleReport;
import org.dalvibex.print.StdPageFormat;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Dialog;
import org.dalvibex.swing.GUIConsole;
import org.dalvibex.swing.MenuAdapter;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.ToolBarUtils;
import org.dalvibex.swing.TriState;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.OSXSupport;
import org.talsalor.scoring.newprint.AppraiserAssignmentSheet;
import org.talsalor.scoring.newprint.FinishTimes;
import org.talsalor.scoring.newprint.IssueReport;
import org.talsalor.scoring.newprint.LogSheet;
import org.talsalor.scoring.newprint.MeetSumWScores;
import org.talsalor.scoring.newprint.MultipleCheckSheets;
import org.talsalor.scoring.newprint.ScoreSheet;
import org.talsalor.scoring.sync.ImportScoresFromDIHQDialog;
import org.talsalor.scoring.sync.MergeGUI;
import org.talsalor.scoring.syncapp.ApprResults;
import org.talsalor.scoring.syncapp.ScoringModes;
import org.talsalor.scoring.teamlist.PrefsFind;
import org.talsalor.scoring.teamlist.STeamList;

/**
 * Menu bar shared by the tournament window and team-list windows; the inherited tournament and
 * teamlist fields are set by the constructor and read by nearly every action body.
 */
public class MainMenu extends ScoringMenuBar {
	private static final long serialVersionUID = 1L;

	/**
	 * True when the owning frame is the Tournament itself; then teamlist is null, so every use of
	 * teamlist must be guarded by this flag or a null check.
	 */
	boolean isTournamentWindow;

	JMenu windowMenu;

	/**
	 * Owning frame, used as the parent for actions and dialogs and hidden by the Close Window
	 * action.
	 */
	JFrame frame;

	Map<JRadioButtonMenuItem, Integer> numDaysHash = new HashMap<JRadioButtonMenuItem, Integer>();

	/**
	 * Evaluated once at class load; exitString and exitCode below follow it, so the exit item
	 * reads "Quit" with Q on macOS and "Exit" with X elsewhere.
	 */
	static boolean isOSX = OSXSupport.isMacOSX();
	static String exitString = (isOSX ? "Quit" : "Exit");
	static int exitCode = (isOSX ? KeyEvent.VK_Q : KeyEvent.VK_X);
	
	/**
	 * @param fParent
	 *            The frame that called this constructor
	 */
	public MainMenu(JFrame fParent) {
		super();
		// The frame's runtime type fixes the window role: a team list gets the singleton
		// Tournament, a Tournament uses itself and has no team list, and any other frame is
		// rejected with a RuntimeException before any menu is built.
		if (fParent instanceof STeamList) {
			this.isTournamentWindow = false;
			this.tournament = Tournament.getInstance();
			this.teamlist = (STeamList) fParent;
		} else if (fParent instanceof Tournament) {
			this.isTournamentWindow = true;
			this.tournament = (Tournament) fParent;
			this.teamlist = null;
		} else {
			throw new RuntimeException("MainMenu must be created by Tournament or STeamList");
		}
		numDaysHash.clear();

		this.frame = fParent;
		// Actions must exist before resetMenu runs, because resetMenu calls createJMenuItem on
		// each action field and those fields are null until setupMenuActions assigns them.
		setupMenuActions();
		resetMenu();
	}

	/**
	 * Lists one entry per line under a fixed header; a null array shows "(none)", while an empty
	 * array shows only the header.
	 */
	protected void showCLMessage(CLInfo[] info) {
		StringBuffer msg = new StringBuffer("Selected Challenge/Levels:\n\n");
		if (info == null) {
			msg.append("(none)\n");
		} else {
			for (int i = 0; i < info.length; i++) {
				msg.append(info[i].toString());
				msg.append('\n');
			}
		}
		Utils.showInfoMessage(msg.toString());
	}

	protected void showCLMessage(CLInfo info) {
		Utils.showInfoMessage("Selected Challenge/Level: " + info);
	}

	/** Rebuilds the whole menu bar; used by the constructor. */
	@Override
	public void resetMenu() {
		// Clears every existing menu first so that calling this again rebuilds the bar from
		// scratch instead of appending duplicate menus.
		removeAll();
		numDaysHash.clear();

		// File Menu
		JMenu m = new ScoringMenu(this, "File");
		m.setMnemonic(KeyEvent.VK_F);
		add(m);
		m.add(fileSaveAction.createJMenuItem());
		m.addSeparator();
		m.add(fileTournamentWizardAction.createJMenuItem());
		m.addSeparator();
		m.add(fileOpenAction.createJMenuItem());
		m.add(fileBackupAction.createJMenuItem());
		// On macOS the Preferences item is left off the File menu; the Exit item below is skipped
		// the same way.
		if (!isOSX) {
			m.add(filePreferencesAction.createJMenuItem());
		}
		m.add(fileMergeAction.createJMenuItem());
		m.add(fileCheckScoresAction.createJMenuItem());
		// Preference-gated items are decided only at build time, so changing these preferences
		// takes effect on the next resetMenu call, not through resetMenuItems.
		if (Prefs.getBooleanProperty(PrefName.ALLOW_USE_SUMMARY_MODE)) {
			m.add(setEntryModeAction.createJMenuItem());
		}
		m.addSeparator();
		m.add(fileExportAction.createJMenuItem());
		m.add(fileHTMLAction.createJMenuItem());
		m.add(DIHQSendTournamentResultsAction.createJMenuItem());
		m.add(fileCertifiedWinnersAction.createJMenuItem());
		m.add(fileAnnouncementCsvAction.createJMenuItem());
		m.add(fileAppraiserCsvAction.createJMenuItem());
		if (Master.isGlobals()) {
			m.add(fileExportToEmsAction.createJMenuItem());
		}
		// Close Window is offered only in team-list windows; the tournament window has no close
		// item here.
		if (!isTournamentWindow) {
			m.addSeparator();
			m.add(fileCloseAction.createJMenuItem());
		}
		m.addSeparator();
		m.add(fileImportTeamsFromTournamentAction.createJMenuItem());
		m.add(fileImportAppraisersAction.createJMenuItem());
		m.add(fileImportAppraisersFromCSVAction.createJMenuItem());

		// The second argument makes this item default to shown when the preference has never been
		// set, unlike the other preference checks here.
		if (Prefs.getBooleanProperty(PrefName.DMS_IMPORT_APPRAISERS_ACTIVE, true)) {
			m.add(fileImportAppraisersFromDIHQAction.createJMenuItem());
		}

		if (Prefs.getBooleanProperty(PrefName.ALLOW_CLEARING_ALL_SCORES)) {
			m.add(fileClearAllScoresAction.createJMenuItem());
		}
		if (Prefs.getBooleanProperty(PrefName.ALLOW_FILL_IN_ALL_SCORES)) {
			m.add(fileFillInAllTCScoresAction.createJMenuItem());
			m.add(fileFillInAllICScoresAction.createJMenuItem());
		}
		m.addSeparator();
		// The lock item is a tri-state checkbox so it can show all, some or no challenge levels
		// locked; its state is set by resetLockMenuItem.
		m.add(fileLockAction.createTriStateMenuItem());
		// Registers a global listener so any lock change, wherever it comes from, re-evaluates the
		// tri-state of the lock item; a new listener is registered on every rebuild.
		ProbDiv.addGlobalLockListener(new LockListener() {
			@Override
			public void lockChanged(LockEvent evt) {
				resetLockMenuItem();
			}
		});
		if (!isOSX) {
            m.addSeparator();
			m.add(fileExitAction.createJMenuItem());
		}

		// Scoring Menu
		m = new ScoringMenu(this, "Scoring");
		m.setMnemonic(KeyEvent.VK_S);
		// The listener reads the selected team, so it is attached only in a team-list window where
		// teamlist is non-null; each time the menu opens, the per-team items are enabled only if a
		// team is selected.
		if ( !isTournamentWindow ) {
			m.addMenuListener(new MenuAdapter() {
				public void menuSelected(MenuEvent e) {
					resetScoringMenu(teamlist.getSelectedTeam() != null);
				}
			});
		}
		add(m);
		// The tournament window opens whole challenge levels sorted by TC or IC time, while a
		// team-list window enters scores and edits for the selected team.
		if (isTournamentWindow) {
			m.add(scoringOpenTCActionT.createJMenuItem());
			m.add(scoringOpenICActionT.createJMenuItem());
		} else { // team list window
			m.add(scoringOpenTCActionS.createJMenuItem());
			m.add(scoringOpenICActionS.createJMenuItem());
			m.addSeparator();

			m.add(scoringModifyTeam.createJMenuItem());
			m.add(scoringDeleteTeam.createJMenuItem());
			m.add(scoringCreateTeam.createJMenuItem());
		}
		
		m = new ScoringMenu(this, "Print");
		m.setMnemonic(KeyEvent.VK_P);
		// When the Print menu opens, the IC detail-score item is enabled only if a team is
		// selected and its level's instant problem is not generic; for example, with no selection
		// the item stays disabled.
		if ( !isTournamentWindow ) {
			m.addMenuListener(new MenuAdapter() {
				public void menuSelected(MenuEvent e) {
					Team t = teamlist.getSelectedTeam();
					resetPrintMenu(t != null && !t.getProbDiv().getInstantProblem().isGeneric());
				}
			});
		}
		add(m);
		m.add(printInstCheckAction.createJMenuItem());
		m.add(printLogSheetsAction.createJMenuItem());
		m.add(printAppraiserAssignmentsAction.createJMenuItem());
		m.addSeparator();
		m.add(printFinishTimesAction.createJMenuItem());
		m.addSeparator();
		m.add(printFinalScoresAction.createJMenuItem());
		// The check box starts from the ONLY_PRINT_N preference, and toggling it writes the new
		// state back through printOnlyNAction.
		m.add(printOnlyNAction.createJCheckBoxMenuItem());
		printOnlyNAction.setSelected(Prefs.getBooleanProperty(PrefName.ONLY_PRINT_N));
		m.add(printMeetSummaryAction.createJMenuItem());
		m.add(printMeetSummaryWithScoresAction.createJMenuItem());
		m.add(printMeetSummaryWithScoresRtfAction.createJMenuItem());
		m.add(printSectionWinnersAction.createJMenuItem());
		m.addSeparator();
		m.add(printUnresolvedIssuesAction.createJMenuItem());
		m.add(printAllIssuesAction.createJMenuItem());
		// Per-team detail reports need a selected team, so they are added only to team-list
		// windows.
		if ( !isTournamentWindow ) {
			m.addSeparator();
			m.add(printAppraiserFeedbackAction.createJMenuItem());
			m.add(printAppraiserDetailScoresAction.createJMenuItem());
			m.add(printScoreRoomDetailScoresAction.createJMenuItem());
			m.add(printTeamDetailScoresAction.createJMenuItem());
			m.add(printIcDetailScoresAction.createJMenuItem());
		}
		m.addSeparator();
		m.add(printPageSetupAction.createJMenuItem());

		m = new ScoringMenu(this, "View");
		m.setMnemonic(KeyEvent.VK_V);
		add(m);
		// The Filters check box mirrors whether the team list currently shows its filters;
		// resetMenuItems keeps it in step afterwards.
		if ( !isTournamentWindow ) {
			JCheckBoxMenuItem ckItem = viewFiltersAction.createJCheckBoxMenuItem();
			ckItem.setSelected( teamlist.isFilterVisible() );
			m.add( ckItem );
			m.add( viewSTeamListOptionsAction.createJMenuItem() );
			m.add( viewSortAction.createJMenuItem() );
			m.add(viewAddFilterAction.createJMenuItem());
			m.add(viewClearSearchAction.createJMenuItem());
			m.addSeparator();
		}
		m.add(viewTournamentInfoAction.createJMenuItem());
		m.addSeparator();
		m.add(viewQuickFindAction.createJMenuItem());
		m.addSeparator();
		m.add(viewAdvancementAction.createJMenuItem());
		m.addSeparator();
		new ButtonGroup();
		m.add(viewConsoleAction.createJMenuItem());

		// Window menu is created per rebuild and told which window kind owns it.
		add(new WindowMenu(null,isTournamentWindow));

		m = new JMenu("Help");
		m.setMnemonic(KeyEvent.VK_H);
		add(m);
		m.add(helpAboutAction.createJMenuItem());
		m.addSeparator();
		m.add(helpContentsAction.createJMenuItem());
		m.add(helpDeductionsAction.createJMenuItem());
		m.add(helpLicenseAction.createJMenuItem());

		// States are set after all items exist so the freshly built menus start with the current
		// enabled and lock states.
		resetMenuItems();
	}

	/**
	 * Refreshes the enabled and selected states of menu items without
	 * rebuilding the whole menu bar
	 */
	@Override
	public void resetMenuItems() {
          // When this preference is true, whole-tournament score reports are disabled regardless
          // of tournament contents.
          boolean disableWhole = Prefs.getBooleanProperty(PrefName.DISABLE_WHOLE_TOURNAMENT_SCORE_REPORTS);
          printOnlyNAction.setEnabled(disableWhole);

          // enableIfNotEmpty enables or disables the data-dependent actions; the five reports
          // below are set again afterwards so their final state combines both the preference and
          // emptiness, e.g. a non-empty tournament with the preference on leaves Final Scores
          // disabled.
          enableIfNotEmpty(tournament.isEmpty());
          boolean allowWhole = !disableWhole && !tournament.isEmpty();
          printFinalScoresAction.setEnabled(allowWhole);
          printMeetSummaryAction.setEnabled(allowWhole);
          printMeetSummaryWithScoresAction.setEnabled(allowWhole);
          printMeetSummaryWithScoresRtfAction.setEnabled(allowWhole);
          printSectionWinnersAction.setEnabled(allowWhole);
          // Only a team-list window has filters to mirror.
          if (teamlist != null) {
            viewFiltersAction.setSelected(teamlist.isFilterVisible());
          }
          printPageSetupAction.setEnabled(true);
          // Lock state is refreshed last so the tri-state reflects the current challenge levels
          // even when nothing else changed.
          resetLockMenuItem();
        }

	/**
	 * Each action field below stays null until setupMenuActions assigns it; public ones are
	 * reachable from outside this menu bar, private ones are used only by the menus and toolbar
	 * built here.
	 */
	public MenuAction fileOpenAction = null;

	private MenuAction fileBackupAction = null;

	public MenuAction filePreferencesAction = null;

	private MenuAction fileMergeAction = null;

	private MenuAction fileCheckScoresAction = null;

	public MenuAction fileSaveAction = null;

	private MenuAction fileLockAction = null;

	private MenuAction fileTournamentWizardAction = null;

	private MenuAction fileExportAction = null;

	private MenuAction fileHTMLAction = null;

	private MenuAction DIHQSendTournamentResultsAction = null;

	private MenuAction fileCertifiedWinnersAction = null;

	private MenuAction fileAnnouncementCsvAction = null;

	private MenuAction fileAppraiserCsvAction = null;

	private MenuAction fileExportToEmsAction = null;

	private MenuAction fileImportTeamsFromTournamentAction = null;

	private MenuAction fileImportAppraisersAction = null;

	private MenuAction fileImportAppraisersFromCSVAction = null;

	private MenuAction fileImportAppraisersFromDIHQAction = null;

	public MenuAction fileExitAction = null;

	private MenuAction fileCloseAction = null;

	private MenuAction fileClearAllScoresAction = null;

	private MenuAction fileFillInAllTCScoresAction = null;

	private MenuAction fileFillInAllICScoresAction = null;

	public MenuAction scoringImportDMS = null;

	private MenuAction scoringOpenTCActionT = null;

	private MenuAction scoringOpenICActionT = null;

	private MenuAction scoringOpenTCActionS = null;

	private MenuAction scoringOpenICActionS = null;

	private MenuAction scoringModifyTeam = null;

	private MenuAction scoringDeleteTeam = null;

	private MenuAction scoringCreateTeam = null;

	private MenuAction printInstCheckAction = null;

	private MenuAction printLogSheetsAction = null;

	private MenuAction printAppraiserAssignmentsAction = null;

	private MenuAction printFinishTimesAction = null;

	private MenuAction printFinalScoresAction = null;

	private MenuAction printOnlyNAction = null;

	private MenuAction printMeetSummaryAction = null;

	private MenuAction printMeetSummaryWithScoresAction = null;

	private MenuAction printMeetSummaryWithScoresRtfAction = null;

	private MenuAction printSectionWinnersAction = null;

	private MenuAction printUnresolvedIssuesAction = null;

	private MenuAction printAllIssuesAction = null;

	private MenuAction printAppraiserFeedbackAction = null;

	private MenuAction printTeamDetailScoresAction = null;

	private MenuAction printAppraiserDetailScoresAction = null;

	private MenuAction printIcDetailScoresAction = null;

	private MenuAction printScoreRoomDetailScoresAction = null;

	private MenuAction printPageSetupAction = null;

	public MenuAction viewAllTeamsAction = null;

	public MenuAction viewQuickFindAction = null;

	public MenuAction viewAdvancementAction = null;

	private MenuAction viewSTeamListOptionsAction = null;

	public MenuAction viewTournamentAction = null;

	private MenuAction viewSortAction = null;

	private MenuAction viewFiltersAction = null;

	private MenuAction viewAddFilterAction = null;

	private MenuAction viewClearSearchAction = null;

	public MenuAction viewTournamentInfoAction = null;

	private MenuAction viewConsoleAction = null;

	private MenuAction setEntryModeAction = null;

	public MenuAction helpAboutAction = null;

	public MenuAction helpContentsAction = null;

	private MenuAction helpDeductionsAction = null;

	private MenuAction helpLicenseAction = null;

	/**
	 * Scans every challenge level and collects the names of those with anything incomplete; if any
	 * are found it shows one message naming all of them and returns false. With no challenge
	 * levels at all it returns true without a message.
	 */
	private boolean allChallengeLevelsComplete() {
		boolean complete = true;
		StringBuffer msg = new StringBuffer("The report cannot be created because the following\n"
				+ "challenge level(s) are not complete:");
		ProbDiv[] pds = ProbDiv.getAllProbDivs();
		for (ProbDiv pd : pds) {
			if (pd.isAnyIncomplete()) {
				complete = false;
				msg.append("\n  ");
				msg.append(pd.getName());
			}
		}
		if (!complete) {
			Utils.showInfoMessage(msg.toString());
		}
		return complete;
	}

	/**
	 * used by: Constructor
	 */
	private void setupMenuActions() {
		// FILE ACTIONS
		fileOpenAction = new MenuAction(frame, "Open Tournament", "scoring/open.gif", "Open", "Open Tournament",
				KeyEvent.VK_O) {
			public void menuAction(ActionEvent e) {
				tournament.openTournament(false);
			}
		};
		// ProbDiv.writeBackup reports a single success flag, so a failure message cannot say which
		// level failed and suggests a manual backup.
		fileBackupAction = new MenuAction(frame, "Backup Tournament", KeyEvent.VK_B) {
			public void menuAction(ActionEvent e) {
				if (ProbDiv.writeBackup()) {
					Utils.showInfoMessage("Backup completed successfully");
				} else {
					Utils.showUserErrorMessage("At least one challenge level's backup\n"
							+ "failed.  You may want to backup the tournament\n" + "database by hand.");
				}
			}
		};
		// After preferences change, every team list is repacked so column and layout preferences
		// are applied at once.
		filePreferencesAction = new MenuAction(frame, "Set Preferences", "scoring/prefs.png", "Preferences",
				"Modify Preferences", KeyEvent.VK_P) {
			public void menuAction(ActionEvent e) {
				tournament.handlePreferences();
				STeamList.repackAll();
			}
		};

		fileMergeAction = new MenuAction(frame, "Merge", KeyEvent.VK_G) {
			public void menuAction(ActionEvent e) {
				MergeGUI.getInstance().showDialog();
			}
		};
		fileCheckScoresAction = new MenuAction(frame, "Check Scores") {
			public void menuAction(ActionEvent e) {
				Tournament.checkAllScores();
			}
		};
        
		fileSaveAction = new MenuAction(frame, "Save Tournament", "scoring/save.gif", "Save", "Save Tournament",
				KeyEvent.VK_S) {
			public void menuAction(ActionEvent e) {
				if (ProbDiv.writeAllFiles()) {
					JOptionPane.showMessageDialog(frame, "Saved all team data", "Saved", JOptionPane.INFORMATION_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(frame, "Unexpected error saving team data", "Error saving!!!",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		// isSelected gives the check box state after the click, so selecting locks every level and
		// deselecting unlocks them; the lock listener then recalculates the tri-state display.
		fileLockAction = new MenuAction(frame, "Lock Tournament") {
			public void menuAction(ActionEvent e) {
				ProbDiv.lockAll(isSelected());
				Utils.showInfoMessage(ProbDiv.getPDLockStatus());
			}
		};
		fileTournamentWizardAction = new MenuAction(frame, "Tournament Wizard", KeyEvent.VK_Z) {
			public void menuAction(ActionEvent e) {
				try {
					TournamentWizard wizard = new TournamentWizard();
					wizard.showWizard();
				} catch (Throwable ex) {
					Catcher.getInstance().showDialog(ex);
				}
			}
		};
		fileExportAction = new MenuAction(frame, "Export") {
			public void menuAction(ActionEvent e) {
				new Exporter();
			}
		};
		// Completeness is checked before issues so the issue prompt is never raised for a
		// tournament that cannot be fully scored; checkIssues returning true cancels generation.
		fileHTMLAction = new MenuAction(frame, "Generate HTML Results") {
			public void menuAction(ActionEvent e) {
				if (!allChallengeLevelsComplete()) {
					return; // don't even check for issues unless can fully
							// score everything
				}
				if (tournament.checkIssues("Generate HTML File")) {
					return;
				}
				HtmlFile hf = new HtmlFile(frame, tournament);
				hf.generate();
			}
		};
		
		DIHQSendTournamentResultsAction = new MenuAction(frame, "Send Tournament Results to DIHQ") {
             public void menuAction(ActionEvent e) {
            	 // The sync dialog is parented to the frame's owner rather than the frame itself.
            	 SyncTournamentResultsDIHQ cw = new SyncTournamentResultsDIHQ(frame.getOwner());
            	 cw.show();
             }
    	  };		
        
              
		fileCertifiedWinnersAction = new MenuAction(frame, "Create Certified Winners List") {
              public void menuAction(ActionEvent e) {
                new CertifiedWinners(frame);
              }
    	};        
		
		fileAnnouncementCsvAction = new MenuAction(frame, "Create Announcement CSV file") {
            public void menuAction(ActionEvent e) {
              new AnnouncementCSV(frame);
            }
  	};		

		fileAppraiserCsvAction = new MenuAction(frame, "Create Appraiser CSV files") {
				public void menuAction(ActionEvent e) {
					new AppraiserCSV(frame);
				}
			};
			
		fileExportToEmsAction = new MenuAction(frame, "Create EMS export file") {
			public void menuAction(ActionEvent e) {
				new GlobalExportEMS(frame);
			}
		};
		fileImportTeamsFromTournamentAction = new MenuAction(frame, "Import Teams from Tournament") {
			public void menuAction(ActionEvent e) {
				ProbDiv.importTournamentTeams();
			}
		};
		fileImportAppraisersAction = new MenuAction(frame, "Import External Appraisers") {
			public void menuAction(ActionEvent e) {

				// Start directory comes from the last import in this session, else the
				// DATA_VER_DIRECTORY preference, else the working directory.
				String startDir = getLastAppDirectory();

				// find file to import from
				File chosen = SyncAppraisers.showMainDialog(frame, startDir);

				if (chosen == null) {
					Utils.showInfoMessage(frame, "No directory chosen");
					return;
				}
				// Remembered in a static field so the next import from any window starts in the
				// same place.
				lastAppDirectory = chosen.getAbsolutePath();
				ScoringModes.setScoringModes(true, true);
				// read appraisers for the chosen challenge levels
				List<?> appList = null;
				appList = SyncAppraisers.showChallLevDialog(frame);

				// if nothing was read, exit
				if (appList == null) {
					Utils.showInfoMessage(frame, "No challenge levels selected\n"
							+ "to import appraisers into.");
					return;
				}

				// import to Appraiser challenge levels
				Iterator<?> iter1 = appList.iterator();
				StringBuffer msg = new StringBuffer();
				int importCount = 0;
				while (iter1.hasNext()) {
					ApprResults appRes = (ApprResults) iter1.next();
					List<?> apps = appRes.getAppraisers();
					ProbDiv pd = appRes.getProbDiv();
					BitSet code = appRes.getCode();

					msg.append("Level/Challenge:  ");
					msg.append(pd.getName());
					msg.append(":\n");

					// bit 8: IC challenges differ
					if (code.get(8)) {
						msg.append("\n** IC challenges differ; IC appraisers\n");
						msg.append("**   (if any) were not imported.\n\n");
					}

					int pdImportCount = 0;
					// Worked example: with flag 6 set and flag 7 clear, a list of two TC
					// appraisers and one IC appraiser adds the two TC ones, so pdImportCount is 2
					// for that level and importCount grows by 2.
					if (apps != null) {
						Iterator<?> iter2 = apps.iterator();
						while (iter2.hasNext()) {
							Appraiser app = (Appraiser) iter2.next();
							// A failure on one appraiser is written into the report and the loop
							// continues with the next, so one bad entry does not stop the import
							// for the level.
							try {
								// bits 6 and 7 allow importing TC and IC appraisers
								if ((code.get(6) && app.isTcAppraiser())
										|| (code.get(7) && !app.isTcAppraiser())) {
									// add appraiser
									pd.addAppraiserNoDups(app);
									msg.append("  ");
									msg.append(app.getId());
									msg.append(app.isTcAppraiser() ? " (TC)" : " (IC)");
									msg.append(" has been added.\n");
									++pdImportCount;
									++importCount;
								}
							} catch (Exception exc) {
								msg.append("  ** ");
								msg.append(exc.getMessage());
								msg.append('\n');
							}
						}
						// The level is written to disk only when it had an appraiser list, even if
						// nothing in it qualified.
						pd.writeFile();
						msg.append("Total ");
						msg.append(StringUtils.plural(pdImportCount, "appraiser", "appraisers"));
						msg.append(" imported into ");
						msg.append(pd.getName());
						msg.append(".\n\n");
					}
				}

				msg.append("Total ");
				msg.append(StringUtils.plural(importCount, "appraiser", "appraisers"));
				msg.append(" successfully imported.");

				// All per-level results and the grand total are shown together in one scrolled
				// dialog at the end.
				Dialog.showScrolledDialog(null, "Import Appraisers", "Results of external appraiser import:",
						msg.toString(), "OK", false);
			}
		};
		fileImportAppraisersFromCSVAction = new MenuAction(frame, "Import Appraisers from CSV files") {
			public void menuAction(ActionEvent e) {
    			new SyncAppraisersCSV(frame);                
			}
		};
		
		fileImportAppraisersFromDIHQAction = new MenuAction(frame, "Import Appraisers from DIHQ") {
			public void menuAction(ActionEvent e) {
    			new SyncAppraisersDIHQ(frame);                
			}
		};

		// Label, toolbar text and shortcut come from the platform-dependent exitString and
		// exitCode.
		fileExitAction = new MenuAction(frame, exitString, "scoring/exit.gif", exitString, exitString + " the scoring program",
				exitCode) {
			public void menuAction(ActionEvent e) {
				tournament.handleQuit();
			}
		};
		fileCloseAction = new MenuAction(frame, "Close Window", "scoring/close.gif", "Close", "Close window",
				KeyEvent.VK_W) {
			public void menuAction(ActionEvent e) {
				// The window is only hidden, not disposed, so it can be shown again later.
				MainMenu.this.frame.setVisible(false);
			}
		};

		fileClearAllScoresAction = new MenuAction(frame, "Clear ALL Scores!") {
			public void menuAction(ActionEvent e) {
				// Every challenge level is changed first and the team lists are resynchronised
				// once afterwards so the displays reflect the new scores.
				ProbDiv[] pd = ProbDiv.getAllProbDivs();
				for (int i = 0; i < pd.length; i++) {
					pd[i].clearAllScores();
				}
				STeamList.resyncDatabase();
			}
		};

		fileFillInAllTCScoresAction = new MenuAction(frame, "Fill In ALL TC Scores!") {
			public void menuAction(ActionEvent e) {
				ProbDiv[] pd = ProbDiv.getAllProbDivs();
				for (int i = 0; i < pd.length; i++) {
					pd[i].fillInAllScores(true);
				}
				STeamList.resyncDatabase();
			}
		};

		fileFillInAllICScoresAction = new MenuAction(frame, "Fill In ALL IC Scores!") {
			public void menuAction(ActionEvent e) {
				ProbDiv[] pd = ProbDiv.getAllProbDivs();
				for (int i = 0; i < pd.length; i++) {
					pd[i].fillInAllScores(false);
				}
				STeamList.resyncDatabase();
			}
		};

		scoringImportDMS = new MenuAction(frame, "Import Scores from DI Website", "scoring/importDMS.gif", "Import Scores",
				"Import Scores") {
			public void menuAction(ActionEvent e) {
				ImportScoresFromDIHQDialog isd = new ImportScoresFromDIHQDialog(ProbDiv.getAllProbDivs());
				// Failures from the dialog are only printed as stack traces; the user receives no
				// dialog about them.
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

		// SCORING MENU ITEMS
		scoringOpenTCActionT = new MenuAction(frame, "Open Challenge-Level (sort: TC Time)", KeyEvent.VK_T) {
			public void menuAction(ActionEvent e) {
				tournament.launchProbDiv(true);
			}
		};
		scoringOpenICActionT = new MenuAction(frame, "Open Challenge-Level (sort: IC Time)", KeyEvent.VK_I) {
			public void menuAction(ActionEvent e) {
				tournament.launchProbDiv(false);
			}
		};
		// Team-list actions guard on teamlist because the same action objects are built for both
		// window kinds.
		scoringOpenTCActionS = new MenuAction(frame, "Enter Team Challenge Scores", "scoring/TC.png", "TC Scores",
				"Enter Team Challenge Scores", KeyEvent.VK_T) {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.doScores(true);
				}
			}
		};
		scoringOpenICActionS = new MenuAction(frame, "Enter Instant Challenge Scores", "scoring/IC.png", "IC Scores",
				"Enter Instant Challenge Scores", KeyEvent.VK_I) {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.doScores(false);
				}
			}
		};
		scoringModifyTeam = new MenuAction(frame, "Modify Team", "scoring/editor.png", "Modify", "Modify Team",
				KeyEvent.VK_M) {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.modifyTeam();
				}
			}
		};
		scoringDeleteTeam = new MenuAction(frame, "Delete Team") {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.deleteTeam();
				}
			}
		};
		scoringCreateTeam = new MenuAction(frame, "Add New Team", "scoring/editor.png", "Add", "Add New Team", KeyEvent.VK_N) {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.createTeam(frame);
				}
			}
		};

		// PRINT MENU ITEMS
		printInstCheckAction = new MenuAction(frame, "Inst Check Sheets") {
			public void menuAction(ActionEvent e) {
				if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
					new MultipleCheckSheets().print();
				} else {
					new AsciiCheckSheets().generateAll(true);
				}
			}
		};
		printLogSheetsAction = new MenuAction(frame, "Log Sheets") {
			public void menuAction(ActionEvent e) {
				if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
					new LogSheet(true);
				} else {
					Utils.showWarningMessage(frame, "NO ASCII IMPLEMENTATION OF THIS REPORT!");
				}
			}
		};

		// Assignment sheets exist only for levels in Detail mode and only as printed reports, so
		// the ASCII path stops at once.
		printAppraiserAssignmentsAction = new MenuAction(frame, "Appraiser Assignments") {
			public void menuAction(ActionEvent e) {
				boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);
				if (!usePrinter) {
					Utils.showUserErrorMessage("This report is not available in ASCII format");
					return;
				}
				// score entry mode 2 is Detail mode
				ProbDiv[] pds = ProbDiv.getAllProbDivs();
				// i counts levels already in Detail mode; e.g. 3 of 5 levels gives the prompt
				// "There are only 3 challenge levels".
				int i = 0;
				for (int n = 0; n < pds.length; ++n) {
					if (pds[n].getScoreEntryMode() == 2) {
						++i;
					}
				}
				// If the user agrees, every non-Detail level is switched to Detail mode; if the
				// user declines, sheets print only for levels already in Detail mode, and when
				// none are, nothing is printed.
				if (i < pds.length) {
					if (Utils
							.showConfirmDialog(
									frame,
									"Change entry mode?",
									"There are only "
											+ i
											+ " challenge levels currently in Detail mode.\n"
											+ "Do you want to set all challenge levels to Detail mode?\n\n"
											+ "If not, appraiser sheets will only be printed for the\n"
											+ "challenge levels already in Detail mode.")) {
						for (int n = 0; n < pds.length; ++n) {
							if (pds[n].getScoreEntryMode() != 2) {
								pds[n].setScoreEntryMode(2);
							}
						}
					} else {
						if (i == 0) {
							Utils.showUserErrorMessage("no assignment sheets printed.");
							return;
						}
					}
				}
				// One multi-report holds a sheet per Detail-mode level so they print as a single
				// job.
				MultipleReport mrep = new MultipleReport();
				for (int n = 0; n < pds.length; ++n) {
					if (pds[n].getScoreEntryMode() == 2) {
						mrep.addReport(new AppraiserAssignmentSheet(pds[n], true));
					}
				}
				// Landscape applies only to this job; portrait is restored after startPrint so
				// later reports keep their usual orientation.
				mrep.setOrientation(PageFormat.LANDSCAPE);
				mrep.startPrint("MultipleAppraiserAssignments");
				mrep.setOrientation(PageFormat.PORTRAIT); // back to portrait
			}
		};

		printFinishTimesAction = new MenuAction(frame, "Finish Times Report") {
			public void menuAction(ActionEvent e) {
				if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
					new FinishTimes();
				} else {
					new AsciiFinishTimes();
				}
			}
		};
		printFinalScoresAction = new MenuAction(frame, "Final Scores") {
			public void menuAction(ActionEvent e) {
				if (!allChallengeLevelsComplete()) {
					return; // don't even check for issues unless can fully
							// score everything
				}
				if (tournament.checkIssues("Print Final Scores")) {
					return;
				}

				// The cross-check runs only when a verification directory is configured; with a
				// null or empty setting it is skipped entirely.
				String checkDir = Prefs.getStringProperty(PrefName.DATA_VER_DIRECTORY);
				if (checkDir != null && !"".equals(checkDir)) {
					StringBuffer buf = new StringBuffer();
					StringBuffer msg = new StringBuffer();
					CrossCheckStatus status = new CrossCheckStatus();
					boolean emitMessage = false;
					// A failed cross-check or skipped unentered scores both lead to one prompt,
					// and declining it cancels printing.
					if (!Tournament.checkAllScores(buf, status)) {
						msg.append("The cross check just performed failed.");
						emitMessage = true;
					}
					if (status.getUnenteredScoresSkipped()) {
						msg.append("Not all challenge levels were cross-checked.");
						emitMessage = true;
					}
					if (emitMessage) {
						msg.append("\n" + "We strongly suggest you go back and fix\n"
								+ "the problem, but you may choose to go ahead\n" + "and print anyway.\n\n"
								+ "Do you wish to print the final scores anyway?");
						if (!Utils.showConfirmDialog(frame, "Print anyway?", msg.toString())) {
							return;
						}
					}
				}
				// The printer path builds one combined job; the ASCII path writes a sheet for
				// every level.
				ProbDiv[] pds = ProbDiv.getAllProbDivs();
				boolean usePrinter = Prefs.getBooleanProperty(PrefName.USE_PRINTER);
				if (usePrinter) {
					MultipleReport mr = new MultipleReport();
					boolean anyToPrint = false;
					boolean anyNotPrinting = false;
					StringBuffer msg = new StringBuffer("No teams were eligible to be printed in challenge level(s):");
					for (int i = 0; i < pds.length; i++) {
						ProbDiv pd = pds[i];
						// Levels without teams are skipped silently; pd.score() returning true
						// means the level is not finished, so a warning is shown and that level is
						// left out while others still print.
						if (pd.getNumTeams() > 0) {
							// Ranking is done right before the sheet is built so the printed order
							// matches the current scores.
							if (pd.score()) {
								Utils.showWarningMessage("The challenge level " + pd.getName() + "\n"
										+ "is not yet completely finished.\n" + "Can't print its final scores.");
							} else {
								pd.rank();
								ScoreSheet ss = new ScoreSheet(pd, false);
								if (ss.anyToPrint()) {
									mr.addReport(ss);
									anyToPrint = true;
								} else {
									msg.append("\n");
									msg.append(pd.getName());
									anyNotPrinting = true;
								}
							}
						}
					}
					if (anyNotPrinting) {
						Utils.showWarningMessage(msg.toString());
					}
					if (anyToPrint) {
						mr.startPrint("AllScoreSheets");
					}
				} else {
					// The ASCII path does not filter on team count or completion; each level gets
					// a sheet.
					for (int n = 0; n < pds.length; ++n) {
						new AsciiScoreSheet(pds[n]).generate();
					}
				}
			}
		};
		// Stores the check box state as the ONLY_PRINT_N preference, which resetMenu reads back
		// when building the item.
		printOnlyNAction = new MenuAction(frame, "Only N Places (see prefs)") {
			public void menuAction(ActionEvent e) {
				boolean state = isSelected();
				Prefs.setProperty(PrefName.ONLY_PRINT_N, state);
			}
		};

		// Same gates as the other whole-tournament reports: all levels complete, then the issue
		// check; the fully qualified class is the printed summary, the short name the ASCII one.
		printMeetSummaryAction = new MenuAction(frame, "Meet Summary") {
			public void menuAction(ActionEvent e) {
				if (!allChallengeLevelsComplete()) {
					return; // don't even check for issues unless can fully
							// score everything
				}
				if (tournament.checkIssues("Print Meet Summary")) {
					return;
				}
				if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
					new org.talsalor.scoring.newprint.MeetSummary();
				} else {
					new MeetSummary().generate();
				}
			}
		};

		printMeetSummaryWithScoresAction = new MenuAction(frame, "Meet Summary with Scores") {
			public void menuAction(ActionEvent e) {
				if (!allChallengeLevelsComplete()) {
					return; // don't even check for issues unless can fully
							// score everything
				}
				if (tournament.checkIssues("Print Meet Summary")) {
					return;
				}
                    if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
                new MeetSumWScores();
              } else {
            	Utils.showWarningMessage(frame,"NO ASCII IMPLEMENTATION OF THIS REPORT!");
          	  }
			}
		};

		printMeetSummaryWithScoresRtfAction = new MenuAction(frame, "Meet Summary with Scores (rtf)") {
			public void menuAction(ActionEvent e) {
				if (!allChallengeLevelsComplete()) {
					return; // don't even check for issues unless can fully
							// score everything
				}
				if (tournament.checkIssues("Print Meet Summary (rtf)")) {
					return;
				}

				new MeetSumWScoresRTF();
			}
		};

		printSectionWinnersAction = new MenuAction(frame, "Section Winners") {
			public void menuAction(ActionEvent e) {
				if (!allChallengeLevelsComplete()) {
					return; // don't even check for issues unless can fully
							// score everything
				}
				if (tournament.checkIssues("Print Meet Summary (rtf)")) {
					return;
				}
                  new SectionWinners().generate();
			}
		};

		// Issue reports exist only for the printer path; the false argument limits the check and
		// report to unresolved issues, while All Issues below passes true.
		printUnresolvedIssuesAction = new MenuAction(frame, "Unresolved Issues") {
			public void menuAction(ActionEvent e) {
              if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
                if (ProbDiv.anyIssues(false)) {
                new IssueReport(false);
                } else {
				Utils.showInfoMessage("There are no outstanding issues ( Hooray! )");
		        }
              } else {
            	Utils.showWarningMessage(frame,"NO ASCII IMPLEMENTATION OF THIS REPORT!");
          	  }
			}
		};
		printAllIssuesAction = new MenuAction(frame, "All Issues") {
			public void menuAction(ActionEvent e) {
              if (Prefs.getBooleanProperty(PrefName.USE_PRINTER)) {
                if (ProbDiv.anyIssues(true)) {
                new IssueReport(true);
                } else {
                Utils.showInfoMessage("There have not been any issues raised ( Hooray! )");
                }
              } else {
            	Utils.showWarningMessage(frame,"NO ASCII IMPLEMENTATION OF THIS REPORT!");
          	  }
			}
		};
		// These per-team detail actions use the selected team of teamlist and are added only to
		// team-list Print menus; the boolean flags passed to CLMenu choose which score sections
		// each report includes.
		printAppraiserFeedbackAction = new MenuAction(teamlist, "Appraiser Feedback") {
			public void menuAction(ActionEvent e) {
				CLMenu.doPrintAppraiserFeedback(teamlist.getSelectedTeam());
			}
		};
		printTeamDetailScoresAction = new MenuAction(teamlist, "Team's Detail Scores") {
			public void menuAction(ActionEvent e) {
				CLMenu.doPrintDetailScoresAction(teamlist.getSelectedTeam(), true, false, true, false, true);
			}
		};
		printIcDetailScoresAction = new MenuAction(teamlist, "IC Scores for Score Packet") {
			public void menuAction(ActionEvent e) {
				CLMenu.doPrintDetailScoresAction(teamlist.getSelectedTeam(), false, false, false, true, true);
			}
		};
		printAppraiserDetailScoresAction = new MenuAction(teamlist, "Appraisers' Detail Scores") {
			public void menuAction(ActionEvent e) {
				CLMenu.doPrintDetailScoresAction(teamlist.getSelectedTeam(), true, true, false, false, true);
			}
		};
		printScoreRoomDetailScoresAction = new MenuAction(teamlist, "Score Room Detail Scores") {
			public void menuAction(ActionEvent e) {
				CLMenu.doPrintDetailScoresAction(teamlist.getSelectedTeam(), true, false, false, true, true);
			}
		};
		// Preferences are stored after the page setup dialog closes so the settings persist.
		printPageSetupAction = new MenuAction(frame, "Page Setup") {
			public void menuAction(ActionEvent e) {
				StdPageFormat.getInstance().showPageSetupDialog(null);
				Prefs.store();
			}
		};

		// VIEW MENU ITEMS
		viewAllTeamsAction = new MenuAction(frame, "All Teams", "scoring/find.gif", "All Teams", "View All Teams", KeyEvent.VK_F) {
			public void menuAction(ActionEvent e) {
				// This local shadows the field and always refers to the main team list, so the
				// action works from the tournament window as well; the database is resynced and
				// filter values refreshed before it is shown.
				STeamList teamlist = STeamList.getMainInstance();
				STeamList.resyncDatabase();				
				teamlist.updateFilterValues();
				teamlist.setVisible(true);
				Utils.requestFocus(teamlist);
			}
		};
		viewQuickFindAction = new MenuAction(frame, "Quick Find", "scoring/QuickFind.gif", "Quick Find", "Quick Find",
				KeyEvent.VK_F3) {
			public void menuAction(ActionEvent e) {
				QuickFind.showDialog(frame);
			}
		};
		viewAdvancementAction = new MenuAction(frame, "Advancement Rules") {
			public void menuAction(ActionEvent e) {
				AdvanceRules advRules = new AdvanceRules();
				MessageUtils.showInformation(advRules.getAdvanceRules().toString());
			}
		};
		viewSTeamListOptionsAction = new MenuAction(frame, "Customize Team List") {
			public void menuAction(ActionEvent e) {
				if (PrefsFind.showDialog()) {
					if (teamlist != null) {
						teamlist.repack();
					}
				}
			}
		};
		viewTournamentAction = new MenuAction(frame, "Tournament Summary", "scoring/tournament.png", "Tournament",
				"View Tournament Summary") {
			public void menuAction(ActionEvent e) {
				tournament.setVisible(true);
			}
		};
		viewSortAction = new MenuAction(frame, "Default Sort Sequence", "scoring/sort.png", "Sort", "Sort Teams using default sort") {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.defaultSort();
					teamlist.sort();
				}
			}
		};
		// Toggles filter visibility; the check box state is kept in step by resetMenu and
		// resetMenuItems.
		viewFiltersAction = new MenuAction(frame, "Filters", KeyEvent.VK_F) {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.toggleFilterDisplay();
				}
			}
		};
		viewAddFilterAction = new MenuAction(frame, "Add Filter", "scoring/addfilter.png", "Add Filter", "Add new field filter") {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.addFilter();
				}
			}
		};
		viewClearSearchAction = new MenuAction(frame, "Clear Search String", "scoring/Refresh24.png", "Clear",
				"Clear Search String") {
			public void menuAction(ActionEvent e) {
				if (teamlist != null) {
					teamlist.clearSearch();
				}
			}
		};
		viewTournamentInfoAction = new MenuAction(frame, "Tournament Info", "scoring/info.gif", "Info", "View Tournament Info") {
			public void menuAction(ActionEvent e) {
				Info info = new Info(null);
				info.setVisible(true);
				info.dispose();
			}
		};
		viewConsoleAction = new MenuAction(frame, "Console Window") {
			public void menuAction(ActionEvent e) {
				GUIConsole.getInstance().showConsole();
			}
		};
		setEntryModeAction = new MenuAction(frame, "Change Score Entry Modes") {
			public void menuAction(ActionEvent e) {
				ChalLevFuncs.getInstance(8).changeScoreEntryModes(true);
			}
		};
		helpAboutAction = new MenuAction(frame, "About", "scoring/about.gif", "About", "Display Information About the Scoring Program") {
			public void menuAction(ActionEvent e) {
				tournament.handleAbout();
			}
		};
		helpContentsAction = new MenuAction(frame, "Contents", "scoring/help.gif", "Help", "Display Help Documentation", KeyStroke
				.getKeyStroke(KeyEvent.VK_F1, 0)) {
			public void menuAction(ActionEvent e) {
				HelpFrame.getHelp();
			}
		};
		helpDeductionsAction = new MenuAction(frame, "Deductions") {
			public void menuAction(ActionEvent e) {
				Utils.showInfoMessage("Entering Deductions:\n\n" + "There are two types of deductions: per-item deductions\n"
						+ "and \"Conduct deductions\".\n\n" + "To enter per-item deductions, click on the checkbox\n"
						+ "to the left of the score item's title.  The window\n"
						+ "that opens has a field to enter the deduction, and a field\n"
						+ "in which you can enter the reason.\n\n" + "\"Conduct deductions\" are disabled by default to help eliminate\n"
						+ "a common score entry error. To enter an \"Conduct deduction\",\n"
						+ "right click on the score area,  and choose \"Modify Conduct Deductions\".\n"
						+ "You will then be able to enter deductions for that team.");
			}
		};
		helpLicenseAction = new MenuAction(frame, "License") {
			public void menuAction(ActionEvent e) {
				LicenseDialog.showDialog();
			}
		};
	}

	/**
	 * Derives a tri-state from every level's lock flag: all locked gives FULL, a mix gives
	 * PARTIAL, and none locked or no levels at all gives NONE. For example, 2 locked and 1
	 * unlocked levels give PARTIAL.
	 */
	public void resetLockMenuItem() {
		boolean someLocked = false;
		boolean someUnlocked = false;
		// The count check avoids fetching levels when none exist, leaving both flags false so the
		// result is NONE.
		if (ProbDiv.getProbDivCount() > 0) {

			ProbDiv[] temp = ProbDiv.getAllProbDivs();
			for (ProbDiv pd : temp) {
				if (pd.isPdLocked()) {
					someLocked = true;
				} else {
					someUnlocked = true;
				}
			}
		}
		if (someLocked && !someUnlocked) {
			fileLockAction.setTriState(TriState.FULL);
		} else if (someLocked && someUnlocked) {
			fileLockAction.setTriState(TriState.PARTIAL);
		} else {
			fileLockAction.setTriState(TriState.NONE);
		}

		// Revalidate so the menu bar reflects the changed item state.
		revalidate();
	}

	/**
	 * The parameter is the emptiness flag, so callers pass tournament.isEmpty() directly and each
	 * data-dependent action is enabled only when there is data.
	 */
	public void enableIfNotEmpty(boolean empty) {
		boolean hasData = !empty;
		fileExportAction.setEnabled(hasData);
		fileHTMLAction.setEnabled(hasData);
		DIHQSendTournamentResultsAction.setEnabled(hasData);
		fileCertifiedWinnersAction.setEnabled(hasData);
		fileAnnouncementCsvAction.setEnabled(hasData);
		fileAppraiserCsvAction.setEnabled(hasData);
		if (Master.isGlobals()) {
			fileExportToEmsAction.setEnabled(hasData);
		}
		fileSaveAction.setEnabled(hasData);
		scoringOpenTCActionT.setEnabled(hasData);
		scoringOpenICActionT.setEnabled(hasData);
		scoringOpenTCActionS.setEnabled(hasData);
		scoringOpenICActionS.setEnabled(hasData);
		scoringModifyTeam.setEnabled(hasData);
		scoringDeleteTeam.setEnabled(hasData);
		viewSortAction.setEnabled(hasData);
		printInstCheckAction.setEnabled(hasData);
		printLogSheetsAction.setEnabled(hasData);
		printAppraiserAssignmentsAction.setEnabled(hasData);
		printFinishTimesAction.setEnabled(hasData);
		printFinalScoresAction.setEnabled(hasData);
		printOnlyNAction.setEnabled(hasData);
		printMeetSummaryAction.setEnabled(hasData);
		printMeetSummaryWithScoresAction.setEnabled(hasData);
		printMeetSummaryWithScoresRtfAction.setEnabled(hasData);
		printSectionWinnersAction.setEnabled(hasData);
		printUnresolvedIssuesAction.setEnabled(hasData);
		printAllIssuesAction.setEnabled(hasData);
		printPageSetupAction.setEnabled(hasData);
	}

	/**
	 * Called when the Scoring menu opens; the per-team actions are enabled only if a team is
	 * selected, the argument being that test.
	 */
	@Override
	public void resetScoringMenu( boolean isSelected ) {
		scoringOpenTCActionS.setEnabled(isSelected);
		scoringOpenICActionS.setEnabled(isSelected);
		scoringModifyTeam.setEnabled(isSelected);
		scoringDeleteTeam.setEnabled(isSelected);
	}
	
	/**
	 * Only the IC detail-score item depends on this flag; the other per-team print items stay as
	 * they are.
	 */
	public void resetPrintMenu( boolean isSelected ) {
		printIcDetailScoresAction.setEnabled(isSelected);
	}
	
	/**
	 * Rebuilds the toolbar from scratch each call; the tournament window is tested first so
	 * teamlist is never dereferenced there, and a team-list window showing all teams offers the
	 * tournament summary instead of All Teams.
	 */
	@Override
	public void populateToolBar(JToolBar tbar) {
		tbar.removeAll();
		ToolBarUtils.addTool(tbar, scoringOpenTCActionS);
		ToolBarUtils.addTool(tbar, scoringOpenICActionS);
		ToolBarUtils.addTool(tbar, scoringModifyTeam);
		tbar.addSeparator();
		ToolBarUtils.addTool(tbar, viewAddFilterAction);
		ToolBarUtils.addTool(tbar, viewSortAction);
		ToolBarUtils.addTool(tbar, filePreferencesAction);
		tbar.addSeparator();
		if (!isTournamentWindow && teamlist.isAllTeams()) {
			ToolBarUtils.addTool(tbar, viewTournamentAction);
		} else {
			ToolBarUtils.addTool(tbar, viewAllTeamsAction);
		}
		tbar.addSeparator();
		ToolBarUtils.addTool(tbar, viewQuickFindAction);
		tbar.addSeparator();
		// Close is offered only in a team-list window whose closing does not exit the program;
		// otherwise the toolbar shows Exit.
		if (!isTournamentWindow && !Prefs.getBooleanProperty(PrefName.TEAM_LIST_CLOSING_EXITS)) {
			ToolBarUtils.addTool(tbar, fileCloseAction);
		} else {
			ToolBarUtils.addTool(tbar, fileExitAction);
		}
	}

	/**
	 * Shared by all MainMenu instances; null until the first successful external appraiser import
	 * picks a directory.
	 */
	public static String lastAppDirectory = null;

	/**
	 * Lookup order: the remembered directory, then the DATA_VER_DIRECTORY preference, then the
	 * JVM's user.dir. A null or empty preference falls through to user.dir.
	 */
	public static String getLastAppDirectory() {
		if (lastAppDirectory != null) {
			return lastAppDirectory;
		}
		String dir = Prefs.getStringProperty(PrefName.DATA_VER_DIRECTORY);
		if (dir == null || dir.length() == 0) {
			dir = System.getProperty("user.dir");
		}
		return dir;
	}

}
