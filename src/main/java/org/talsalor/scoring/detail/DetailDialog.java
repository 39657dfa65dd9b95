package org.talsalor.scoring.detail;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Utils;
import org.dalvibex.text.MacroReplace;
import org.talsalor.scoring.Appraiser;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.ScoreDetail;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.scores.ScoreDialog;

/**
 * This is the dialog that is used to get input from the user to enter
 * data about scoring.
 * <p>
 * This is for input about a single score item.
 * It is only used to gather the data.
 */

public class DetailDialog {
    private ScoreDetail detail;
    private Team team;
    private Appraiser appraiser;
    private boolean dialogAccepted;
    private PluginComponent pluginComp;
    private JPanel mainPanel;
    
    /**
     * Creates a new DetailDialog
     * 
     * @param detail
     *            The ScoreDetail for the score data
     * @param team
     *            The team to be scored
     * @param appraiser
     *            The appraiser producing the scores
     */
    public DetailDialog(ScoreDetail detail, Team team,
            Appraiser appraiser) {
        this.detail = detail;
        this.team = team;
        this.appraiser = appraiser;
        dialogAccepted = false;
    }

    /**
     * Creates a new DetailDialog, keeping the team but without the
     * appraiser.
     * 
     * @param detail
     *            The ScoreDetail for the score data
     * @param team
     *            The team to be scored
     */
    public DetailDialog(ScoreDetail detail, Team team) {
        this(detail, team, null);
    }

    /**
     * @return the team associated with this detail dialog
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Gives "" or "id/", so with appraiser id 3 and plugin "Style" the title ends in "... /
     * 3/Style".
     */
    private final String getAppraiserString() {
        if (appraiser == null)
            return "";
        return appraiser.getId() + "/";
    }

    /**
     * Create the title string for the window.
     * 
     * @param modifiable
     *            true if the data can be changed; not used for the title
     * @return the title for the window
     */
    public String getDialogTitle(boolean modifiable) {
        // A team is required; the title cannot be built without it.
        if (team == null)
            throw new RuntimeException("team is null");
        return team.getPassportString() + " / " + team.getTown() + " / "
                + getAppraiserString() + detail.getPluginName();
    }

