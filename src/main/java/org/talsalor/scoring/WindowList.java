package org.talsalor.scoring;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import javax.swing.JFrame;

import org.dalvibex.swing.WindowInfo;
import org.talsalor.scoring.teamlist.STeamList;

/**
 *  The WindowList class is used to build and maintain the list of windows
 *  which may appear on the screen. The list is used in two ways:
 *
 *  <ul>
 *    <li>It is used to save and restore the window locations between
 *        sessions.
 *
 *    <li>It is used to roll up the set of windows on the screen when the user
 *        selects the "Hide others" menu item.
 *  </ul>
 *
 *@see    org.talsalor.scoring.WindowMenu
 */

public class WindowList {
  /**
   *  Build the list of the tournament window, the main team list window and
   *  every open problem/division window.
   *
   *@return    a List object
   */
  public static List buildWindowList() {
    // Order is tournament window, main team list if it exists, then each problem/division window
    // that is open. Callers cast every element to CodedWindow, so anything added here must
    // implement it or restore and save fail with a ClassCastException.
    ArrayList list = new ArrayList();
    list.add(Tournament.getInstance());
    // The Unsafe lookup only tests whether the main team list exists; it is added only when it
    // does.
    if (STeamList.getMainInstanceUnsafe() != null) {
      list.add(STeamList.getMainInstance());
    }

    ProbDiv[] pd = ProbDiv.getAllProbDivs();
    if (pd != null) {
      for (int i = 0; i < pd.length; i++) {
        JFrame f;
        if ((f = STeamList.findProbDivWindow(pd[i])) != null) {
          list.add(f);
        }
      }
    }
    return list;
  }

  /**
   * Separates the code and the window entries in the saved WINDOW_INFO string, as
   * "code::entry::entry". Entries must not contain it. split() reads it as a regex, and "::" has
   * no special characters.
   */
  public static final String DELIMITER = "::";

  /**
   *  Do the work for the "hideOthers" menu item.
   *
   *@param  dontClose  JFrame that should be left open
   */
  public static void hideAllBut(JFrame dontClose) {
    Iterator iter = buildWindowList().iterator();
    while (iter.hasNext()) {
      JFrame f = (JFrame) iter.next();
      // OR-ing in ICONIFIED keeps the other extended-state bits, such as maximized. A null
      // dontClose never equals a frame, so then every visible listed window is iconified.
      if (!f.equals(dontClose) && f.isVisible()) {
        f.setExtendedState(f.getExtendedState() | Frame.ICONIFIED);
      }
    }
  }

  /**
   *  Get the saved location of a window.
   *
   *@param  name  The window to get the location for.
   *@return       the window bounds, or null if the window is unknown.
   */
  public static Rectangle getLocation(String name) {
    WindowInfo wi = WindowInfo.findEntry(name);
    if (wi != null) {
      return wi.getLocation();
    }
    return null;
  }

  /**
   *  Get the saved extended info of a window.
   *
   *@param  name  The window to get the extended info for.
   *@return       the extended info, or null if the window is unknown.
   */
  public static String getExtendedinfo(String name) {
    WindowInfo wi = WindowInfo.findEntry(name);
    if (wi != null) {
      return wi.getExtendedInfo();
    }
    return null;
  }

  /**
   *  Generate the code I use to make sure that the state of the windows from
   *  one session gets used for the correct version of the software and the
   *  correct tournament.
   *
   *@return    the calculated code
   */
  public static String calculateCode() {
    // Changing the title or the data directory changes this value, and saved layouts are then
    // ignored. The result is the unsigned CRC as a decimal string, 0 to 4294967295.
    CRC32 crc = new CRC32();
    String code = Master.getTitle() + "::"
        + Prefs.getFileProperty(PrefName.DATA_DIRECTORY);
    crc.update(code.getBytes());
    return String.valueOf(crc.getValue());
  }

  /**
   *  Read the window info and take it to the screen. Called when the
   *  application starts.
   */
  public static void initializeWindowInfo() {
    String wi = Prefs.getStringProperty(PrefName.WINDOW_INFO);
    if ((wi != null) && (wi.length() != 0)) {
      // split() drops trailing empty strings, so parts is empty only when the string holds nothing
      // but delimiters.
      String[] parts = wi.split(DELIMITER);
      if (parts.length == 0) {
        // no windows saved
        WindowInfo.setCode("");
        return;
      }
      String code = calculateCode();
      // The current code is set even if the saved entries are rejected below, so the next save is
      // tagged for this session.
      WindowInfo.setCode(code);
      if (!code.equals(parts[0])) {
        // saved windows are not for this tournament or version of code
        return;
      } else {
        // for each WindowInfo entry, add it to the current bunch of info
        for (int i = 1; i < parts.length; i++) {
          WindowInfo.addEntry(parts[i]);
        }

        // get the currently open windows and set their locations
        Iterator iter = buildWindowList().iterator();
        while (iter.hasNext()) {
          CodedWindow window = (CodedWindow) iter.next();
          WindowInfo info = WindowInfo.findEntry(window.getWindowCode());
          if (info != null) {
            window.setBounds(info.getLocation());
            window.setExtendedInfo(info.getExtendedInfo());
          }
        }
      }
    } else {
      WindowInfo.setCode("");
    }
  }

  /**
   *  Get the info for each window and store them away. Put them in the
   *  preferences structure and write the preferences back to disk.
   */
  public static void setWindowPreferences() {
    // Starting with the code gives the "code::entry..." layout that initializeWindowInfo()
    // expects.
    StringBuffer buf = new StringBuffer(calculateCode());
    WindowInfo.setCode(buf.toString());
    Iterator iter = buildWindowList().iterator();
    while (iter.hasNext()) {
      CodedWindow window = (CodedWindow) iter.next();
      WindowInfo wi = new WindowInfo(window.getWindowCode(), window
          .getBounds());
      if (wi != null) {
        wi.setExtendedInfo(window.getExtendedInfo());
        WindowInfo.addEntry(wi);
        buf.append(DELIMITER);
        buf.append(wi.toString());
      }
    }
    Prefs.setProperty(PrefName.WINDOW_INFO, buf.toString());
    Prefs.store();
  }
}
