package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

import org.dalvibex.macosx.OSXApp;
import org.dalvibex.props.PropIO;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.DirTree;
import org.dalvibex.swing.GUIConsole;
import org.dalvibex.swing.ResizableTableFrame;
import org.dalvibex.swing.SingleRun;
import org.dalvibex.swing.TextDisplay;
import org.dalvibex.swing.ToolBarUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WindowInfo;
import org.talsalor.Version;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.sync.ImportScoresFromDIHQ;
import org.talsalor.scoring.teamlist.STeamList;
import org.talsalor.scoring.teamlist.ScoringField;

/**
 * <b>Class: Tournament</b> <br>
 * This class implements the main screen that is seen when the application is
 * launched. It shows a list of all of the Challenge Levels being used for the
 * current tournament, and also has the system menubar and toolbar.
 */


public class Tournament extends ResizableTableFrame implements CodedWindow {
  public static boolean DATAFILES_BEFORE_JARFILES = true;

  public static Color STRIPE = new Color(241, 245, 250);

  private static boolean firstTournamentLoad = true;

  private TournamentTableModel model;

  private JWindow loading;

  private JLabel progressMsg;

  private JToolBar toolBar;

  private File tournamentFile;

  private static Tournament me = null;

  private JRadioButtonMenuItem tbItem, tbTextItem, tbIconItem;

  private static TimerTask backupTask = null;

