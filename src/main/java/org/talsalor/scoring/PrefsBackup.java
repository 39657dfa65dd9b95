/*
 * Builds the backup section of the preferences dialog, where the user sets the minutes between
 * automatic backups and a ";"-separated list of backup directories. The constructor lays out a
 * MigLayout form and loads the stored values through revertValues. The Browse button runs
 * doBrowse, which either appends the chosen directory to the list or replaces the list with it.
 * checkValues validates both inputs and keeps them in the interval and directories fields, and
 * setValues writes those kept fields, so checkValues has to run before setValues. An empty
 * directory list is always saved with an interval of zero.
 */
package org.talsalor.scoring;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.DirTree;
import org.dalvibex.swing.Utils;

public class PrefsBackup extends PrefsPanel {
    
    private JTextField directoryTextField = null;
    private JSpinner intervalSpinner = null;
    
    /**
     * Filled by checkValues from the spinner and text field and read back by setValues; until
     * checkValues has run they hold their default values.
     */
    private int interval;
    private String directories;
    /**
     * Owner window for the directory chooser and for the add-or-replace prompt.
     */
    private JDialog parent;
    
    private static final boolean DEBUG = true;
    private void debug(String msg) {
        if (DEBUG) {
            System.out.println(msg);
        }
    }

    public PrefsBackup(JDialog parent) {
        super("Backup Preferences");
        
        this.parent = parent;
        
        JPanel mainP = new JPanel(new MigLayout("", "", ""));
        JButton  browse = new JButton("Browse");
        JPanel fieldP;
        
        fieldP = new JPanel(new GridLayout(0, 1));
        
        mainP.add(new JLabel("Minutes between backups:", SwingConstants.RIGHT), "gapTop 10px, align right base");
        mainP.add(intervalSpinner = new JSpinner(), "split, span, gapleft 5, align left base");
        mainP.add(new JLabel("Zero for no automatic backups", 
                SwingConstants.LEFT), "align left base, gapleft 5, wrap");
        // Runs on each spinner change; a value below zero is replaced with 0 after a warning, so
        // negative intervals cannot stay in the spinner.
        intervalSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int value = (Integer) intervalSpinner.getValue();
                if (value < 0) {
                    Utils.showWarningMessage("Backup Interval may not be negative");
                    intervalSpinner.setValue(0);
                }
            }
            
        });
        
        // getTextField returns null unless the spinner uses a DefaultEditor, so the width and
        // right alignment are applied only in that case.
        JFormattedTextField ftf = getTextField(intervalSpinner);
        if (ftf != null) {
            ftf.setColumns(6);
            ftf.setHorizontalAlignment(JTextField.RIGHT);
        }
        

        mainP.add(new JLabel("Backup Directory (ies):", SwingConstants.RIGHT), "gapTop 10px, align right base");
        mainP.add(directoryTextField = new JTextField(30), "split, span, gapleft 5, align left base");
        mainP.add(browse, "align left base, gapleft 5, wrap");
        
        mainP.add(new JLabel(""), "gaptop 2px, align right base");
        mainP.add(new JLabel("Separate multiple backup directories with \";\""), "gapTop 2px, gapleft 5, span, align left base, wrap");
        
        browse.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        doBrowse();
                    }
                });
        
        // Must come after both the spinner and the text field exist, because revertValues writes
        // into both of them.
        revertValues();
        
        addMainPanel(mainP);
        
    }
    
    /**
     * Shows a directory tree that starts at the first configured backup directory and turns the
     * user's pick into the new text of directoryTextField. The pick is either added to the current
     * list or replaces it.
     */
    private void doBrowse()
    {
        
        String initialDirs = Prefs.getFileProperty(PrefName.BACKUP_DIRECTORY);
        String initialDir = null;
        String msg[] = new String[] {
                "Select the directory that will hold the",
                "Backups. Use the \"New Folder\" toolbar button",
                "to create a new directory, if desired."
        };

        if (initialDirs != null) {
            // Only the first list entry is used as the starting point; for example "/a ; /b" gives
            // "/a".
            initialDir = initialDirs.split(";")[0].trim();
        }
        File candidate = null;
        String fileName = null;
        // With no stored directory, or an empty first entry, the tree opens at the current working
        // directory.
        if (initialDir == null || "".equals(initialDir)) {
            initialDir = ".";
        }
        candidate = DirTree.showDirTreeDialog(parent, "Choose Backup Directory", 
                msg, 
                initialDir);
        // A null result means the user closed the chooser without a choice, and the field is left
        // unchanged.
        if (candidate == null) {
            return;
        }
        
        // The canonical path is what gets compared and stored; if it cannot be resolved, only the
        // bare last name component is used.
        try {
            fileName = candidate.getCanonicalPath();
        } catch (Exception e) {
            fileName = candidate.getName();
        }
        // A chosen path that does not exist is created. The isDirectory test that follows rejects
        // the choice if it still is not a directory.
        if (! candidate.exists()) {
            candidate.mkdirs();
        }
        if (! candidate.isDirectory()) {
            Utils.showWarningMessage("Selection must be a directory.");
            return;
            
        } else {
            String curDir = directoryTextField.getText();
            StringBuffer listWithBreaks= new StringBuffer();
            if (curDir.length() != 0) {
                // we're trying to add a new directory
                String [] dirList = curDir.split(";");
                for (String oneDir : dirList) {
                    // The match is exact and untrimmed, so an existing entry " /a" does not count
                    // as a duplicate of "/a".
                    if (oneDir.equals(fileName)) {
                        Utils.showUserErrorMessage("The directory your have chosen,\n" +
                                "    " + oneDir + "\n" + 
                                "is already in your backup directory list.\n" +
                                "Not adding it again.");
                        return;
                    }
                    listWithBreaks.append("        ");
                    listWithBreaks.append(oneDir);
                    listWithBreaks.append("\n");
                }
                String[] options = new String[2];
                options[0] = "Add Directory";
                options[1] = "Replace";
                // Result 0 means "Add Directory" and appends the new path. Any other result leaves
                // fileName as the only entry, which replaces the whole list.
                if (0 == Utils.showComplexDialog(parent, 
                        "Make a backup directory list?",
                        "You currently have one or more backup directories set:\n" +
                        listWithBreaks.toString() + 
                        "Do you want to add this directory to your list,\nor replace the current backup directory?",
                        options
                        )) {
                    
                    // Adds a separator only when one is missing, so both "/a" and "/a;" plus "/b"
                    // give "/a;/b".
                    if (! curDir.endsWith(";")) {
                        curDir = curDir + ";";
                    }
                    fileName = curDir + fileName;
                }
            }
            directoryTextField.setText(fileName);
        }
    }
    
    /**
     * Reloads both widgets from the stored preferences and discards any unsaved edits.
     */
    public void revertValues()
    {
        intervalSpinner.setValue(Prefs.getIntegerProperty(PrefName.BACKUP_INTERVAL));
        directoryTextField.setText(Prefs.getFileProperty(PrefName.BACKUP_DIRECTORY));
    }
    
    /**
     * Collects every problem into one message instead of stopping at the first. Each error line
     * ends in a newline, and the combined text is thrown as a single Exception.
     */
    public void checkValues() throws Exception
    {
        
        StringBuffer errors = new StringBuffer();
       
        interval = ((Integer)intervalSpinner.getValue()).intValue();
        if (interval < 0) {
            errors.append("Backup interval must be non-negative.\n");
        }
        
        directories = directoryTextField.getText();
        if (!"".equals(directories)) {
            // Entries are trimmed before the check, so "/a; /b" tests "/a" and "/b". The text kept
            // in directories stays untrimmed.
            for (String directory : directories.split(";")) {
                directory = directory.trim();
                try {
                    File f = new File(directory);
                    if (! f.isDirectory()) {
                        // The empty throw sends a non-directory into the same catch as any
                        // exception from File, so both cases produce the same error line.
                        throw new Exception("");
                    }
                } catch (Exception e) {
                    errors.append("\"" + directory + "\" does not exist or is not a directory.\n");        
                }
            }
        }
        
        String s = errors.toString();
        if (!"".equals(s)) {
            throw new Exception(s);
        }
    }
    
    
    /**
     * Stores the values kept by checkValues. For example, directories "" with interval 30 stores
     * an interval of 0, which turns automatic backups off.
     */
    public void setValues() {
        
        Prefs.setProperty(PrefName.BACKUP_DIRECTORY, directories);
        if ("".equals(directories)) {
            Prefs.setProperty(PrefName.BACKUP_INTERVAL, 0);
        } else {
            Prefs.setProperty(PrefName.BACKUP_INTERVAL, interval);
        }
    }
    
    /**
     * Run a quick test for this class
     */
    static public void main(String[] argv)
    {
        // Stand-alone harness: the modal dialog blocks until it is closed, and then the JVM exits.
        JDialog d = new JDialog((JFrame) null, "Test PrefsBackup");
        PrefsBackup tp = new PrefsBackup(d);
        d.setModal(true);
        d.setContentPane(tp);
        d.pack();
        d.show();
        System.exit(0);
    }
    
    /**
     * Gives the text field inside the spinner's editor so that its width and alignment can be set;
     * custom editors give null.
     */
    private JFormattedTextField getTextField(JSpinner spinner) {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor)editor).getTextField();
        } else {
            return null;
        }
    }

}
