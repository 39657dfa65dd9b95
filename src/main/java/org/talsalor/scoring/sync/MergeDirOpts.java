/*
 * Edits the merge settings for one merge directory, or for the merge defaults, held by the shared
 * SyncIO instance, in a modal dialog. showDialog looks up the stored SyncInfo, copies it into
 * newInfo and calls resetInformation, which fills the directory field, the four Allow boxes and
 * the type/challenge/level list, then shows the dialog and blocks until it is hidden. The list
 * shows describe() text kept index-for-index with the pats vector; the type, challenge and level
 * boxes edit the selected entry and Update writes it back. OK validates, copies the controls into
 * newInfo and stores it in SyncIO, replacing the original when it differs; wasOKHit then tells the
 * caller how the dialog closed.
 */
package org.talsalor.scoring.sync;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.ArrowPanel;
import org.dalvibex.swing.BlankIcon;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.DirTree;
import org.dalvibex.swing.SingleSelectionModel;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.Division;
import org.talsalor.scoring.GuidFile;
import org.talsalor.scoring.Problem;

/**
 * One instance can serve many showings, because showDialog resets okHit, originalInfo, newInfo and
 * the list before each one.
 */
public class MergeDirOpts extends JDialog
    {
    private JPanel mainP;
    private JLabel mergeDirLabel;
    private JLabel mergeOptsLabel;
    private JLabel tclLabel;
    private JLabel selValueLabel;
    private JLabel typeLabel;
    private JLabel chalLabel;
    private JLabel levelLabel;
    private JTextField directoryField;
    private JLabel directoryStatus;
    private JButton browseButton;
    private JComboBox addAppBox;
    private JComboBox teamInfoBox;
    private JComboBox teamStateBox;
    private JComboBox teamScoreBox;
    /**
     * Set true only by doOK after it has stored newInfo; cleared by showDialog and by a confirmed
     * cancel.
     */
    private boolean okHit = false;
    private JList tclList;
    private DefaultListModel listModel;
    private ArrowPanel arrowP;
    private JComboBox typeBox;
    private JComboBox challengeBox;
    private JComboBox levelBox;
    private JButton updateButton;
    /**
     * Entry read from SyncIO for the directory being edited, or null when a new directory is being
     * added; doOK uses it to choose between replacing and adding, and verifyDirectory skips it in
     * the duplicate check.
     */
    private SyncInfo originalInfo = null;
    /**
     * When true the dialog edits the merge defaults: directory and type/challenge/level controls
     * are hidden and only the four Allow options are copied into newInfo.
     */
    private boolean isDefault = false;
    /**
     * Working copy built with the copy constructor, so edits only reach SyncIO when doOK stores
     * it.
     */
    private SyncInfo newInfo = null;
    /**
     * Parallel to listModel: pats element i is the pattern whose describe() text is listModel
     * element i, so every add, set and remove must change both at the same index.
     */
    private Vector<SyncPattern> pats = new Vector<SyncPattern> ();
    
    protected static SyncIO sync = SyncIO.getInstance ();
    
    private static final String ALL_CHALLENGES = "All Challenges";
    private static final String ALL_LEVELS     = "All Levels";
    /**
     * Extra first item in each Allow box when not editing defaults; choosing it removes that
     * option from newInfo.
     */
    private static final String USE_DEFAULT    = "Use Merge Defaults";

    public MergeDirOpts ()
        {
        super ((JFrame) null, "Merge Directory Options");
        setVisible (false);
        // Being modal, the setVisible (true) at the end of resetInformation blocks the caller of
        // showDialog until doOK or doCancel hides the dialog.
        setModal (true);
        
        mainP = new JPanel (new MigLayout ("fillx", "", ""));

        directoryStatus = new JLabel (" ", SwingConstants.LEFT);
        // Uses DirectoryDocument so every edit of the text refreshes directoryStatus.
        directoryField = new JTextField (25)
            {
            @Override
            public Document createDefaultModel ()
                {
                return new DirectoryDocument ();
                }
            };
            
        browseButton = new JButton ("Browse...");
        browseButton.addActionListener (new ActionListener ()
            {
            // Passing false makes the directory browser start from the current field text instead
            // of ".".
            public void actionPerformed (ActionEvent e) { selectMergeDirectory (false); }
            });
        
        mergeDirLabel = new JLabel ("Merge from directory: ", SwingConstants.RIGHT);
        
        mainP.add (mergeDirLabel, "gapright 5px, align left 50%, sg dirLabel, split, span");
        mainP.add (directoryField,  "gapright 5px, growx, align left 50%");
        mainP.add (browseButton, "align left 50%, wrap");
        mainP.add (new JLabel (""),  "gapright 5px, sg dirLabel, split, span");
        mainP.add (directoryStatus, "gapright 5px, align left 50%, wrap");

        // Initial contents only; setComboBox refills each box on every showing, adding USE_DEFAULT
        // when not editing defaults.
        addAppBox    = new JComboBox (Allow.values ());
        teamInfoBox  = new JComboBox (Allow.values ());
        teamStateBox = new JComboBox (Allow.values ());
        teamScoreBox = new JComboBox (Allow.values ());

        mergeOptsLabel = new JLabel ("Merge Options for this directory:", SwingConstants.CENTER);
        mainP.add (mergeOptsLabel, "gaptop 5px, gapbottom 5px, center, split, span, wrap");
        mainP.add (new JLabel (" "), "growx");
        mainP.add (new JLabel ("Appraiser changes: ", SwingConstants.RIGHT), "align right 50%");
        mainP.add (addAppBox,    "align left 50%");
        mainP.add (new JLabel (" "), "growx");
        mainP.add (new JLabel (" "), "growx");
        mainP.add (new JLabel ("Team information changes: ", SwingConstants.RIGHT), "align right 50%");
        mainP.add (teamInfoBox,  "align left 50%");
        mainP.add (new JLabel (" "), "growx, wrap");
        mainP.add (new JLabel (" "), "growx");
        mainP.add (new JLabel ("Team status changes: ", SwingConstants.RIGHT), "align right 50%");
        mainP.add (teamStateBox, "align left 50%");
        mainP.add (new JLabel (" "), "growx");
        mainP.add (new JLabel (" "), "growx");
        mainP.add (new JLabel ("Team score changes: ", SwingConstants.RIGHT), "align right 50%");
        mainP.add (teamScoreBox, "align left 50%");
        mainP.add (new JLabel (" "), "growx, wrap");
        
        mainP.add (new JSeparator(SwingConstants.HORIZONTAL), "split, span, growx, wrap");
        
        // Routes each single-selection change to doSelect with the old and new index, so unsaved
        // box edits for the old entry can be offered for saving before the boxes show the new one.
        SingleSelectionModel selectionModel = new SingleSelectionModel ()
            {
            @Override
            public void updateSingleSelection (int oldIndex, int newIndex)
                {
                doSelect (oldIndex, newIndex);
                }
            };

        listModel = new DefaultListModel ();
        tclList = new JList (listModel);
        tclList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        tclList.setSelectionModel (selectionModel);
        tclList.setVisibleRowCount (6);
        
        JScrollPane sp = new JScrollPane (tclList);
        JPanel fp = new JPanel (new MigLayout ("fillx", "", ""));

        // The panel's add and remove commands go to addTCL and removeTCL.
        arrowP = new ArrowPanel (false)
            {
            @Override
            public void doCommandAdd ()
                {
                addTCL ();
                }
            
            @Override
            public void doCommandRemove ()
                {
                removeTCL ();
                }
            };
        
        // Enables Update only when the boxes differ from the selected pattern; skipped while
        // listToDetail loads the boxes, because those setSelectedItem calls fire action events as
        // well.
        ActionListener aListener = new ActionListener ()
            {
            public void actionPerformed (ActionEvent e)
                {
                if (!updatingDetail)
                    {
                    updateButton.setEnabled (dataChanged (tclList.getSelectedIndex ()));
                    }
                }
            };

        tclLabel = new JLabel ("Type/Challenge/Levels:", SwingConstants.CENTER);
        fp.add (tclLabel, "spanx 2, growx, gapbottom 10px, center");
        updateButton = new JButton ("Update", Utils.loadImageIcon ("scoring/left_arrow.png"));
        // A blank icon of the same size replaces the arrow when Update is disabled.
        updateButton.setDisabledIcon (new BlankIcon (24));
        updateButton.addActionListener (new ActionListener ()
            {
            // Writes the current box values over the selected list entry.
            public void actionPerformed (ActionEvent e) { detailToList (tclList.getSelectedIndex ()); }
            });
        fp.add (updateButton, "spany 5, align center 50%");
        selValueLabel = new JLabel ("Currently selected value:", SwingConstants.CENTER);
        fp.add (selValueLabel, "align center 50%, spanx 2, gapbottom 10px, wrap");
        
        arrowP.addComponent (sp);
        arrowP.setBorder (BorderFactory.createEtchedBorder ());

        fp.add (arrowP, "spany 4, spanx 2, growx, growy, gapright 20px");

        typeBox = new JComboBox (IcTc.values ());
        typeBox.addActionListener (aListener);
        
        typeLabel = new JLabel ("Type: ", SwingConstants.RIGHT);
        fp.add (typeLabel, "align right 50%, gapright 5px, sg label");
        fp.add (typeBox, "sg editbox, align left 50%, wrap");
        
        // ALL_CHALLENGES comes first and maps to "*" in readDetail and listToDetail; the rest are
        // challenge names.
        Vector<String> list = new Vector<String> ();
        list.add (ALL_CHALLENGES);
        for (Problem p : Problem.getEveryChallenge (true))
            list.add (p.getName ());
        challengeBox = new JComboBox (list);
        challengeBox.addActionListener (aListener);
        chalLabel = new JLabel ("Challenge: ", SwingConstants.RIGHT);
        fp.add (chalLabel, "align right 50%, gapright 5px");
        fp.add (challengeBox, "sg editbox, align left 50%, wrap");
        
        list = new Vector<String> ();
        // ALL_LEVELS likewise stands for the level "*".
        list.add (ALL_LEVELS);
        for (String s : Division.getAllDivisionNames ())
            list.add (s);
        levelBox = new JComboBox (list);
        levelBox.addActionListener (aListener);
        levelLabel = new JLabel ("Level: ", SwingConstants.RIGHT);
        fp.add (levelLabel, "align right 50%, gapright 5px");
        fp.add (levelBox, "sg editbox, align left 50%, wrap");
        
        fp.add (new JLabel (""), "span, wrap");
        
        mainP.add (fp, "span, growx, growy, wrap");

        mainP.add (new JSeparator(SwingConstants.HORIZONTAL), "split, span, growx, wrap");

        JButton b = new JButton ("OK");
        b.addActionListener (new ActionListener ()
            {
            public void actionPerformed (ActionEvent e) { doOK (); }
            });
        mainP.add (b, "sg btn, tag ok, split, span");
        
        b = new JButton ("Cancel");
        b.addActionListener (new ActionListener ()
            {
            public void actionPerformed (ActionEvent e) { doCancel (); }
            });
        mainP.add (b, "sg btn, tag cancel");
        
        b = new JButton ("Revert");
        b.addActionListener (new ActionListener ()
            {
            public void actionPerformed (ActionEvent e)
                {
                // Rebuilds newInfo from the stored entry, or a blank one when adding, and reloads
                // every control from it.
                if (originalInfo == null)
                    newInfo = new SyncInfo (SyncPref.MERGE_DIRECTORY);
                else
                    newInfo = new SyncInfo (originalInfo);
                resetInformation ();
                }
            });
        mainP.add (b, "sg btn, tag revert");
        
        setContentPane (mainP);
        
        // Closing the window is routed to doCancel so changes can be confirmed before the dialog
        // hides.
        setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
        pack ();
        Utils.fixWindow (this);
        
        addWindowListener (new WindowAdapter ()
            {
            @Override
            public void windowClosing (WindowEvent e)
                {
                doCancel ();
                }
            });
        
        okHit = false;
        }

    /**
     * Called from the list selection model; the old entry is checked before the new one is loaded,
     * because listToDetail overwrites the boxes and any unsaved edit would be lost.
     */
    public void doSelect (int oldIndex, int newIndex)
        {
        // Selections made while the dialog is hidden are ignored.
        
        if (!isVisible ())
            return;
        
        if (oldIndex >= 0)
            checkForChanges (oldIndex);
        listToDetail (newIndex);
        }
    
    /**
     * Returns true at once for defaults. Otherwise rejects a directory already used by another
     * merge entry, asks before accepting one that doesn't exist, and rejects an existing path that
     * is not a directory; each rejection focuses the field.
     */
    private boolean verifyDirectory ()
        {
        if (isDefault)
            return true;
        
        // Both this path and each stored one go through SyncUtils.getUniqueFile so they are
        // compared in the same form.
        File dir = SyncUtils.getUniqueFile (new File (directoryField.getText ()));
        
        for (SyncInfo info : sync.getAllSyncInfo (SyncPref.MERGE_DIRECTORY))
            {
            // The entry being edited may keep its own directory.
            
            if (info.equals (originalInfo))
                continue;
            
            File d = SyncUtils.getUniqueFile (info.getDirectory ());
            if (dir.equals (d))
                {
                Utils.showWarningMessage (this, "Duplicate Merge Directory",
                    "The directory you have specified\n" +
                    "has already been defined as a\n" +
                    "Merge Directory.\n\n" +
                    "Please select a different directory.\n");
                directoryField.requestFocusInWindow ();
                return false;
                }
            }
        
        if (!dir.exists ())
            {
            if (!Utils.showConfirmDialog (this, "Possibly Invalid Directory",
                    "The directory you have specified\n" +
                    "does not currently exist on the\n" +
                    "file system.  This may not be an error.\n\n" +
                    "The directory may not exist if it refers\n" +
                    "to a disconnected USB stick, or a network\n" +
                    "drive that is not currently mounted.\n\n" +
                    "Do you wish to use the directory you selected?"))
                {
                directoryField.requestFocusInWindow ();
                return false;
                }
            // An accepted missing directory skips the isDirectory test below, which it would fail.
            return true;
            }
        
        if (!dir.isDirectory ())
            {
            Utils.showWarningMessage (this, "Invalid Directory",
                "The directory name you have specified\n" +
                "exists, but does not refer to an\n" +
                "actual directory on the file system.\n\n" +
                "Please correct the directory name.");
            directoryField.requestFocusInWindow ();
            return false;
            }

        return true;
        }

    /**
     * Moves the controls into newInfo; for defaults the directory and pattern list are left as
     * they were. clearAllow first means only the four options set below remain afterwards.
     */
    private void copyInformation ()
        {
        if (!isDefault)
            {
            newInfo.setDirectory (new File (directoryField.getText ()));
            newInfo.clearApply ();
            newInfo.addApply (pats);
            }

        newInfo.clearAllow ();
        setAllow (SyncPref.APPRAISER_CHANGES,   addAppBox);
        setAllow (SyncPref.TEAM_INFO_CHANGES,   teamInfoBox);
        setAllow (SyncPref.TEAM_STATE_CHANGES,  teamStateBox);
        setAllow (SyncPref.TEAM_SCORE_CHANGES,  teamScoreBox);
        }
    
    /**
     * A null selection is stored as Allow.PROMPT.
     */
    private void setAllow (SyncPref pref, JComboBox cbox)
        {
        // The box holds Allow values or USE_DEFAULT; USE_DEFAULT
        // removes the option so the merge defaults apply.
        
        Object obj = cbox.getSelectedItem ();
        if (USE_DEFAULT.equals (String.valueOf (obj)))
            newInfo.removeAllow (pref);
        else
            newInfo.setAllow (pref, obj == null ? Allow.PROMPT : (Allow) obj);
        }

    /**
     * Checks run in order: pending box edits, empty directory text, empty or conflicting pattern
     * list, then verifyDirectory; any failure returns with the dialog still open. For defaults all
     * checks after the first step are skipped.
     */
    public void doOK ()
        {
        // Runs first so that edits the user agrees to keep are in pats before the list is
        // validated and copied.
        checkForChanges (tclList.getSelectedIndex ());
        
        if (!isDefault)
            {
            if (directoryField.getText ().length () == 0)
                {
                Utils.showWarningMessage (
                        "You must select a merge directory\n" +
                        "before saving this information.\n\n" +
                        "If do not wish to select a merge directory,\n" +
                        "Press Cancel.");
                return;
                }
                
            if (pats.size () == 0)
                {
                if (!Utils.showConfirmDialog (this, "No Type/Challenge/Level",
                        "You have not set any type (IC/TC),\n" +
                        "challenge, or level for this directory.\n\n" +
                        "This will render this directory useless\n" +
                        "for merging.\n\n" +
                        "Do you really want to save?"))
                    {
                    return;
                    }
                }
            else if (!SyncPattern.validate (pats, "There are conflicts among the type/chal/level list.\n\n{0}\n\nPlease correct before saving."))
                {
                return;
                }
    
            if (!verifyDirectory ())
                return;
            }

        copyInformation ();
        
        // A changed entry is removed and the new one stored, so a changed directory leaves no
        // stale entry; an unchanged entry writes nothing, and a new one is always stored.
        if (originalInfo != null && !originalInfo.equals (newInfo))
            {
            sync.removeSyncInfo (originalInfo);
            sync.setSyncInfo (newInfo);
            }
        else if (originalInfo == null)
            sync.setSyncInfo (newInfo);
        
        okHit = true;
        setVisible (false);
        }

    /**
     * Copies the controls into newInfo only to compare them with originalInfo; a new entry or an
     * unchanged one closes without asking. newInfo is left modified, but showDialog rebuilds it
     * before the next showing.
     */
    public void doCancel ()
        {
        copyInformation ();
        if (originalInfo == null || newInfo.equals (originalInfo) ||
                Utils.showConfirmDialog (this, "Cancel Entry",
                    "Are you sure you wish to cancel this\n" +
                    "dialog and undo any changes you may\n" +
                    "have made in it?"))
            {
            okHit = false;
            setVisible (false);
            }
        }

    /**
     * A null dir means adding a new merge directory; otherwise dir must already be a stored merge
     * directory or a RuntimeException is thrown. Returns only after the modal dialog has been
     * hidden, so the caller can then read wasOKHit.
     */
    public void showDialog (File dir, boolean isDefault)
        {
        // Hidden first so resetInformation's setVisible (true) starts a fresh modal showing.
        setVisible (false);
        
        okHit = false;

        this.isDefault = isDefault;
        
        if (dir == null)
            {
            originalInfo = null;
            }
        else
            {
            originalInfo = sync.getSyncInfo (SyncPref.MERGE_DIRECTORY, dir);
            if (originalInfo == null)
                throw new RuntimeException ("Not a merge directory: " + dir);
            }

        if (originalInfo == null)
            newInfo = new SyncInfo (SyncPref.MERGE_DIRECTORY);
        else
            newInfo = new SyncInfo (originalInfo);

        resetInformation ();
        }
    
    /**
     * Empty text is mapped to a null File so the label reads "(No directory specified)". Does
     * nothing while setDirectoryField is writing the field, since it sets the status itself
     * afterwards.
     */
    private void updateDirectoryStatus ()
        {
        if (directoryStatus == null || updatingDirectory)
            return;
        
        String text = directoryField.getText ();
        File dir = (text.length () == 0) ? null : new File (text);
        
        updateDirectoryStatus (dir);
        }
    
    /**
     * Existence is tested before isDirectory, so a missing path reports "doesn't exist" rather
     * than "Not a directory"; the single space keeps the label's height when all is well.
     */
    private void updateDirectoryStatus (final File dir)
        {
        if (dir == null)
            directoryStatus.setText ("(No directory specified)");
        else if (!dir.exists ())
            directoryStatus.setText ("(Directory doesn't exist)");
        else if (!dir.isDirectory ())
            directoryStatus.setText ("(Not a directory)");
        else
            directoryStatus.setText (" ");
        }
        
    /**
     * Text model for directoryField whose listener refreshes the status label on every insert,
     * remove or change.
     */
    private class DirectoryDocument extends PlainDocument
        {
        public DirectoryDocument ()
            {
            addDocumentListener (new DocumentListener ()
                {
                public void changedUpdate (DocumentEvent e) { updateDirectoryStatus (); }
                public void insertUpdate   (DocumentEvent e) { updateDirectoryStatus (); }
                public void removeUpdate   (DocumentEvent e) { updateDirectoryStatus (); }
                });
            }
        }
    
    /**
     * True only inside setDirectoryField, where setText can fire a remove and an insert; status is
     * then worked out once from the final value.
     */
    private boolean updatingDirectory = false;
    
    private void setDirectoryField (File dir)
        {
        updatingDirectory = true;
        if (dir == null)
            directoryField.setText ("");
        else
            directoryField.setText (dir.toString ());
        updatingDirectory = false;
        updateDirectoryStatus (dir);
        }
    
    /**
     * Switches labels and visibility between defaults and directory mode, reloads the Allow boxes
     * and the pattern list from newInfo, clears the selection, packs, then shows the dialog, which
     * blocks because it is modal.
     */
    private void resetInformation ()
        {
        File dir = newInfo.getDirectory ();
        
        if (isDefault)
            {
            directoryField.setVisible (false);
            browseButton.setVisible (false);
            
            mergeDirLabel.setText ("Merge Defaults: ");
            mergeOptsLabel.setText ("Default Options when not specified for a directory:");
            tclLabel.setText ("");
            selValueLabel.setText ("");
            typeLabel.setText ("");
            chalLabel.setText ("");
            levelLabel.setText ("");
            
            typeBox.setVisible (false);
            challengeBox.setVisible (false);
            levelBox.setVisible (false);
            
            tclList.setVisible (false);
            arrowP.setVisible (false);
            updateButton.setVisible (false);
            }
        else
            {
            setDirectoryField (dir);
            
            mergeDirLabel.setText ("Merge from directory: ");
            mergeOptsLabel.setText ("Merge Options for this directory:");
            tclLabel.setText ("Type/Challenge/Levels:");
            selValueLabel.setText ("Currently selected value:");
            typeLabel.setText ("Type: ");
            chalLabel.setText ("Challenge: ");
            levelLabel.setText ("Level: ");
            
            directoryField.setVisible (true);
            browseButton.setVisible (true);
            
            typeBox.setVisible (true);
            challengeBox.setVisible (true);
            levelBox.setVisible (true);
            
            tclList.setVisible (true);
            arrowP.setVisible (true);
            updateButton.setVisible (true);
            }
        
        setComboBox (addAppBox,   SyncPref.APPRAISER_CHANGES);
        setComboBox (teamInfoBox, SyncPref.TEAM_INFO_CHANGES);
        setComboBox (teamStateBox, SyncPref.TEAM_STATE_CHANGES);
        setComboBox (teamScoreBox, SyncPref.TEAM_SCORE_CHANGES);
        
        // Both collections are cleared and refilled together to keep their indices matched; for
        // defaults the list stays empty.
        pats.clear ();
        listModel.clear ();
        if (!isDefault)
            {
            for (SyncPattern pat : newInfo.getApply ())
                {
                pats.add (pat);
                listModel.addElement (pat.describe ());
                }
            }
            
        // The flag keeps the box action listener from comparing boxes against a selection that is
        // being cleared.
        updatingDetail = true;
        tclList.clearSelection ();
        typeBox.setEnabled (false);
        challengeBox.setEnabled (false);
        levelBox.setEnabled (false);
        updateButton.setEnabled (false);
        updatingDetail = false;
            
        // The selection was just cleared, so this passes -1 and leaves the boxes disabled.
        listToDetail (tclList.getSelectedIndex ());

        // Buttons 0 and 1 of the arrow panel are add and remove.
        JButton b = arrowP.findButton (0);
        if (b != null)
            b.setEnabled (!isDefault);
        b = arrowP.findButton (1);
        if (b != null)
            b.setEnabled (!isDefault);
        
        directoryField.setEditable (!isDefault);
        browseButton.setEnabled (!isDefault);
        
        pack ();
        
        // Queued with invokeLater because setVisible (true) below blocks; the modal dialog's event
        // loop then runs it, so a new entry opens the directory browser as soon as the dialog
        // appears.
        if (dir == null && !isDefault)
            SwingUtilities.invokeLater (new Runnable () { public void run () { selectMergeDirectory (true); } });
        
        setVisible (true);
        }
    
    /**
     * Selects the stored option, or when none is stored USE_DEFAULT for a directory and
     * Allow.PROMPT for defaults, where USE_DEFAULT is not offered.
     */
    private final void setComboBox (JComboBox box, SyncPref name)
        {
        Allow allow = newInfo.getAllow (name);
        Object obj = allow;
        if (allow == null)
            obj = isDefault ? Allow.PROMPT : USE_DEFAULT;
        
        box.removeAllItems ();
        
        if (!isDefault)
            box.addItem (USE_DEFAULT);
        
        for (Allow a : Allow.values ())
            box.addItem (a);
        
        box.setSelectedItem (obj);
        }

    /**
     * Adds a blank SyncPattern, which is the pattern for all types, challenges and levels, and
     * selects it for editing; a second unedited one is refused and the existing one selected
     * instead.
     */
    public void addTCL ()
        {
        checkForChanges (tclList.getSelectedIndex ());

        SyncPattern all = new SyncPattern ();
        
        for (int i=0; i<pats.size (); i++)
            {
            // Compared with equals, so once the blank entry has been edited to something else
            // another may be added.
            if (pats.get (i).equals (all))
                {
                Utils.showWarningMessage (this, "Add Type/Challenge/Level",
                    "You already have an entry in the\n" +
                    "list for All, which affects all\n" +
                    "challenges and levels.\n\n" +
                    "Change that entry before adding\n" +
                    "a new entry.");
                setSelectedIndex (i, true);
                return;
                }
            }
        
        pats.add (all);
        listModel.addElement (all.describe ());
        // Selecting the new last entry fires doSelect, which loads it into the boxes.
        setSelectedIndex (pats.size () - 1, true);
        
        typeBox.requestFocusInWindow ();
        }

    /**
     * An index of -1 clears the selection and, if the list has entries, scrolls back to the top.
     */
    private final void setSelectedIndex (int index, boolean requestFocus)
        {
        if (index >= 0)
            tclList.ensureIndexIsVisible (index);
        else
            {
            if (pats.size () > 0)
                tclList.ensureIndexIsVisible (0);
            }
        
        tclList.setSelectedIndex (index);
        if (requestFocus)
            tclList.requestFocusInWindow ();
        }

    /**
     * Asks for confirmation with a different message when the boxes hold unsaved edits, removes
     * the entry from both lists, then selects its neighbour. For example with three entries,
     * removing index 2 leaves two and selects index 1; removing the only entry selects -1 and
     * disables the boxes.
     */
    public void removeTCL ()
        {
        int index = tclList.getSelectedIndex ();
        if (index < 0)
            {
            Utils.showWarningMessage (this, "Remove Type/Challenge/Level",
                "There is no type/challenge/level selected\n" +
                "to be removed.");
            return;
            }
            
        if (dataChanged (index))
            {
            if (!Utils.showConfirmDialog (this, "Remove Type/Challenge/Level",
                    "You have made changes to the current\n" +
                    "entry.  Confirm that you really wish\n" +
                    "to remove the entry instead."))
                {
                return;
                }
            }
        else
            {
            String info = String.valueOf (tclList.getSelectedValue ());
            if (!Utils.showConfirmDialog (this, "Remove Type/Challenge/Level",
                    "Please confirm that you wish to delete\n" +
                    "the entry \"" + info + ".\""))
                {
                return;
                }
            }
        
        pats.remove (index);
        listModel.removeElementAt (index);
        if (index >= pats.size ())
            index--;
        
        if (pats.size () == 0)
            {
            typeBox.setEnabled (false);
            challengeBox.setEnabled (false);
            levelBox.setEnabled (false);
            updateButton.setEnabled (false);
            index = -1;
            }

        setSelectedIndex (index, true);
        }

    public boolean wasOKHit ()
        {
        return okHit;
        }

    private JPanel createBoxPanel (String label)
        {
        JPanel p = new JPanel (new MigLayout ("fillx", "", ""));
        p.setBorder (BorderFactory.createTitledBorder (label));
        return p;
        }
    
    /**
     * Loads pattern index into the boxes under updatingDetail so the box listener ignores the
     * changes; an index outside pats disables the boxes and returns, with the flag cleared in
     * finally. "*" maps to the ALL item, other codes to their challenge or division name.
     */
    private void listToDetail (int index)
        {
        try
            {
            updatingDetail = true;
            
            boolean enable = index >= 0 && index < pats.size ();
            typeBox.setEnabled (enable);
            challengeBox.setEnabled (enable);
            levelBox.setEnabled (enable);
            updateButton.setEnabled (false);
            
            if (!enable)
                return;

            SyncPattern pat = pats.get (index);
            
            typeBox.setSelectedItem (pat.getIcTc ());
            
            String s = pat.getChallenge ();
            if (s.equals ("*"))
                challengeBox.setSelectedItem (ALL_CHALLENGES);
            else
                challengeBox.setSelectedItem (Problem.findCode (s).getName ());
            
            s = pat.getLevel ();
            if (s.equals ("*"))
                levelBox.setSelectedItem (ALL_LEVELS);
            else
                levelBox.setSelectedItem (Division.findDivision (s).getName ());
            
            // The boxes now match the entry, so there is nothing to update.
            updateButton.setEnabled (false);
            }
        finally
            {
            updatingDetail = false;
            }
        }
    
    /**
     * Reverse of listToDetail: an ALL item becomes "*", a challenge name becomes its code, and a
     * level is looked up by findDivision and then findByName and stored by name.
     */
    private SyncPattern readDetail ()
        {
        IcTc icTc = (IcTc) typeBox.getSelectedItem ();
        
        SyncPref name = SyncPref.MERGE_DIRECTORY;
        String chal;
        String lev;
        try
            {
            String s = String.valueOf (challengeBox.getSelectedItem ());
            if (s.equals (ALL_CHALLENGES))
                chal = "*";
            else
                chal = Problem.findProblem (s).getCode ();

            s = String.valueOf (levelBox.getSelectedItem ());
            if (s.equals (ALL_LEVELS))
                lev = "*";
            else
                {
                Division d = Division.findDivision (s);
                if (d == null)
                    d = Division.findByName (s);

                lev = d.getName ();
                }
            }
        catch (Exception e)
            {
            Catcher.getInstance ().showDialog (e);
            return new SyncPattern ();
            }
        
        return new SyncPattern (icTc, chal, lev);
        }
        
    /**
     * updatingList stops reentrant calls while the list model changes, and checkForChanges also
     * returns while it is set; Update is disabled in finally since the entry now matches the
     * boxes.
     */
    public void detailToList (int index)
        {
        // If we have nothing selected, we don't have anything to update.
        
        if (index < 0 || updatingList)
            return;
        
        try
            {
            updatingList = true;
            SyncPattern pat = readDetail ();
            
            pats.set (index, pat);
            listModel.set (index, pat.describe ());
            }
        finally
            {
            updatingList = false;
            updateButton.setEnabled (false);
            }
        }
    
    /**
     * Reads the boxes through readDetail on each call and compares with the stored pattern; -1
     * means no selection and counts as unchanged.
     */
    public boolean dataChanged (int index)
        {
        if (index < 0)
            return false;
        
        SyncPattern newPat = readDetail ();
        SyncPattern oldPat = pats.get (index);
        
        return !newPat.equals (oldPat);
        }

    private boolean updatingDetail = false, updatingList = false;
    
    /**
     * Offers to write changed box values into entry index; declining leaves pats unchanged and the
     * edits are lost once other data is loaded into the boxes. Skipped while either update flag is
     * set.
     */
    public void checkForChanges (int index)
        {
        if (index < 0)
            return;
        
        if (!dataChanged (index))
            return;
        
        if (updatingDetail || updatingList)
            return;
        
        if (Utils.showConfirmDialog (this, "Unsaved Changes",
                "You have made changes to an entry\n" +
                "in the type/chal/lev list.\n\n" +
                "Do you wish to update the list with\n" +
                "the new value(s)?\n\n"))
            {
            detailToList (index);
            }
        }

    /**
     * Repeats the directory dialog until the user cancels or picks something other than the
     * current tournament's directory; a cancel leaves the field unchanged. Paths that don't exist
     * are accepted here and checked again by verifyDirectory on OK.
     */
    public void selectMergeDirectory (boolean isAdding)
        {
        // Unless adding, start from the current field value.
        // Keep trying until we get a good directory name,
        // or they cancel.

        String[] msg =
            {
            "Select a directory to merge into the current tournament."
            };
            
        // Adding always starts at "."; editing starts at the field text, or "." when it is empty.
        String start = ".";
        if (!isAdding)
            start = directoryField.getText ();
        
        if (start.length () == 0)
            start = ".";
        
        File tmpFile = null;
        
        while (tmpFile == null)
            {
            tmpFile = DirTree.showDirTreeDialog
                (
                directoryField,
                "Select Merge Directory",
                msg,
                start
                );
                
            if (tmpFile == null)
                break;
            
            // The directory holding the current tournament can't be
            // merged from, so ask again.
            
            if (tmpFile.exists () && tmpFile.isDirectory ())
                {
                // If the canonical path cannot be read the choice is accepted without the
                // tournament check.
                try
                    {
                    String tmpFileName = tmpFile.getCanonicalPath ();
                    if (GuidFile.isCurrentTournament (tmpFileName))
                        {
                        Utils.showWarningMessage
                            (
                            "The directory :  \n" +
                            tmpFileName +
                            "\n contains the current Tournament." +
                            "\n\nPlease choose another directory to merge from."
                            );
                        tmpFile = null;
                        continue;
                        }
                    }
                catch (Exception e)
                    {
                    // Just ignore and continue.
                    }
                }
            }

        // Set through setDirectoryField so the status label is refreshed once for the chosen path.
        if (tmpFile != null)
            setDirectoryField (tmpFile);
        
        directoryField.requestFocusInWindow ();
        }
    }