  private ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);

  private ScheduledFuture taskUpdater = null;

  private boolean empty;

  private static String title = "Destination Imagination Tournament";

  private final static String FILE_SELECTOR_HELP = "dir-select.html";

  static class Shutdown extends Thread {
    public void run() {
      // only save on shutdown if closing() has not already done so
      if (!tournamentDone) {
        ProbDiv.writeAllFiles();
        ProbDiv.writeBackup(true);
        SingleRun.deleteFile(Prefs
            .getFileProperty(PrefName.DATA_DIRECTORY));
      }
    }
  }

  public Tournament() {
    super("xxx");
    // This constructor always throws; instances are made only through the private constructor that
    // takes a tournament file.
    throw new RuntimeException("Do not use empty Tournament constructor");
  }

  private JTable table = null;

  private JScrollPane pane = null;

  private JPanel p = null;

  private JPanel isp = null;

  private Tournament(File tournamentFile) throws Exception {
    super("DINI");
    // The overridden setVisible only touches mbar when showing, so hiding here is allowed even
    // though the menu bar is not built until later in the constructor.
    setVisible(false);
    String eMsg = null;
    OSXApp.initialize(this);
    this.tournamentFile = tournamentFile;
    GUIConsole.getInstance();
    PropIO.checkLength("DIPrefs"); // make sure DIPrefs.properties file is long
    // enough.
    Prefs.initialize();
    // With no file given, the data directory already stored in the preferences is used.
    if (tournamentFile != null) {
      Prefs.setProperty(
          PrefName.DATA_DIRECTORY,
          tournamentFile.getParentFile().getCanonicalPath());
    }
    enablePreferences(true);
    Utils.moveWindow(this, 40, 40);
    p = new JPanel(new BorderLayout());
    // From here on, getInstance() returns this window, even while construction is still in
    // progress.
    me = this;
    DiniUtils.setLookAndFeel();

    // invokeAndWait blocks until the loading window is up, and it throws if called on the event
    // dispatch thread, so this constructor must run on some other thread.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        LoadingWindow
          .showLoadingWindow("DI Scoring Program", Prefs
              .getFileProperty(PrefName.DATA_DIRECTORY));
      }
    });
    try {
      IO.readDataFiles(this);
    } catch (Exception e) {
      // Any other exception does not stop startup. Its message is shown only if the table turns
      // out to be empty.
      if (e instanceof HandleExitException) {
        System.exit(0);
      }
      eMsg = e.getMessage() + " not found.";
    }
    // The hook is added only after the data files are read, so an exit through HandleExitException
    // above skips the shutdown save.
    Runtime.getRuntime().addShutdownHook(new Shutdown());

    if (Prefs.getBooleanProperty(PrefName.AUTO_UPDATE)) {
      new UpdatableComponentManager().start();
    }
    STeamList.initialize();
    setTitle(title = Master.getTitle());
    WindowList.initializeWindowInfo();
	checkIfNoProblems(); // exits if Challenges.dsc is missing
	checkIfNoDivisions(); // tries to read Levels.xml if no levels are set up
    model = new TournamentTableModel();
    // empty is fixed here, while setupToolBar calls isEmpty() each time it runs.
    empty = isEmpty();
    if (empty) {
      if (eMsg == null || eMsg.equalsIgnoreCase("null")) {
        eMsg = "";
      }

      Utils
        .showErrorMessage("The program's current data directory:\n\n      \""
            + Prefs.getFileProperty(PrefName.DATA_DIRECTORY)
            + "\"\n\n"
            + "does not contain a valid tournament, or does not have any teams\n"
            + "defined for it.\n\n"
            + "Please do one of the following:\n\n"
            + "  1. Open an existing tournament in another directory.\n"
            + "  2. Use the Tournament Wizard to create a new tournament.\n\n"
            + "These options are on the \"File\" menu.\n\n" + eMsg);
      JTextArea j = new JTextArea("The program's current data directory:\n\n      \""
          + Prefs.getFileProperty(PrefName.DATA_DIRECTORY)
          + "\"\n\n"
          + "does not contain a valid tournament, or does not have any teams\n"
          + "defined for it.\n\n"
          + "Please do one of the following:\n\n"
          + "  1. Open an existing tournament in another directory.\n"
          + "  2. Use the Tournament Wizard to create a new tournament.\n\n"
          + "These options are on the \"File\" menu.\n\n" + eMsg);
      j.setBorder(new EmptyBorder(new Insets(20, 20, 20, 20)));
      j.setOpaque(true);
      j.setEditable(false);
      j.requestFocus();
      eMsg = null;
      p.add(j, BorderLayout.CENTER);
    }
    if (!empty) {
      table = new JTable(model) {
        public Component prepareRenderer(TableCellRenderer renderer,
            int row, int col) {
          Component c = super.prepareRenderer(renderer, row, col);
          // Only odd view rows are striped (the 2nd, 4th, ...), and never selected cells. The
          // column is converted to the model index so the check still holds after the user
          // reorders columns.
          if (Prefs
            .getBooleanProperty(PrefName.TABLE_STRIPES)
            && !isCellSelected(row, col)
            && row % 2 != 0
            && model
              .canStripe(row, convertColumnIndexToModel(col)))
            c.setBackground(STRIPE);
          return c;
        }
      };
      DiniUtils.setTableStripes(table);

      table.setCellSelectionEnabled(false);
      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(false);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The row height is the font size plus 4 pixels, e.g. a 12-point font gives 16-pixel rows.
      table.setRowHeight(table.getFont().getSize() + 4);
      model.init(table);
  
      pane = new JScrollPane(table);
  
      table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
      table.setPreferredScrollableViewportSize(table.getPreferredSize());
  
      table.requestFocus();
    
      table.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          Point p = e.getPoint();
          int row = table.rowAtPoint(p);
          int col = table.columnAtPoint(p);
          
          // A double click also delivers a click count of 1 first, so a cell that allows single
          // clicks launches on that first click as well.
          if (e.getClickCount() == 1 && model.canSingleClick(row, col)) {
            model.doLaunch(row, col);
          }
          else
          if (e.getClickCount() == 2) {
            // The clicked row is selected first, then the no-argument doLaunch is called.
            table.setRowSelectionInterval(row, row);
            model.doLaunch();
          }
        }
      });

      p.add(pane, BorderLayout.CENTER);

      setupComponentListener(table, pane);
    }

    // The menu bar must exist before setupToolBar runs, because every tool is taken from an action
    // held by mbar.
    setupMenuBar();
    toolBar = new JToolBar();
    toolBar.setBorder(new CompoundBorder(new EtchedBorder(),
        new EmptyBorder(2, 5, 2, 5)));
    setupToolBar();
    p.add(toolBar, BorderLayout.NORTH);
    ToolBarUtils.addToolBar(toolBar);
    toolBar.add(Box.createGlue()); // make others right justified
    toolBar.addSeparator();
    getContentPane().add(p, BorderLayout.CENTER);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        handleQuit();
      }
    });
    ToolBarUtils.resetToolBars(false); // setting toolbar modes, etc.
    // The saved location is looked up by the code "Summary" from getWindowCode.
    WindowInfo wi = WindowInfo.findEntry(getWindowCode());
    if (wi != null) Utils.moveWindow(this, wi.getLocation().x,
        wi.getLocation().y);
    isp = new JPanel();
    isp.setLayout(new BoxLayout(isp,BoxLayout.Y_AXIS));
    setupTaskDisplay();
	getContentPane().add(isp, BorderLayout.SOUTH);
    pack();
    Utils.fixWindow(this, true, true);
    LoadingWindow.hideLoadingWindow();
    if (Prefs.hasDebugFeature("guiconsole")) {
      GUIConsole.setDebugModality(true);
      setupDebugTask();
    }
  }

  private static int debugCount = 0;
  private static Timer debugTimer = null;
  /**
   * Prints five lines every 5 seconds. The count is checked after each batch, so the timer stops
   * after the 11th batch, at 55 lines, about 55 seconds in.
   */
  private static void setupDebugTask() {
    ActionListener listener = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        for(int i = 0; i < 5; i++) {
          System.out.println("Debug output line: " + ++debugCount);
        }
        if(debugCount > 50) {
          debugTimer.stop();
        }
      }
    };
    debugTimer = new Timer(5000,listener);
    debugTimer.setRepeats(true);
    debugTimer.start();
  }

  public void setupTaskDisplay() {
    HashMap<ImportScoresFromDIHQ,JPanel> actionPanels = new HashMap<ImportScoresFromDIHQ,JPanel>();
    
    isp.removeAll();

    int i = 0;
    for(final ImportScoresFromDIHQ task : ImportScoresFromDIHQ.getAllSchedules()) {
      // Separators go only between task panels, never before the first one; i ends up as the task
      // count.
      if(i > 0) isp.add(new JSeparator());
      i++;
      JPanel taskPanel = new JPanel(new BorderLayout(3,0));
      JLabel taskLabel = new JLabel(task.getName());
      taskLabel.setBorder(new EmptyBorder(0,10,0,0));
      taskPanel.add(taskLabel,BorderLayout.WEST);
      JPanel actionPanel = new JPanel();
      actionPanel.setBorder(new EmptyBorder(4,0,0,0));
      long nextRunSecs = task.getDelay(TimeUnit.SECONDS);
      // Shows minutes and zero-padded seconds, e.g. 125 seconds gives "Next import: 2:05".
      final String nextRun = String.format("Next import: %d:%02d",nextRunSecs / 60,nextRunSecs % 60);
      final JLabel nextRunLabel = new JLabel(nextRun,SwingConstants.CENTER);
      actionPanel.add(nextRunLabel);
      final JProgressBar importProgress = new JProgressBar();
      importProgress.setVisible(false);
      actionPanel.add(importProgress);
      taskPanel.add(actionPanel,BorderLayout.CENTER);
      actionPanels.put(task,actionPanel);
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Deleting a task rebuilds the whole display, which also replaces the updater and its
          // panel map.
          task.delete();
          setupTaskDisplay();
        }
      });
      JPanel cancelPanel = new JPanel();
      cancelPanel.setBorder(new EmptyBorder(0,0,0,10));
      cancelPanel.add(cancel);
      taskPanel.add(cancelPanel,BorderLayout.EAST);
      isp.add(taskPanel);
    }
    
    // Cancel the previous updater before any new one is scheduled. Otherwise it would keep
    // refreshing panels that removeAll has already taken out of the window.
    if (taskUpdater != null) {
      taskUpdater.cancel(true);
      taskUpdater = null;
    }

    if(i > 0) {
      // periodically show either the time to the next import or the progress of a running one
      Runnable updateTaskDisplay = new Runnable() {
        public void run() {
          for(ImportScoresFromDIHQ task : actionPanels.keySet()) {
            JPanel actionPanel = actionPanels.get(task);
            long nextRunSecs = task.getDelay(TimeUnit.SECONDS);
            // These indexes follow the order in which the label and the progress bar were added to
            // the action panel; changing that order breaks the casts.
            JLabel nextRunLabel = (JLabel) actionPanel.getComponent(0);
            JProgressBar importProgress = (JProgressBar) actionPanel.getComponent(1);

            // A delay of zero or more means the task is waiting. A negative delay is treated as an
            // import in progress, so the progress bar is shown instead.
            if(nextRunSecs >= 0) {
              final String nextRun = String.format("Next import: %d:%02d",nextRunSecs / 60,nextRunSecs % 60);
              nextRunLabel.setText(nextRun);
              nextRunLabel.setVisible(true);
              importProgress.setVisible(false);
              continue;
            }

            nextRunLabel.setVisible(false);
            importProgress.setMaximum(task.getMaxStep());
            importProgress.setValue(task.getCurrentStep());
            importProgress.setStringPainted(true);
            importProgress.setString(task.getCurrentAction());
            importProgress.setVisible(true);
          }
        }
      };
      // Runs on the scheduler's single thread, first after 200 ms and then every 200 ms, until it
      // is cancelled by the next rebuild.
      taskUpdater = scheduler.scheduleAtFixedRate(updateTaskDisplay,200,200,TimeUnit.MILLISECONDS);
    }
    // pack() resizes the window to fit the task rows that were added or removed.
    pack();
  }

  /**
   * Method: launchProbDiv <br>
   * Launches a ProbDiv for the selected row, as directed by the user.
   * @param tc Selects which column the launch is done through.
   */

  public void launchProbDiv(boolean tc) {
    if (table == null) return;
    int row = table.getSelectedRow();
    if (row < 0) return;
    // Column 3 is used when tc is true, otherwise column 4.
    model.doLaunch(row,
        tc ? 3 : 4);
  }

  /**
   * Method: requestFocus <br>
   * Allows this object to take focus.
   */

  public void requestFocus() {
    // Change focus to JTable.
    super.requestFocus();
    if (table != null) {
      table.requestFocus();
    }
  }

  /**
   * Method: setupBackupTask <br>
   * If the preference options for backup directory and backup interval have
   * been set, then creates a timer task to handle writing the backup.
   */

  public static void setupBackupTask() {
    // Any pending backup is cancelled first, so at most one backup task is waiting at a time.
    if (backupTask != null) {
      backupTask.cancel();
      backupTask = null;
    }
    String dir = Prefs.getFileProperty(PrefName.BACKUP_DIRECTORY);
    if (dir == null || "".equals(dir)) {
      return;
    }
    // The interval is in minutes, e.g. 5 gives 300000 ms. A value of 0 or less schedules nothing.
    // Above 35791 minutes the int product overflows to a negative number, so nothing is scheduled
    // either.
    int backupInterval = Prefs.getIntegerProperty(PrefName.BACKUP_INTERVAL) * 60000;
    if (backupInterval > 0) {
      backupTask = new TimerTask() {
        public void run() {
          ProbDiv.writeBackup();
        }
      };
      // This runs once after the interval; it does not repeat. A new Timer thread is created on
      // each call.
      new java.util.Timer().schedule(backupTask, backupInterval);
    }
  }

  private MainMenu mbar = null;

  public void setupMenuBar() {
    if (mbar == null) mbar = new MainMenu(this);
    else
      mbar.resetMenu();

    setJMenuBar(mbar);
  }

  public void setupToolBar() {
    // The tool bar is cleared so it can be rebuilt. The save and all-teams tools appear only when
    // the table has rows.
    toolBar.removeAll();
    if (!isEmpty()) {
      ToolBarUtils.addTool(toolBar, mbar.fileSaveAction);
    }
    ToolBarUtils.addTool(toolBar, mbar.fileOpenAction);
    ToolBarUtils.addTool(toolBar, mbar.filePreferencesAction);
    toolBar.addSeparator();
    ToolBarUtils.addTool(toolBar, mbar.viewQuickFindAction);
        toolBar.addSeparator();
    ToolBarUtils.addTool(toolBar, mbar.viewTournamentInfoAction);
    toolBar.addSeparator();
    if (!isEmpty()) {
      ToolBarUtils.addTool(toolBar, mbar.viewAllTeamsAction);
    }
    toolBar.addSeparator();
    // The DMS import tool is shown only when that preference is set; it defaults to false.
    if(Prefs.getBooleanProperty(PrefName.DMS_IMPORT_SCORES_ACTIVE,false)) {
      ToolBarUtils.addTool(toolBar, mbar.scoringImportDMS);
      toolBar.addSeparator();
    }
    ToolBarUtils.addTool(toolBar, mbar.helpAboutAction);
    ToolBarUtils.addTool(toolBar, mbar.helpContentsAction);
    toolBar.addSeparator();
    ToolBarUtils.addTool(toolBar, mbar.fileExitAction);
  }

  public static Tournament getInstance() {
    return me;
  }

  /**
   * Method: setColors <br>
   * To be called when user changes colors. Calls the model's and ProbDiv's
   * setColors() methods and resets the table stripes.
   */

  public void setColors() {
    model.setColors();
    ProbDiv.setColors();
    // On the very first call the team list renderers are not resynced. The flag is static, so it
    // stays false across relaunches.
    if (!firstTournamentLoad) {
      STeamList.resyncRenderers();
    }
    DiniUtils.setTableStripes(table);
    firstTournamentLoad = false;
  }

  /**
   * Method: updateTournament <br>
   * Refreshes the data shown in the tournament table.
   */

  public void updateTournament() {
    if (model == null) return;
    model.fireTableDataChanged();
    int lastRow = model.getRowCount() - 1;
    // After the full refresh, columns 3 and 4 of the last row are also refreshed one by one. These
    // are the same columns launchProbDiv uses.
    model.fireTableCellUpdated(lastRow, 3);
    model.fireTableCellUpdated(lastRow, 4);
  }

  /**
   * Method: forceScreenRefresh <br>
   * Forces refresh of screen from data if internal redrawing of table is off.
   * Calls model.forceRefresh().
   */

  public void forceScreenRefresh() {
    if (model != null) model.forceRefresh();
  }

  /**
   * Method: hasEnteredScore <br>
   * Returns true if any team in any challenge level in this tournament has had a
   * score entered for it.
   */

  public boolean hasEnteredScore() {
    ProbDiv[] pds = ProbDiv.getAllProbDivs();

    // A null list means no challenge levels exist, so no score can have been entered.
    if (pds == null) return false;
    for (int i = 0; i < pds.length; i++) {
      if (pds[i].hasEnteredScore()) return true;
    }
    return false;
  }

  public void setOnlyNState(boolean state) {
    Prefs.setProperty(PrefName.ONLY_PRINT_N, state);
  }

  /**
   * Method: closing <br>
   * Performs the functions to use before closing. This method should only be
   * called when the application is closing.
   */

  public void closing() {
    // Team files are written only when the loaded tournament had rows; the backup is always
    // written. Setting tournamentDone ends the wait loop in launchTournament and stops the
    // shutdown hook from saving a second time.
    if (!me.empty) ProbDiv.writeAllFiles();
    ProbDiv.writeBackup(true);
    tournamentDone = true; // indicate that we are done with the tournament
    // (used for the ShutdownHook)
  }

  /**
   * Method: handlePreferences <br>
   * Opens the Preferences screen.
   */

  public void handlePreferences() {
    PrefsScreen s = new PrefsScreen();
    s.setVisible(true);
    invalidate();
    validate();
  }

  /**
   * Method: handleOpenApplication <br>
   * Handles receipt of a request to open this application.
   */

  public void handleOpenApplication(File f) {
    Utils.showInfoMessage("handleOpenApplication: " + f);
  }

  static boolean quitting = false;

  /**
   * Method: handleQuit <br>
   * Handles receipt of a request to quit this application.
   */

  public void handleQuit() {
    // quitting is set first so isQuitting() already reports true while windows and data are being
    // saved. System.exit then runs the shutdown hook, which skips saving because closing() has set
    // tournamentDone.
    quitting = true;
    WindowList.setWindowPreferences();
    closing();
    System.exit(0);
  }

  public static boolean isQuitting() {
    return quitting;
  }

  /**
   * Method: handleAbout <br>
   * Handles receipt of a request to display the About box.
   */

  public void handleAbout() {
    AboutPanel p = new AboutPanel(this);
    p.setVisible(true);
    p = null;
  }

  /**
   * Method: handleOpenFile <br>
   * Handles receipt of a request to open a given file.
   */

  public void handleOpenFile(File file) {
    JOptionPane.showMessageDialog(null, "openFile: " + file, "Information",
        JOptionPane.INFORMATION_MESSAGE);
    if (!file.exists()) {
      Utils.showWarningMessage("Unable to open file: " + file);
      return;
    }
    File parent = file.getParentFile();
    if (!parent.exists()) {
      Utils.showWarningMessage("Unable to open parent directory: " + parent);
      return;
    }
    if (!parent.isDirectory()) {
      Utils.showWarningMessage("parent is not a directory: " + parent);
      return;
    }
    // doRelaunch deletes the stop file of the directory still held in the preferences, so it has
    // to run before DATA_DIRECTORY is switched to the new parent.
    doRelaunch();
    Prefs.setProperty(PrefName.DATA_DIRECTORY, parent.getAbsolutePath());
    Prefs.store();
  }

  /**
   * Method: refreshSummary <br>
   * Re-syncs the internal teams database.
   */

  public void refreshSummary() {
    STeamList.resyncDatabase();
  }

  /**
   * Method: doRelaunch <br>
   * Deletes the stop file and sets up the relaunch flag so that application relaunches
   * after this object closes.
   */

  public void doRelaunch() {
    SingleRun.deleteFile(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
    relaunchFlag = true;
    // Clearing empty makes the closing() call below write the team files.
    empty = false;
    STeamList.reInit();
    closing();
  }
  
  private static boolean newProbDivInTeamEdit = false;
  
  public static void setNewProbDivInTeamEdit() {
    newProbDivInTeamEdit = true;
  }

  /**
   * Method: setVisible <br>
   * Sets visibility of this window.
   * 
   * @param visible Set true to make window visible.
   */

  public void setVisible(boolean visible) {
    // The menu items are reset each time the window is shown.
    if (visible) {
      mbar.resetMenuItems();
    }
    super.setVisible(visible);
    if (visible) {
      Utils.makeFrameCurrent(this);
    }
  }

  /**
   * Restarts with all data saved if a new challenge level was added during
   * team editing, otherwise shows the Tournament window.
   */

  protected static void possiblyRelaunch() {
    STeamList.getMainInstance();
    // The flag is cleared before restarting, so it triggers only one restart.
    if (newProbDivInTeamEdit) {
      newProbDivInTeamEdit = false;
      saveAllAndRestart();
    } else {
      getInstance().setVisible(true);
    }
  }

  private static boolean relaunchFlag = false;

  private static boolean tournamentDone = false;

  /**
   * Method: reinit <br>
   * Reinitializes the program so that it can run with a different data directory.
   */

  private static void reinit() {

    // The window is disposed, then each class's static state is reset, so the next launch starts
    // from a clean state.
    if (me != null) me.dispose();
    Division.reinit();
    IO.reinit();
    Master.reinit();
    Passport.reinit();
    ProbDiv.reinit();
    Problem.reinit();
    Time.reinit();
    Utils.reinit();
    ScoringField.resetPreferences();
    STeamList.reInit();
    WindowList.initializeWindowInfo();
    UpdatableComponentManager.reinit();
  }

  /**
   * Method: launchTournament <br>
   * Creates the Tournament window and waits until the tournament is done.
   */

  private static void launchTournament(File tf) {
    try {
      me = new Tournament(tf);
      possiblyRelaunch();
    } catch (Throwable e) {
      Catcher.getInstance().showDialogAndExit(e);
    }
    // wait for tournament to be done
    while (!tournamentDone) {
      try {
        Thread.sleep(500L);
      } catch (Exception e) {
      }
    }
  }

  private void checkIfNoProblems() {
	Problem[] arr = Problem.getAllProblems();
	if (arr == null) {
		Utils.errorMessage("No problems have been set up.\n\n" +
		"This indicates that you are missing a Challenges.dsc file.\n\n" +
		"Please restore this file and re-run the program.");
		System.exit(1);
	}
  }
  
  private void checkIfNoDivisions() {
		Division[] arr = Division.getAllDivisions();
		if (arr == null) {
			Division.readLevels();
			arr = Division.getAllDivisions();
			if (arr == null) {
				Utils.errorMessage("No Level information has been set up.\n\n"
						+ "This indicates that you are missing a Levels.xml\n"
						+ "file, and that the information cannot\n"
						+ "be automatically created by the program.\n"
						+ "(due some internal error).\n\n"
						+ "Please re-install your program and try again,\n"
						+ "or report this problem to the program maintainers.");
				System.exit(1);
			}
		}

  }
  
  /**
   * Method: anyIssues <br>
   * Returns true if some team has an issue not handled properly.
   */

  public boolean anyIssues() {
    ProbDiv[] pds = ProbDiv.getAllProbDivs();
    for (int i = 0; i < pds.length; i++) {
      if (pds[i].teamsWithIssue()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Method: checkIssues <br>
   * Checks if any teams have an issue not handled properly before performing
   * some action. Allows user to indicate whether that action should continue.
   */

  public boolean checkIssues(String title) {
    if (!anyIssues()) {
      return false;
    }
    // The return value is inverted. It is true, meaning stop, only when an issue exists and the
    // user declines to continue. It is false when there are no issues or the user agrees to go on.
    return Utils
      .showConfirmDialog(
          this,
          title,
          "There is at least one team with\n"
              + "an outstanding issue pending.\n\n"
              + "Do you wish to continue anyway?") ? false : true;
  }

  public static Frame getMainFrame() {
    return me;
  }

  public static boolean launch(String[] args) {
    Catcher.getInstance();
    Catcher
      .setDeveloperInfo("the Scoring Program Developers at " + Version.getDeveloperEmail());
    Catcher.setBuildNumber(Version.getDispVersion());
    Utils.initialize();
    File tf = null;
    for (int i = 0; i < args.length; ++i) {
      if (args[i].equals("-manifestIndex")) {
        UpdatableComponentManager.setManifestIndexURLPattern(args[i + 1]);
        ++i;
      } else
      if (args[i].matches("-{1,2}open")) {
        File f = new File(args[i + 1]);
        if (!f.exists()) {
          Utils.showFatalMessage("Tournament file "
              + f.getAbsolutePath() + " not found");
          System.exit(1);
        } else
        if (!Master.validTournamentFile(f)) {
          Utils.showFatalMessage("Base name of tournament file is invalid:\n\n"
              + f.getAbsolutePath()
              + "\n\nBase name must be \""
              + "Tournament.ditf" + "\"");
        } else {
          tf = f;
          ++i;
        }
      } else {
        Utils.showFatalMessage("Unknown option: " + args[i]);
      }
    }
    try {
      // These flags are static and stay set between relaunches, so they are reset before each
      // launch. The returned relaunchFlag tells the caller whether to start another launch.
      relaunchFlag = false;
      tournamentDone = false;
      launchTournament(tf);
      WindowList.setWindowPreferences();
      reinit();
    } catch (Throwable e) {
      Catcher.getInstance().showDialogAndExit(e);
    }
    return relaunchFlag;
  }

  public boolean isEmpty() {
    // A missing model counts as empty.
    return model == null ? true : model.getRowCount() == 0;
  }

  public static void saveAllAndRestart() {
    saveAllAndRestart(
        "Reloading tournament window to reflect added challenge levels.\n\n"
            + "This will close all challenge/level windows.",
            new File(Prefs.getFileProperty(PrefName.DATA_DIRECTORY)),true);
  }
  
  public static void saveAllAndRestart(String msg, File newDir, boolean forceSave) {
	  if (!forceSave) {
		  File oldDir = new File(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
		  try {
			// If the old and new directories differ canonically, a save is forced. If resolving a
			// path throws, forceSave stays false and only the message is shown.
			forceSave = !oldDir.getCanonicalPath().equals(newDir.getCanonicalPath());
		} catch (Exception e) {
		}
	  }
  	  if (forceSave) {
  		getInstance().saveAll(msg);
  	  } else {
  		  Utils.showInfoMessage(msg);
  	  }
	  // The stop file is deleted while DATA_DIRECTORY still names the old directory; the new
	  // directory is stored afterwards.
	  SingleRun.deleteFile(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
	  STeamList.hideAllWindows();
	  ProbDiv.reinit();
	  Division.reinit();
	  Prefs.setProperty(PrefName.DATA_DIRECTORY, newDir.getAbsolutePath());
	  Prefs.store();
	  relaunchFlag = true;
	  getInstance().closing();
  }

  /**
   * Method: saveAllAndRestart <br>
   * After saving all teams, records the new data directory and does a restart.
   */

  public static void saveAllAndRestart(String msg, String newDir) {
    getInstance().saveAll(msg);
    SingleRun.deleteFile(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
    STeamList.hideAllWindows();
    ProbDiv.reinit();
    Division.reinit();
    Prefs.setProperty(PrefName.DATA_DIRECTORY, newDir);
    Prefs.store();
    relaunchFlag = true;
    getInstance().closing();
  }

  private boolean saveAll() {
    return saveAll(null);
  }

  private boolean saveAll(String msg) {
    if (ProbDiv.getAllProbDivs() != null) {
      if (!ProbDiv.writeAllFiles()) {
        JOptionPane.showMessageDialog(this,
            "Unexpected error saving team data", "Error saving!!!",
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      StringBuffer buf = new StringBuffer("Saved all team data.");
      if (msg != null) {
        buf.append("\n\n");
        buf.append(msg);
      }
      JOptionPane.showMessageDialog(this, buf.toString(), "Saved",
          JOptionPane.INFORMATION_MESSAGE);
    }
    return true;
  }

  /**
   * Method: openTournament <br>
   * Saves any open team data used for this tournament, then requests a directory
   * to use, and sets up a relaunch with the tournament in that directory.
   * 
   * @param singleInstanceFailure flag indicating that the current tournament
   *        data is not saved and its stop file is not deleted.
   * @return true if a new directory was selected, otherwise false.
   */

  public boolean openTournament(boolean singleInstanceFailure) {
    String currentDirectory = Prefs.getFileProperty(PrefName.DATA_DIRECTORY);
    // Auto-import schedules belong to the current tournament, so they are cancelled before
    // switching directories.
    if (ImportScoresFromDIHQ.getAllSchedules().size() > 0) {
      ImportScoresFromDIHQ.cancelAllSchedules();
      JOptionPane.showMessageDialog(this,"Existing Auto-import schedules cancelled","Auto-imports cancelled",JOptionPane.INFORMATION_MESSAGE);
    }
    if (!singleInstanceFailure) {
      if (!saveAll()) {
        return false;
      }
      // now, write the master again
      File dir = new File(currentDirectory);
      if (dir.exists()) Master.writeMaster();
    }
    if (currentDirectory.endsWith(File.separator)) {
      currentDirectory = currentDirectory.substring(0, currentDirectory
          .length() - 1);
    }
    // The chooser opens in the parent of the current directory, e.g. "/data/t1" opens at "/data".
    String parentDirectory = new File(currentDirectory).getParent();
    String msg[] = {"Select a directory containing an existing tournament."};
    String d = getDirectory(false, msg, parentDirectory);
    if (d == null) return false;
    if (!singleInstanceFailure) {
      SingleRun.deleteFile(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
    }
    Prefs.setProperty(PrefName.DATA_DIRECTORY, d);
    Prefs.store();
    RemoteData.resetTournamentInfo();
    relaunchFlag = true;
    // Setting empty makes closing() skip writeAllFiles, since saveAll has already saved. When
    // singleInstanceFailure is true, nothing is saved at all.
    empty = true;
    closing();
    return true;
  }

  /**
   * Method: getDirectory <br>
   * Prompts the user to select a directory, and if successful returns the name
   * of that directory. If the `newTournamentOperation' flag is true, assumes
   * ability to create a directory.
   * 
   * @param newTournamentOperation Set true to indicate a new directory may be
   *        created.
   * @param msg Message to display to the user. Each element becomes a single
   *        line of the message.
   * @return Name of directory selected, or `null' if none. Name is formatted
   *         using getCanonicalPath(), or getName() if that raises an exception.
   */

  public static String getDirectory(boolean newTournamentOperation,
      String msg[], String initialDir) {
    String fileName = null;
    @SuppressWarnings("unused")
	int fileOperation =
        newTournamentOperation ? 1 : 0;
    if (initialDir == null) {
      initialDir = ".";
    }
    File tmpFile = DirTree
      .showDirTreeDialog(null, "Choose Directory", msg, initialDir);
    if (tmpFile == null) {
      return null;
    }
    try {
      fileName = tmpFile.getCanonicalPath();
    } catch (Exception e) {
      fileName = tmpFile.getName();
    }
    if (!tmpFile.exists()) {
      if (!newTournamentOperation) {
        Utils.showWarningMessage(fileName
            + " does not exist.\nDirectory unchanged.");
        return null;
      }
      // A missing directory is created only for a new tournament. If mkdirs fails, the isDirectory
      // check below rejects the selection.
      tmpFile.mkdirs();
    }
    if (!tmpFile.isDirectory()) {
      Utils.showWarningMessage("Selection must be a directory.\n"
          + "Directory unchanged.");
      return null;
    }
    return fileName;
  }

  /**
   * Method: checkAllScores <br>
   * Calls ProbDiv.doCrossCheck() for each of the levels. Prints nice informative
   * messages if the test failed or passed.
   */

  public static void checkAllScores() {
    StringBuffer buf = new StringBuffer();
    StringBuffer msg = new StringBuffer("Scores are identical! (Phew!)");
    CrossCheckStatus status = new CrossCheckStatus();

    TextDisplay.closeWindow(); // clear any old output
    if (checkAllScores(buf, status)) {
      if (CrossCheckStatus.crossCheckOnlyShowScoreDifferences())
        msg.append("\n(... but I wasn't showing you everything!)");
      else if (status.getUnenteredScoresSkipped())
        msg.append("\n(but some scores were skipped!)");
      Utils.showInfoMessage(msg.toString());
    }
  }

  /**
   * Method: checkAllScores <br>
   * Calls ProbDiv.doCrossCheck() for each of the levels. Prints messages if the
   * test failed. Skipped scores are NOT indicated in the resulting string
   * buffer.
   * 
   * @param retStatus Marked if any unentered scores were skipped by the system
   *        when comparing the scores.
   */

  public static boolean checkAllScores(StringBuffer buf, CrossCheckStatus retStatus) {
    ProbDiv[] pds = ProbDiv.getAllProbDivs();
    boolean unenteredScoresSkipped = false;
    StringBuffer skipped = new StringBuffer(
        "Unentered scores were skipped in these challenge levels:\n");

    for (int n = 0; n < pds.length; ++n) {
      // Each level gets its own status. retStatus is only ever set, never cleared, so it stays
      // marked once any level skipped scores.
      CrossCheckStatus status = new CrossCheckStatus();
      pds[n].doCrossCheck(buf, (Team) null, true, true, status);
      if (status.getUnenteredScoresSkipped()) {
        retStatus.setUnenteredScoresSkipped();
        // Level names after the first are separated by a comma and a newline, each indented by
        // four spaces.
        if (unenteredScoresSkipped) skipped.append(",\n");
        skipped.append("    ");
        skipped.append(pds[n].getName());
        unenteredScoresSkipped = true;
      }
    }
    if (unenteredScoresSkipped) {
      TextDisplay.showMessage("Unentered scores were skipped", skipped
          .toString());
    }
    // An empty buffer means no level reported a difference.
    if (buf.length() == 0) return true;
    TextDisplay.showMessage("Cross-Machine Check Failed", buf.toString());
    return false;
  }

  public String getWindowCode() {
    return "Summary";
  }
  
  public String getExtendedInfo() {
    return null;
  }
  
  public void setExtendedInfo(String info) {
  
  }

  public File getTournamentFile() {
    return tournamentFile; // can be null!
  }
}
