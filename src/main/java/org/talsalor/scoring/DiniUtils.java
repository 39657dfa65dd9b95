/*
 * Static helpers for the Swing interface: the help folder path, applying the look and feel chosen
 * in Prefs, shrinking windows to the configured maximum size, and the grid-line style for tables.
 */
package org.talsalor.scoring;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.talsalor.scoring.teamlist.STeamList;

public class DiniUtils {
  private static String helpFileLocation =
          System.getProperty("user.dir") + System.getProperty("file.separator") + "docs";

  // Help location
  public static String getHelpFileLocation() {
    return helpFileLocation;
  }

  public static void setLookAndFeel() {
    try {
      if (Prefs.getBooleanProperty(PrefName.USE_SYSTEM_LOOK_AND_FEEL)) {
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } else {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        System.setProperty("apple.laf.useScreenMenuBar", "false");
      }
    } catch (Exception e) {
    }

    // A look-and-feel failure is swallowed above, so renderers and the Tournament window are
    // refreshed either way.
    STeamList.resyncRenderers();
    SwingUtilities.updateComponentTreeUI(Tournament.getInstance());
  }

  // Resize and relocate a window, if necessary, so that it will fit
  // within the maximum window size.
  public static void checkWindow(Window w) {
    Dimension wdim = w.getSize();
    Dimension max = Prefs.getDimensionProperty(PrefName.MAX_WINDOW_SIZE);
    // Each side is clamped separately: a 1200x500 window with a 1000x800 maximum becomes 1000x500
    // and keeps its location, since only a size equal to the maximum on both sides moves it.
    Dimension ndim = new Dimension(Math.min(max.width, wdim.width),
            Math.min(max.height, wdim.height));
    if (!ndim.equals(wdim)) {
      w.setSize(ndim);
      w.pack();
    }
    if (ndim.equals(max))
      w.setLocation(Prefs.getPointProperty(PrefName.MAX_WINDOW_LOC));
  }

  public static void setTableStripes(JTable table) {
    if (Prefs.getBooleanProperty(PrefName.TABLE_STRIPES)) {
      // Striped mode hides all grid lines, then turns vertical ones back on, leaving only
      // horizontal lines off.
      table.setShowGrid(false);
      table.setShowVerticalLines(true);
    } else {
      table.setShowGrid(true);
      table.setShowVerticalLines(true);
      table.setShowHorizontalLines(true);
    }
  }
}
