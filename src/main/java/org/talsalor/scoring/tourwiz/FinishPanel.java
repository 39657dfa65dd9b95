/*
 * Shows the progress of a tournament import: a title, a scrolling log pane and a progress bar
 * stacked in one MigLayout column. Callers write messages through the log methods and advance the
 * bar by first calling setMaximum, then setCurrent once per step, both sharing the counter
 * current. saveLog and copyToClipboard export whatever text the log pane holds at that moment.
 */
package org.talsalor.scoring.tourwiz;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.LoggingPane;
import org.dalvibex.swing.Utils;

/**
 * Wizard screen: Import tournament from a file
 * This screen shows the log, and a progress bar while we read all the contents
 *      of the file into the system.
 */
public class FinishPanel extends JPanel 
{
    private LoggingPane log;
    private JScrollPane sp;
    private JProgressBar pbar;
    private JLabel pmsg;

    public FinishPanel(String title)
    {
        super(new MigLayout("fillx", "", ""));

        log = new LoggingPane();
        
        sp = new JScrollPane(log);

        pbar = new JProgressBar(0);
        pbar.setMinimum(0);
        pbar.setMaximum(100);
        pbar.setValue(0);
        
        add(new JLabel(title, JLabel.CENTER), "span, gaptop 5px, center, wrap");
        add(sp, "span, gaptop 10px, gapleft 5px, gapright 5px, pushy 200, growx, growy, wrap");
        add(pbar, "span, gapleft 20px, gapright 20px, growx, wrap");
    }
    
    public void logInfo(String text)
    {
    	log.logInfo(text);
    }
    
    public void logError(String text)
    {
    	log.logError(text);
    }
    
    public void logWarning(String text)
    {
    	log.logWarning(text);
    }
    
    /**
     * Opens a save dialog preset to import-results.txt and, only if the user approves, writes the
     * whole log text as UTF-8. Any failure while opening or writing is shown in an error dialog
     * instead of being thrown, and the writer is closed once it was opened.
     */
    public void saveLog()
    {
        JFileChooser chooser = new JFileChooser();
        
        File file = new File("import-results.txt");
        PrintWriter out = null;
        
        chooser.setSelectedFile(file);
                
        int result = chooser.showSaveDialog(this);
        
        if (result == JFileChooser.APPROVE_OPTION)
        {
            try
            {
	            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
	            		        new FileOutputStream(chooser.getSelectedFile()), "UTF-8")));
                out.println(log.getText());
            }
            catch (Exception e)
            {
                Utils.showErrorMessage("Could not write file: " + e.getMessage());
            }
            finally
            {
                if (out != null)
                    out.close();
            }
        }
    }
    
    public void copyToClipboard()
    {
    	log.copyToClipboard();
    }
    
    /**
     * Step counter for the progress bar; setMaximum resets it to zero and each setCurrent advances
     * it by one.
     */
    private int current = 0;
    public void setMaximum(int max)
    {
    	pbar.setMaximum(max);
    	current = 0;
    }
    
    public void setCurrent(String msg)
    {
        // The bar gets the value before the increment, so after setMaximum(4) four calls show 0,
        // 1, 2 and 3.
        pbar.setValue(current++);
        if (msg != null)
            logInfo(msg);
    }
}
