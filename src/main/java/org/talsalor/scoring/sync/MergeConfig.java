/*
 * Shows a modal dialog for editing where merge data comes from and which kinds of change are
 * accepted from each merge directory, backed by the shared SyncIO instance. The constructor
 * reloads SyncIO from the data directory, builds the panel and then checkpoints SyncIO, so OK
 * clears the checkpoints and stores, Cancel rolls back and clears them, and Revert rolls back but
 * keeps them. createMainPanel rebuilds the whole content pane from SyncIO after every change. It
 * first runs checkForConflicts, whose results mark duplicate patterns with a leading asterisk and
 * disable OK. The multiple-directory flag is written to Prefs as soon as it is toggled, and Cancel
 * or Revert write the value held in startMultMerge back.
 */
package org.talsalor.scoring.sync;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

/**
 * This class is used to maintain merge preference information.
 * We describe WHERE merge information will come from and WHICH
 * kind of data to accept when merging.  
 * 
 * We define classes of data that we will accept.  The class is 
 * defined by the pattern "Type/ChallengeType/Level".  We may
 * define different values to apply to each class.
 * 
 * Duplicate patterns across merge directories are marked as
 * conflicts that must be resolved before saving.
 */
@SuppressWarnings("serial")
public class MergeConfig extends JDialog {
    private JPanel mainP;
    /**
     * Offers every Popup value; the selection reaches SyncIO through setPopupValue.
     */
    private JComboBox issueBox;
    /**
     * Set true only by doOK, and false when the dialog is shown or cancelled.
     */
    private boolean okHit = false;
    /**
     * Kept across rebuilds so checkForConflicts can set its text before the new panel is
     * assembled.
     */
    private JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    /**
     * One message per duplicated pattern found by checkForConflicts; a non-empty list disables the
     * OK button.
     */
    private List<String> conflicts = new ArrayList<String>();
    /**
     * Patterns flagged as duplicates; their descriptions get a leading asterisk in the directory
     * rows.
     */
    private Set<SyncPattern> conflictPats = new HashSet<SyncPattern>();
    /**
     * True while the combo box is set from code, so setPopupValue ignores the action event that
     * this selection fires.
     */
    private boolean popupInitializing = false;
    private JCheckBox ck;
    /**
     * Multiple-directory flag value that Cancel and Revert write back to Prefs.
     */
    private boolean startMultMerge = false;
    /**
     * Shared SyncIO singleton through which every merge directory setting in this class is read,
     * changed, checkpointed and stored.
     */
    protected static SyncIO sync = SyncIO.getInstance();
    
    /**
     * Setup merge configuration panel, but do not show it.
     */
    public MergeConfig() {
        super((JFrame)null, "Merge Configuration");
        this.setVisible(false);
        // Modal, so setVisible(true) in showDialog blocks the caller until OK or Cancel hides the
        // dialog.
        this.setModal(true);
        // Reload the merge settings from the configured data directory so editing starts from that
        // state.
        sync.reinit(Prefs.getFilePropertyAsFile(PrefName.DATA_DIRECTORY));
        createMainPanel();
        // Checkpoint only after the panel is built, because building may add default merge
        // settings to SyncIO; Cancel and Revert roll back to this point.
        sync.checkpoint(this);
    }
    
