/*
 * A modal Swing window that encrypts or decrypts a batch of chosen files with a password taken
 * from a problem set value. main sets up the console and preferences on the event thread, builds
 * the dialog and shows it. Because the dialog is modal, showing it blocks until it is hidden, and
 * then exit stores preferences and ends the process. The Encrypt/Decrypt button runs
 * actionPerformed, which picks the direction for each file from its ".enc" suffix, asks before
 * overwriting a file, and reports counts. Preferences supply the initial problem set text and
 * remember the last directory used.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.GUIConsole;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.ModalDialog;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.Encryptor;

public class EncryptUtility extends JDialog implements ActionListener
{
    /**
     * Read afresh on every button click, so edits made between runs of the action take effect.
     */
    JTextField psValue;
    /**
     * Serves as both the file browser and the source of the selection the button handler works on.
     */
    JFileChooser chooser;
    
     //////////////////////////////
    // Constructor and initialization
    /////////////////////////////
    private EncryptUtility()
    {
        // A null owner makes this an ownerless top-level dialog; being modal, setVisible(true)
        // does not return until it is hidden.
        super((JFrame) null,true); 
        setVisible(false);
        setModal(true);
        setTitle("File Encryption Utility");//TODO NLS
        
        // Closing the window stores preferences and ends the JVM at once, so control never returns
        // to main's own exit call by this path.
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
                exit();
            }
        }
                );
        
        JPanel mainp = new JPanel(new BorderLayout());
        JPanel fp = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JLabel psLabel = new JLabel("Problem Set Value");
        psValue = new JTextField();
        psValue.setColumns(20);
        
        // The field starts with the problem set value stored in preferences; it is read here only,
        // never written back.
        psValue.setText(Prefs.getStringProperty(PrefName.PROBLEM_SET));
    
        chooser = new JFileChooser();
        // The chooser is embedded as a plain component with no approve or cancel buttons, so the
        // Encrypt/Decrypt button is the only way to act on its selection.
        chooser.setControlButtonsAreShown(false);
        chooser.setMultiSelectionEnabled(true);
        String lastDirectoryUsed = Prefs.getStringProperty(PrefName.ENCRYPT_UTILITY_LAST_DIRECTORY);
        // Reopen in the directory saved by the last run of the action, when one exists.
        if (lastDirectoryUsed != null) chooser.setCurrentDirectory(new File(lastDirectoryUsed));
        
        JButton encryptDecryptButton = new JButton("Encrypt/Decrypt");
        encryptDecryptButton.addActionListener(this);
        
        //construct the main panel
        
        mainp.add(chooser, BorderLayout.NORTH);
        
        // fp uses FlowLayout, which places these in the order they are added, centred in one row.
        fp.add(psLabel, BorderLayout.WEST);
        fp.add(psValue, BorderLayout.CENTER);
        fp.add(encryptDecryptButton, BorderLayout.EAST);
            
        fp.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(0),BorderFactory.createEmptyBorder(5,5,5,5)));
        
        mainp.add(fp,BorderLayout.SOUTH);
        
        this.setContentPane(mainp);
    }

    //////////////////////////
    // ActionListener methods
    /////////////////////////

    public void actionPerformed(ActionEvent e) 
    {
        ProblemSet ps;
        
        File[] fileList = chooser.getSelectedFiles();
        
        // Checked first because the directory saved next comes from fileList[0].
        if (fileList.length == 0)
        {
            MessageUtils.showError("No files selected");
            return;
        }
        
        //Tuck away the last selected directory
        String lastDirectoryUsed = fileList[0].getParent();
        // Saved and stored before the problem set is validated, so the directory is remembered
        // even if the action stops there.
        Prefs.setProperty(PrefName.ENCRYPT_UTILITY_LAST_DIRECTORY, lastDirectoryUsed);
        Prefs.store();
        
                
        //Validate the problem set
        if (psValue.getText().length() == 0) 
        {
            MessageUtils.showError("Problem Set Value is empty");
            return;
        }
        
        try
        {
            // An empty or unparsable value stops the whole batch before any file is touched; every
            // file then uses the same ps.getPassword().
            ps = new ProblemSet(psValue.getText());
        }
        catch (Exception ex)
        {
            MessageUtils.showError("Problem Set Value is invalid"); //TODO NLS
            return;
        }
        
        int encryptCount = 0;
        int decryptCount = 0;
        int errors = 0;
        int skipped = 0;
        
        for (File f : fileList) //TODO what about directories?
        {
            // Direction comes from the name alone, for example "notes.txt.enc" decrypts to
            // "notes.txt", and "notes.txt" encrypts to "notes.txt.enc".
            if (f.getName().endsWith(".enc"))
            {
                try
                {
                    // Removing the last 4 characters removes exactly the ".enc" suffix that was
                    // just matched.
                    File newFile = new File(f.getPath().substring(0,f.getPath().length()-4));
                    
                    if (newFile.exists())
                    {
                        JPanel overwriteMsgPanel = new JPanel();
                        JLabel overwriteMsg = new JLabel(String.format("File %s already exists.  Overwrite?",newFile.getName()));
                        overwriteMsgPanel.add(overwriteMsg);
                        ModalDialog overwriteFile = new ModalDialog(this,"Overwrite File",overwriteMsgPanel); //TODO NLS
                        String buttonHit = overwriteFile.show();
                        // Only a "cancel" result skips the file; any other button result goes on
                        // to overwrite it.
                        if (buttonHit.equals("cancel"))
                        {
                            skipped++;
                            continue;                                    
                        }
                    }
                    
                    Encryptor.decryptFile(ps.getPassword(), f, newFile);
                    decryptCount++;
                }
                catch (Exception ex)
                {
                    // A failure is counted and shown for that file alone; the loop carries on with
                    // the rest.
                    errors++;
                    MessageUtils.showError(String.format("Error encrypting file:%s - %s",f.getName(),ex.getMessage()));
                }
            }
            else
            {
                try
                {
                    File newFile = new File(f.getPath() + ".enc");
                    
                    if (newFile.exists())
                    {
                        JPanel overwriteMsgPanel = new JPanel();
                        JLabel overwriteMsg = new JLabel(String.format("File %s already exists.  Overwrite?",newFile.getName()));
                        overwriteMsgPanel.add(overwriteMsg);
                        ModalDialog overwriteFile = new ModalDialog(this,"Overwrite File",overwriteMsgPanel);
                        String buttonHit = overwriteFile.show();
                        if (buttonHit.equals("cancel"))
                        {
                            skipped++;
                            continue;                                    
                        }
                    }
                    
                    Encryptor.encryptFile(ps.getPassword(),f,newFile);
                    encryptCount++;
                }
                catch (Exception ex)
                {
                    errors++;
                    MessageUtils.showError(String.format("Error encrypting file:%s - %s",f.getName(),ex.getMessage()));
                }
            }
        }
        
        // With one file, a message appears only if it succeeded; a skip shows nothing. With
        // several, one summary is shown, for example "Files encrypted: 1; Files decrypted: 1;
        // Errors: 0; Skipped: 1".
        if (chooser.getSelectedFiles().length == 1)
        {
            if (encryptCount > 0) MessageUtils.showInformation(fileList[0].getName() + " was encrypted."); //TODO NLS
            if (decryptCount > 0) MessageUtils.showInformation(fileList[0].getName() + " was decrypted."); //TODO NLS
        }
        else
        {
            MessageUtils.showInformation(String.format("Files encrypted: %d; Files decrypted: %d; Errors: %d; Skipped: %d",encryptCount,decryptCount,errors,skipped)); //TODO NLS
        }
        
        // Refreshes the listing so files just written appear in the chooser.
        chooser.rescanCurrentDirectory();
    }

     //////////////////////////////
    // Utility methods
    /////////////////////////////

    private void showDialog()
    {
        // Sized and centred before becoming visible; setVisible then blocks because the dialog is
        // modal.
        pack();
        Utils.centerWindow(this);
        setVisible(true);
    }
    
    private static void exit()
    {
        Prefs.store();
        // Ends the JVM with status 0 after the preferences are saved.
        System.exit(0);
    }
    
     //////////////////////////////
    // Main line
    /////////////////////////////
    
    public static void main(String[] args)
    {
        // Everything is built and shown on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                GUIConsole.getInstance();
                GUIConsole.setUsingConsole(true);
                GUIConsole.setLoggingErrors(true);
                
                // Must run before the dialog is constructed, since the constructor reads
                // preferences.
                Prefs.initialize();
                try
                {
                    EncryptUtility dialog = new EncryptUtility();
                    dialog.showDialog();
                }
                catch (Throwable e)
                {
                    // Any error while building or showing the dialog is passed to Catcher, which
                    // shows it and exits.
                    Catcher.getInstance().showDialogAndExit(e);
                }
                // Reached once the modal dialog stops blocking.
                exit();
            }
        });
    }
}
