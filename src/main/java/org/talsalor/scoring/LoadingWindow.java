/*
 * Keeps one borderless window holding a LoadingPanel and forwards progress updates to it through
 * static methods. showLoadingWindow must run before any setter, because panel starts null.
 * hideLoadingWindow hides the window later, on the Swing event thread.
 */
package org.talsalor.scoring;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;

//--------------------------------------------------------------------------
/**  A loading window that can be quickly and easily displayed */

public class LoadingWindow
{
  private static JWindow window = null;
  private static LoadingPanel panel = null;

  public static void showLoadingWindow(String progname, String msg)  {
    try {
      panel = new LoadingPanel(progname, msg);
      window = new JWindow((JFrame)null);
      window.setVisible(false);
      window.setContentPane(panel);
      window.pack();
      Utils.fixWindow(window);
      Utils.centerWindow(window);
      window.setVisible(true);
    } catch (Exception e)  {
      Catcher.getInstance().showDialogAndExit(e);
    }
  }  
  
  public static void hideLoadingWindow()  {
    if( window == null ) return;
    // The field is cleared at once, so a second call does nothing, while the local copy lets the
    // queued task still reach this window; panel is kept, so setters still update it.
    final JWindow w = window;
    window = null;
    SwingUtilities.invokeLater( new Runnable() {
        @Override
        public void run(){
            w.setVisible(false);
            Utils.removeAllComponents(w.getContentPane());
        }
    });
  }

  public static void setTeamCount(int count)  {
    panel.setTeamCount(count);
  }

  public static void setTotal(int total)  {
    JProgressBar pbar = panel.getProgressBar();
    pbar.setMinimum(0);
    pbar.setMaximum(total);
    pbar.setValue(0);
  }
  
  public static void setCurrent(int current)  {
    panel.getProgressBar().setValue(current);
  }

  public static void setPhase(int phaseNumber, String phaseMessage)  {
    panel.setPhaseNumber(phaseNumber);
    panel.setPhaseMessage(phaseMessage);
    // Runs after the phase change, so it zeroes the newly selected bar rather than the old one.
    setCurrent(0);
  }

  
  public static void setLoading(String msg)  {
    panel.setProgress(msg);
  }

  public static void main(String[] args)  {
    showLoadingWindow("PROGRAM", "MESSAGE");
  }
}