    /**
     * Redraw the panel
     */
    public void createMainPanel() {
        // On a rebuild the old panel is emptied before a new one replaces it as the content pane.
        if (mainP != null) {
            mainP.removeAll();
        }
        mainP = new JPanel(new MigLayout("fillx", "", ""));
        // Must run before any rows are built, because the rows read conflictPats to mark
        // duplicates and the OK button reads conflicts.
        checkForConflicts();
        JPanel p = new JPanel(new MigLayout("fillx", "", ""));
        boolean anyDirectories = false;
       
        addHeader(p); 
        
        //
        // Create a panel for the merge defaults
        //
        SyncInfo info = sync.getSyncInfo(SyncPref.MERGE_DIRECTORY, (File) null);
        // Create and register default merge settings on first use so the defaults row has a
        // SyncInfo to show.
        if (info == null) {
            info = SyncUtils.createMergeDefaults();
            sync.setSyncInfo(info);
        }
        // The defaults row gets a single empty description, so addToPanel gives it no row span.
        List<String> configs = new ArrayList<String>();
        configs.add("");
        addToPanel(null, p, new ConfigListener(null), configs);

        //
        // Add any input directories to the panel.
        //
        for (File dir : sync.getDirectories(SyncPref.MERGE_DIRECTORY)) {
            anyDirectories = true;
            p.add(new JSeparator(SwingConstants.HORIZONTAL), "span, growx, wrap");
            configs = new ArrayList<String>();
            for (SyncPattern pat : sync.getPatterns(SyncPref.MERGE_DIRECTORY, dir)) {
                if (conflictPats.contains(pat)) {
                    configs.add("* " + pat.describe());
                } else {
                    configs.add(pat.describe());
                }
            }
            // A directory with no patterns still gets one row, showing a placeholder description.
            if (configs.size() == 0) {
                configs.add("< NONE >");
            }
            // Sort alphabetically, ignoring the leading asterisk conflict marker, so '* B' sorts
            // after 'A' just as 'B' would.
            Collections.sort(configs, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    // s1 & s2 are the descriptions of items to sort
                    // They might begin with '*', in which case we do not 
                    // include it in the sorting.
                    s1 = s1.replaceAll("^\\*\\s*","");
                    s2 = s2.replaceAll("^\\*\\s*","");
                    return s1.compareTo(s2);
                }
            });
            addToPanel(dir, p, new ConfigListener(dir), configs);
        }
        // Without any merge directories, a message row fills the space below the defaults row.
        if (!anyDirectories) {
            p.add(new JSeparator(SwingConstants.HORIZONTAL), "span, growx, wrap");
            p.add(new JLabel("No merge directories configured.", SwingConstants.CENTER),
                    "span, growx, align center 50%, wrap");
        }
        JScrollPane sp = new JScrollPane(p);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.getViewport().setViewSize(p.getPreferredSize());
        mainP.add(sp, "split, span, grow, shrink, wrap, gaptop 5px, gapbottom 3px");
        mainP.add(statusLabel, "span, center, wrap");
        

        // Checkbox allowing merges of the same challenge from multiple directories
        ck = new JCheckBox("Allow Merge of same challenge from Multiple Directories");
        // Re-read on every rebuild; setMultMergeValue keeps the earlier value across its own
        // rebuild.
        startMultMerge = Prefs.getBooleanProperty(PrefName.MERGE_MULTIPLE_DIRECTORIES);
        ck.setSelected(startMultMerge);
        ck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMultMergeValue();
            }
        });
        mainP.add(ck, "align center 50%, wrap");
        mainP.add(new JLabel("Be sure you understand what this does! See the Documentation.",
                              JLabel.LEFT), "align center 50%, wrap");

        mainP.add(new JSeparator(SwingConstants.HORIZONTAL), "span, growx, wrap");
        mainP.add(statusLabel, "span, center, wrap");
        
        JButton b = new JButton("Add Directory");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addDirectory();
            }
        });
        mainP.add(b, "align left 50%, split, span");
        mainP.add(new JLabel(" "), "grow");
        mainP.add(new JLabel("Display merge issues: ", JLabel.LEFT), "gapright 10px, align left 50%");
        issueBox = new JComboBox(Popup.values());
        issueBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPopupValue();
            }
        });
        // setSelectedItem fires the action listener, and the flag stops that selection from being
        // written back to SyncIO.
        popupInitializing = true;
        issueBox.setSelectedItem(SyncIO.getMergePopupProperty());
        popupInitializing = false;
        mainP.add(issueBox, "align right 50%, wrap");
        b = new JButton("OK");
        // OK stays disabled while duplicates remain, so they must be removed, or
        // multiple-directory merges enabled, before saving.
        if (conflicts.size() > 0) {
            b.setEnabled(false);
        }
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        });
        mainP.add(b, "split, span, grow 0, shrink 0, sg btn, tag ok");
        b = new JButton("Cancel");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restores SyncIO to the checkpoint and drops the checkpoints, discarding every
                // edit made since the dialog was built.
                sync.rollback(MergeConfig.this);
                sync.clearCheckpoints();
                okHit = false;
                MergeConfig.this.setVisible(false);
                // reset to the initial value
                Prefs.setProperty(PrefName.MERGE_MULTIPLE_DIRECTORIES, startMultMerge);
            }
        });
        mainP.add(b, "sg btn, grow 0, shrink 0, tag cancel");
        b = new JButton("Revert");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Rolls back but keeps the checkpoints, so the user can go on editing and then
                // revert or cancel again.
                sync.rollback(MergeConfig.this);	
                Prefs.setProperty(PrefName.MERGE_MULTIPLE_DIRECTORIES, startMultMerge);
                createMainPanel();
            }
        });
        mainP.add(b, "sg btn, grow 0, shrink 0, tag revert, wrap");
        
        //
        // Add the main panel to the dialog
        //
        this.setContentPane(mainP);
        this.pack();
        Utils.fixWindow(this);
        
    }

    private void addDirectory() {
        MergeDirOpts dirOpts = new MergeDirOpts();
        // A null directory with false asks for a new directory; ConfigListener opens the defaults
        // with true instead. The panel is rebuilt only if the user pressed OK.
        dirOpts.showDialog(null, false);
        if (dirOpts.wasOKHit()) {
            createMainPanel();
        }        
    }

    private void addHeader(JPanel p) {
        // Column headers: directory, the four Allow columns in the order addToPanel fills them,
        // then the pattern descriptions.
        p.add(new JLabel("Merge Options", SwingConstants.CENTER), "skip, span 5, center, wrap");
        p.add(new JLabel("<HTML><BR>Merge Directory", SwingConstants.LEFT), 
                         "align left baseline, gapright 10px");

        p.add(new JLabel("<HTML><CENTER>Appr<BR>Info", SwingConstants.CENTER), 
                         "sgx allow, align center baseline");

        p.add(new JLabel("<HTML><CENTER>Team<BR>Info", SwingConstants.CENTER), 
                          "sgx allow, align center baseline");

        p.add(new JLabel("<HTML><CENTER>Team<BR>State", SwingConstants.CENTER), 
                          "sgx allow, align center baseline");
  
        p.add(new JLabel("<HTML><CENTER>Team<BR>Score", SwingConstants.CENTER), 
                          "sgx allow, align center baseline");

        p.add(new JLabel("<HTML><BR>Type/Chal/Lev", SwingConstants.LEFT), 
                          "sgx desc, align left baseline, wrap");
    }

    /**
     * Add one or more rows to the given panel describing the given
     * directory.
     * 
     * @param dir the directory
     * @param p the JPanel we're building
     * @param listener the button listener
     * @param configs descriptions of the configurations
     */
    public static void addToPanel(File dir, JPanel p, ActionListener listener, List<String> configs) {
        // With several descriptions, every cell except the description spans that many rows and
        // the extra descriptions fill the rows below; for example three configs give "spany 3, "
        // plus two description-only rows.
        String spany = (configs.size() <= 1 ? "" 
                                            : "spany " + configs.size() + ", ");
        JLabel label;
        // A real directory shows as a read-only text field; the null directory stands for the
        // merge defaults and shows as a label.
        if (dir != null) {
            JTextField tf = new JTextField(20);
            tf.setText(dir.toString());
            tf.setEditable(false);
            p.add(tf, spany + "sgx dir, wmin 200px, align left 50%, gapright 10px");
        } else {
            label = new JLabel("<Merge Defaults>", SwingConstants.LEFT);
            p.add(label, "sgx dir, align left 50%, gapright 10px");
        }
        // A null dir fetches the defaults SyncInfo, which createMainPanel creates first if it is
        // absent.
        SyncInfo info = sync.getSyncInfo(SyncPref.MERGE_DIRECTORY, dir);

        // Four Allow columns, filled in the same order as the header.
        label = getAllowAbbr(info, SyncPref.APPRAISER_CHANGES);
        p.add(label, spany + "sgx allow, align center 50%");
        
        label = getAllowAbbr(info, SyncPref.TEAM_INFO_CHANGES);
        p.add(label, spany + "sgx allow, align center 50%");

        label = getAllowAbbr(info, SyncPref.TEAM_STATE_CHANGES);
        p.add(label, spany + "sgx allow, align center 50%");

        label = getAllowAbbr(info, SyncPref.TEAM_SCORE_CHANGES);
        p.add(label, spany + "sgx allow, align center 50%");

        // The first description shares the row with the directory; the rest are added after the
        // buttons.
        p.add(new JLabel(configs.get(0), SwingConstants.LEFT), "sgx desc, align left 50%");
        // The "modify" and "delete" action commands set here are what ConfigListener dispatches
        // on.
        JButton b = getIconButton("scoring/edit-icon.png", "modify", 
                                  dir == null 
                                  ? "Modify merge defaults"
                                  : "Modify merge directory information");
        b.addActionListener(listener);
        p.add(b, spany + "sgx update, align left 50%");
        // Only real directories can be deleted; the defaults row ends with an empty label instead
        // of a delete button.
        if (dir != null) {
            b = getIconButton("scoring/delicon.png", "delete", "Remove this merge directory");
            b.addActionListener(listener);
            p.add(b, spany + "sgx update, align left 50%, wrap");
        } else {
            p.add(new JLabel(""), "wrap");
        }
        
        // Starts at 1 because the first description is already on the directory's own row.
        for (int i = 1; i < configs.size(); i++) {
            p.add(new JLabel(configs.get(i), SwingConstants.LEFT), 
                  "sgx desc, align left 50%, wrap");
        }
    }

    private static JButton getIconButton(String iName, String command,
                                         String tip) {
        Icon icon = Utils.loadImageIcon(iName);
        JButton b = new JButton(icon);
        b.setActionCommand(command);
        b.setToolTipText(tip);
        b.putClientProperty("JButton.buttonType", "bevel");
        b.setFont(Prefs
                .getFontProperty(PrefName.TOOL_BAR_FONT));
        b.setRolloverEnabled(true);
        // The rollover image name inserts "-roll" before ".png", so "scoring/delicon.png" becomes
        // "scoring/delicon-roll.png".
        iName = iName.replaceAll("\\.png", "-roll.png");
        icon = Utils.loadImageIcon(iName);
        b.setRolloverIcon(icon);
        return b;
    }

    private final static JLabel getAllowAbbr(SyncInfo info, SyncPref name) {
        // Shows "-" when the SyncInfo has no Allow setting for that kind of change.
        JLabel label = new JLabel("-", SwingConstants.CENTER);
        Allow allow = info.getAllow(name);
        if (allow != null) {
            label.setText(allow.getAbbreviation());
        }
        return label;
    }
    
    /**
     * Shared by the edit and delete buttons of one row; the action command tells them apart, and a
     * null dir means the defaults row.
     */
    private class ConfigListener implements ActionListener {
        File dir;
        
        public ConfigListener(File dir) {
            this.dir = dir;
        }
        
        public void actionPerformed(ActionEvent e) {
            MergeDirOpts dirOpts = new MergeDirOpts();
            if (e.getActionCommand().equals("delete")) {
                doDelete(dir);
                createMainPanel();
                return;
            }
            if (e.getActionCommand().equals("modify")) {
                // The second argument is true only for the defaults row; the panel is rebuilt only
                // if the user pressed OK.
                dirOpts.showDialog(dir, dir == null);
                if (dirOpts.wasOKHit()) {
                    createMainPanel();
                }
                return;
            }
            // Any other action command is reported through the Catcher dialog rather than ignored.
            Catcher.getInstance().showDialog(new Exception("Undefined action command: " + e.getActionCommand()));
        }
    }
    
    /**
     * Pop up the merge configuration dialog.  
     */
    public void showDialog() {
        // Resets the result and rebuilds from the current SyncIO state before the modal dialog
        // blocks.
        okHit = false;
        createMainPanel();
        setVisible(true);
    }
    
    /**
     * Ask the user to confirm the directory deletion.  If that's OK, we
     * delete the directory preferences.
     */
    public void doDelete(File dir) {
        // Declining returns at once, leaving both the settings and the panel unchanged.
        if (!Utils.showConfirmDialog(this, "Removing Merge Directory", 
                        "Please confirm that you wish to remove\n" +
                        "the following directory from the list\n" +
                        "of merge directories:\n" +
                        dir.toString())) {
            return;
        }
        SyncInfo info = sync.getSyncInfo(SyncPref.MERGE_DIRECTORY, dir);
        // Nothing is removed when the directory has no SyncInfo, but the panel is still rebuilt.
        if (info != null) {
            sync.removeSyncInfo(info);
        }
        createMainPanel();
    }
    
    /**
     * Clear the checkpointed configuration and store the 
     * configuration.
     */
    public void doOK() {
        // Drops the checkpoints taken at construction, then writes the settings out through
        // SyncIO.
        sync.clearCheckpoints();
        sync.store();
        okHit = true;
        setVisible(false);
    }
    
    private void checkForConflicts() {
        // Unless the user specifies it, don't allow any duplicate type/chal/lev patterns.
        // Duplicates are marked and reported in the status label, and the
        // results can't be saved until they are resolved.
        Set<SyncPattern> pats = new HashSet<SyncPattern>();

        conflictPats.clear();
        conflicts.clear();
        // With multiple-directory merges allowed, no check runs and both lists stay empty.
        if (!Prefs.getBooleanProperty(PrefName.MERGE_MULTIPLE_DIRECTORIES)) {
            for (SyncInfo info : sync.getAllSyncInfo(SyncPref.MERGE_DIRECTORY)) {
                // Each pattern is compared by equals with those seen so far across all merge
                // SyncInfo, repeats inside one directory included. A pattern already flagged is
                // skipped, so three directories sharing pattern X give one message: the first adds
                // X, the second flags it, the third is skipped.
                pats: for (SyncPattern pat : info.getApply()) {
                    if (conflictPats.contains(pat)) {
                        continue;
                    }
                    for (SyncPattern p : pats) {
                        if (p.equals(pat)) {
                            conflicts.add("Duplicate type/chal/lev pattern: " + pat);
                            conflictPats.add(pat);
                            continue pats;
                        }
                    }
                    pats.add(pat);		  
                }
            }
        }
        // The status text refers to the asterisks added to the marked descriptions.
        if (conflicts.size() > 0) {
            statusLabel.setText("* The marked Type/Chal/Lev patterns are duplicates that must be resolved before saving.");
        } else {
            statusLabel.setText(" ");
        }
    }

    /**
     * Display a report showing what has been merged.
     */
    public static void showMergeReport() {
        Utils.showWarningMessage("TBD:  Report");
    }

    /**
     * Store the selected merge issue display preference.
     */
    public void setPopupValue() {	
        // Ignore the event fired while createMainPanel sets the initial selection.
        if (popupInitializing) {
            return;
        }    
        // Records the chosen display mode in SyncIO under the merge directory setting.
        sync.setPopupProperty(SyncPref.MERGE_DIRECTORY, (Popup)issueBox.getSelectedItem());
    }
    
    /**
     * Store the multiple-directory merge flag immediately.
     */
    public void setMultMergeValue() {
        // Written to Prefs immediately; the rebuild reruns the conflict check, so enabling the
        // flag clears every conflict mark and re-enables OK.
        Prefs.setProperty(PrefName.MERGE_MULTIPLE_DIRECTORIES, ck.isSelected());
        // createMainPanel re-reads startMultMerge from Prefs, which already holds the new value,
        // so it is saved and restored to keep the earlier value for Cancel and Revert.
        boolean start = startMultMerge;
        createMainPanel();
        startMultMerge = start;
    
    }

}
