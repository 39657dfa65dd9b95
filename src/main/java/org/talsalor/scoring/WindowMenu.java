package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

import org.dalvibex.calc.Calculator;
import org.dalvibex.swing.BlankIcon;
import org.dalvibex.swing.MenuAdapter;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.VersatileAction;
import org.talsalor.scoring.teamlist.STeamList;

/**
 *  The "Window" menu of the scoring windows. It lists the available windows
 *  so the user can switch between them, optionally marking the current one
 *  with a check mark.
 *
 *@see    org.talsalor.scoring.WindowList
 */

public class WindowMenu extends JMenu {
  ProbDiv curr_pd;
  boolean isTournamentWindow;
  boolean lastSep = false;
  JFrame currentWindow;

  /**
   *  constructor.
   *
   *@param  pd                 the probdiv window we're in, or null if we're in
   *      a tournament window.
   *@param  isTournamentWindow true if we're on a tournament window.
   */
  public WindowMenu(ProbDiv pd, boolean isTournamentWindow) {
    super("Window");
    curr_pd = pd;
    this.isTournamentWindow = isTournamentWindow;
    setMnemonic(KeyEvent.VK_W);
    // The menu is rebuilt each time it opens, so it lists the windows open at that moment.
    this.addMenuListener(new MenuAdapter() {
      public void menuSelected(MenuEvent e) {
        buildWindowMenu();
      }
    });
  }

  /**
   *  Build the Window menu content fresh all the time rather than trying to do
   *  something sneaky.
   */
  public void buildWindowMenu() {
    removeAll();
    // Reset so that "Hide others" spares only the window checked in this build, or no window if
    // none was checked.
    currentWindow = null;
    if (Prefs.getBooleanProperty(PrefName.EXTERNAL_CALCULATOR_ENABLED) && Prefs
        .getBooleanProperty(PrefName.CALCULATOR_ENABLED)) {
      // A null frame stands for the calculator. It is listed only when both calculator preferences
      // are on.
      addMenu(new WindowAction("Calculator", null), false, false);
    }
    // The boolean argument marks the current window. When window checks are off, that item is left
    // out of the menu entirely.
    addMenu(new WindowAction("Tournament Summary", Tournament.getInstance()),
        isTournamentWindow, false);
    // don't allow user to pop up an empty teamlist window
    addMenu(new WindowAction("All Teams", STeamList.getMainInstance()),
        !isTournamentWindow && (curr_pd == null)
        && (ProbDiv.getProbDivCount() > 0), false);

    ProbDiv[] pd = ProbDiv.getAllProbDivs();
    if (pd != null) {
      // Sorted by problem display name, then by division name, so windows of the same challenge
      // sit together.
      Arrays.sort(pd,
          new Comparator() {
        public int compare(Object o1, Object o2) {
          ProbDiv pd = (ProbDiv) o1;
          String p1 = pd.getProblem().getDisplayName();
          String d1 = pd.getDivision().getName();
          pd = (ProbDiv) o2;
          String p2 = pd.getProblem().getDisplayName();
          String d2 = pd.getDivision().getName();
          int pcomp = p1.compareTo(p2);
          int dcomp = d1.compareTo(d2);
          if (pcomp == 0) {
            return dcomp;
          } else {
            return pcomp;
          }
        }
      });

      // Tracks the challenge of the last listed window. A separator is requested before the first
      // window of each new challenge. It updates only when a window is actually listed.
      String lastChallenge = "";
      for (int i = 0; i < pd.length; i++) {
        String challenge = pd[i].getProblem().getDisplayName();
        pd[i].getDivision().getName();
        STeamList stl;
        if ((stl = STeamList.findProbDivWindowUnsafe(pd[i]))
            != null) {
          addMenu(new WindowAction(stl.getTitle(), stl), pd[i].equals(curr_pd)
              , !(challenge.equals(lastChallenge)));
          lastChallenge = challenge;
        }
      }
    }
    addSeparator();
    add(hideOthersAction.createJMenuItem());
  }

  /**
   * Both icons are 13 px so that checked and unchecked labels line up.
   */
  private static Icon checkIcon = Utils.loadImageIcon("amber3/check13-nobox.png");
  private static Icon uncheckIcon = new BlankIcon(13); // preserve action alignment

  /**
   * With checks on, every item is shown and only the current one carries the check icon. With
   * checks off, the current window is omitted. A separator is added only when needSep is true and
   * lastSep is false.
   */
  private void addMenu(WindowAction wa, boolean checked, boolean needSep) {
    if (needSep && !lastSep) {
      addSeparator();
    }
    if (Prefs.getBooleanProperty(PrefName.WINDOW_CHECKS)) {
      JMenuItem mi = wa.createJMenuItem();
      if (checked) {
        mi.setIcon(checkIcon);
      } else {
        mi.setIcon(uncheckIcon);
      }
      add(mi);
      lastSep = false;
    } else {
      if (!checked) {
        add(wa.createJMenuItem());
      }
      lastSep = needSep;
    }
    // The current frame is recorded even when its item was omitted.
    if (checked) {
      currentWindow = wa.getFrame();
    }
  }

  VersatileAction hideOthersAction = new VersatileAction("Hide others") {
    public void doAction(ActionEvent e) {
      WindowList.hideAllBut(currentWindow);
    }
  };

  /**
   *  This action brings a window to the front and makes it visible if it was
   *  hidden. It's used by TD to cycle through the available windows.
   *
   */
  class WindowAction
      extends VersatileAction {
    String menuName;
    Tournament tournament;
    STeamList teamlist;
    JFrame frame;

    /**
     * frame must be a Tournament, an STeamList or null, otherwise an Error is thrown. For a team
     * list, the database resync and the filter refresh run every time the menu is built.
     */
    public WindowAction(String menuName, JFrame frame) {
      super(menuName);
      this.menuName = menuName;
      this.frame = frame;
      if (frame instanceof Tournament) {
        tournament = (Tournament) frame;
        teamlist = null;
      } else if (frame instanceof STeamList) {
        teamlist = (STeamList) frame;
        STeamList.resyncDatabase();

        // refresh the filter values when this menu gets built
        teamlist.updateFilterValues();
        tournament = null;
      } else if (frame == null) {
        teamlist = null;
        tournament = null;
      } else {
        throw new Error("WindowAction constructor for unknown window class: "
            + frame.getClass());
      }
    }

    public JFrame getFrame() {
      return frame;
    }

    public void doAction(ActionEvent e) {
      if (frame == null) {
        // a null frame stands for the calculator
        Calculator.popupCalculator();
      } else {
        frame.setVisible(true);
        Utils.makeFrameCurrent(frame);
      }
    }
  }
}
