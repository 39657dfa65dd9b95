/*
 * Abstract menu bar giving subclasses the team list, tournament and current ProbDiv, plus exit
 * text and key chosen once at class load (Quit and Q on Mac OS X, Exit and X elsewhere), and the
 * reset and toolbar methods they must supply.
 */
package org.talsalor.scoring;

import java.awt.event.KeyEvent;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.dalvibex.util.OSXSupport;
import org.talsalor.scoring.teamlist.STeamList;

public abstract class ScoringMenuBar extends JMenuBar {
    protected STeamList teamlist;
    protected Tournament tournament;
    protected ProbDiv curr_pd; 
    protected static boolean isOSX = OSXSupport.isMacOSX();
    protected static String exitString = isOSX ? "Quit" : "Exit";
    protected static int exitCode = isOSX ? KeyEvent.VK_Q : KeyEvent.VK_X;
    protected ScoringMenuBar() {;}
    
    public abstract void resetMenu();
    public abstract void resetMenuItems();
    public abstract void populateToolBar(JToolBar toolBar);
    public abstract void resetScoringMenu(boolean enable);
}