    /**
     * Show the data entry dialog
     * 
     * @param parent
     *            parent Window of the dialog
     * @param modifiable
     *            normally the data can be modified, but if this flag
     *            is false you can look at things but not change them.
     * @return true if the changes were retained, else false
     */
    public boolean showDialog(Component parent, boolean modifiable) {
        // owner must be a Frame or a Dialog, otherwise a RuntimeException is thrown below.
        Window owner = Utils.getWindowParent(parent);
        ActionListener okListener = null;
        ActionListener cancelListener = null;
        ActionListener printListener = null;
        // A fresh plugin component is built on every call, and the accepted flag is reset to
        // match.
        pluginComp = detail.createEntryPanel(modifiable);
        dialogAccepted = false;
        JDialog dialog;
        if (owner instanceof Frame) {
            // Modal, so setVisible(true) further down blocks until the dialog is hidden.
            dialog = new JDialog((Frame) owner, getDialogTitle(modifiable),
                    true);
        } else if (owner instanceof Dialog) {
            dialog = new JDialog((Dialog) owner, getDialogTitle(modifiable),
                    true);
        } else {
            throw new RuntimeException(
                    "setupDialog() called with invalid window parent");
        }

        final JDialog dialog_final = dialog;
        mainPanel = new JPanel(new MigLayout("fillx", "", ""));
        List<JLabel> list = getTeamHeader();
        // Header lines are added only when at least one line is non-blank after macro replacement.
        if (list.size() > 0) {
            for (JLabel l : getTeamHeader()) {
                mainPanel.add(l, "center, span, wrap");
            }
        }
        mainPanel.add(pluginComp, "span, wrap, growx, growy");


        JButton ok = new JButton("OK");
        
        JButton cancel = new JButton("Cancel");
        
        JButton print = new JButton("Save & Print");
        // Steps: validate, copy into detail, recalculate, print, then mark accepted. A
        // DetailException shows on top and keeps the dialog open, but detail may already hold the
        // copied data if a later step threw. In read-only mode the button only closes.
        print.addActionListener(printListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (modifiable) {
                    try {
                        pluginComp.doOK();
                        pluginComp.copyPluginData(detail);
                        detail.calculateScoreValue();
                        detail.printData(team);
                        dialogAccepted = true;
                    } catch (DetailException de) {
                        de.showDialog(dialog_final);
                        return;
                    }
                }
                dialog_final.setVisible(false);
            }
        });

        // Same as "Save & Print" without printing. Accepted only if every step succeeds.
        ok.addActionListener(okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (modifiable) {
                    try {
                        pluginComp.doOK();
                        pluginComp.copyPluginData(detail);
                        detail.calculateScoreValue();
                        dialogAccepted = true;
                    } catch (DetailException de) {
                        de.showDialog(dialog_final);
                        return;
                    }
                }
                dialog_final.setVisible(false);
            }
        });

        mainPanel.add(ok, "tag ok, sg button, split");
        mainPanel.add(print, "tag yes, sg button");
        cancelListener = (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pluginComp.doCancel();
                dialogAccepted = false;
                dialog_final.setVisible(false);
            }
        });
        // Read-only dialogs get no Cancel button; only OK or closing the window dismisses them.
        if (modifiable) {
            cancel.addActionListener(cancelListener);
            mainPanel.add(cancel, "tag cancel, sg button");
        }
        pluginComp.registerDialog(this);
        dialog.setContentPane(mainPanel);
        // Closing hides the dialog, which ends the modal wait. windowClosing runs first: it
        // cancels, then saves through OK on confirmation. The dialog hides even if that OK fails
        // validation, so the result is then false.
        dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        dialog.pack();
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                pluginComp.doCancel();
                if (pluginComp.isModified()
                        && Utils
                        .showConfirmDialog("Do you want to save your changes?")) {
                    // save by simulating a click on OK
                    ok.doClick();
                }
            }
        });
        // Busy cursor on the owner for as long as the modal dialog is up, reset once it closes.
        if (owner instanceof JFrame)
            Utils.setBusyCursor((JFrame) owner);
        else if (owner instanceof JDialog)
            Utils.setBusyCursor((JDialog) owner);
        
        dialog.setVisible(true);
        
        if (owner instanceof JFrame)
            Utils.resetBusyCursor((JFrame) owner);
        else if (owner instanceof JDialog)
            Utils.resetBusyCursor((JDialog) owner);
        
        ok.removeActionListener(okListener);
        if (cancel != null) {
            cancel.removeActionListener(cancelListener);
        }
        print.removeActionListener(printListener);
        dialog.dispose();
        // True only if OK or "Save & Print" finished without a DetailException.
        return dialogAccepted;
    }

    /**
     * team.getProbDiv() must be non-null. Unknown macros become "?UNK?". A line whose replacement
     * throws becomes empty, and blank lines are dropped.
     */
    protected List<JLabel> getTeamHeader() {
        MacroReplace mrep = new MacroReplace(false);
        String[] headerCodes = ScoreDialog.headerCodes;
        ProbDiv pd = team.getProbDiv();
        mrep.setUnknown("?UNK?");
        mrep.addMacro("Challenge", pd.getProblem().getDisplayName());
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
        Prefs.getMultiLineStringProperty(PrefName.SCORE_HEADER_LINES);
        List<JLabel> labels = new ArrayList<JLabel>();
        for (String line : Prefs
                .getMultiLineStringProperty(PrefName.SCORE_HEADER_LINES)) {
            try {
                line = mrep.replaceMacros(line);
            } catch (Exception e) {
                line = "";
            }
            line = line.trim();
            if (line.length() > 0)
                labels.add(new JLabel(line, JLabel.CENTER));
        }
        return labels;
    }

    /**
     * Null until showDialog() runs; afterwards it holds the panel of the last dialog shown.
     */
    public JPanel getMainPanel() {
        return mainPanel;
    }
}
