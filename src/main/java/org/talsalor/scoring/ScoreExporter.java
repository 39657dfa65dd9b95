/*
 * Shows a modal options dialog and, only when OK is pressed, reads its four check boxes,
 * reconciles them and builds the CSV column header list from the resulting flags. The dialog is
 * built once by showDialog and reused, with every box cleared before each showing. chooseFile
 * offers a save chooser limited to .csv names by the inner CsvFilter, which relies on
 * getExtension. newFile closes any earlier writer and opens a UTF-8 CSVWriter on an Export_ file
 * in the data directory.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.text.CSVWriter;

class ScoreExporter
{
   private final static String fileName = "export.csv";
   private CSVWriter csvw;
   /**************************************************************************
   **                             chooseFile                                **
   **                                                                       **
   ** Raise a Swing file chooser dialog window so that the user can choose  **
   ** what file to write the CSV file out to.                               **
   **************************************************************************/
   private File chooseFile(JFrame parent, File defaultFile)
   {
      // Create a file chooser
      final JFileChooser chooser = new JFileChooser();
      FileFilter filter = new CsvFilter();
      chooser.setFileFilter(filter);

      // A null default leaves the chooser on its own starting selection.
      if (defaultFile != null)
         chooser.setSelectedFile(defaultFile);

      chooser.setDialogTitle("Select CSV File name to be generated");
      // showSaveDialog blocks until the chooser closes; cancel or error returns something other
      // than APPROVE_OPTION, so the caller gets null.
      int returnVal = chooser.showSaveDialog(parent);
      if (returnVal == JFileChooser.APPROVE_OPTION)
         return chooser.getSelectedFile();
      return null;
   }

   /**
    * Returns the lower-cased text after the last dot, or null when there is none; for example
    * "Scores.CSV" has its dot at 6 and gives "csv".
    */
   private static String getExtension(File file)
   {
      String ext = null;
      String nam = file.getName();
      int dotloc = nam.lastIndexOf('.');
      // dotloc > 0 rejects names starting with a dot, such as ".csv", and the upper bound rejects
      // a trailing dot, such as "notes.", so both give null.
      if (dotloc > 0 && dotloc < nam.length() - 1)
         ext = nam.substring(dotloc + 1).toLowerCase();
      return ext;
   }

   /**
    * Accepts every directory, so the user can browse into folders, and any file whose extension is
    * csv in any letter case.
    */
   class CsvFilter extends FileFilter
   {
      public boolean accept(File f)
      {
         // Accept all directories (so navigation works)
         if (f.isDirectory()) return true;
         String extension = getExtension(f);
         if (extension != null && extension.equalsIgnoreCase("csv"))
            return true;
         return false;
      }
    
      public String getDescription()
      {
         return "CSV Files";
      }
   }

   /**
    * Closes oldOut before opening the next file, so at most one writer stays open;
    * FileOutputStream replaces any existing file of that name, and an IOException from either step
    * reaches the caller.
    */
   private CSVWriter newFile(CSVWriter oldOut, ProbDiv pd) throws IOException
   {
      CSVWriter out = null;
      if (oldOut != null){
         oldOut.close();
      }
      final File file = new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, "Export_" + pd.getBaseFileName() + ".csv"));

      return new CSVWriter(
         new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(file),"UTF-8")));
   }

   /**
    * Set by the OK and Cancel listeners while the modal dialog is up, and read by showDialog once
    * setVisible(true) returns.
    */
   protected boolean okHit = false;
   protected JCheckBox goCBox = new JCheckBox("Export only teams going on");
   protected JCheckBox fullCBox = new JCheckBox("Full export, including scores");
   protected JCheckBox enteredCBox = new JCheckBox("Export entered scores in addition to reported");
   protected JCheckBox multipleCBox = new JCheckBox("One file per challenge-level");
   protected JButton ok = new JButton("OK");
   protected JButton cancel = new JButton("Cancel");
   protected JDialog dialog = null;
   protected boolean showDialog()
   {
      if (dialog == null){
         // Modal with no owner, so the setVisible(true) at the end of showDialog blocks until OK,
         // Cancel or the close box hides it.
         dialog = new JDialog((JFrame)null, "Export Data", true);
         dialog.setVisible(false);
         // Choosing going-on-only disables full export, in step with the constructor, which forces
         // fullExport off in that case.
         goCBox.addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e)
               {
                  fullCBox.setEnabled(!goCBox.isSelected());
               }
            }
         );
         // Entered scores and one-file-per-level are only enabled while full export is selected,
         // matching the constructor, which clears both without it.
         fullCBox.addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e)
               {
                  boolean selected = fullCBox.isSelected();
                  enteredCBox.setEnabled(selected);
                  multipleCBox.setEnabled(selected);
               }
            }
         );
         ok.addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e)
               {
                  okHit = true;
                  dialog.setVisible(false);
               }
            }
         );
         cancel.addActionListener(
            new ActionListener(){
               public void actionPerformed(ActionEvent e)
               {
                  okHit = false;
                  dialog.setVisible(false);
               }
            }
         );
         JPanel p1 = new JPanel(new GridLayout(1,0));
         p1.add(goCBox);
         p1.add(fullCBox);
         p1.add(enteredCBox);
         p1.add(multipleCBox);
         ButtonPanel p3 = new ButtonPanel();
         p3.addButton(ok);
         p3.addButton(cancel);
         p3.setBorder(BorderFactory.createRaisedBevelBorder());
         JPanel p2 = new JPanel(new BorderLayout());
         p2.add(p1, BorderLayout.CENTER);
         p2.add(p3, BorderLayout.SOUTH);
         dialog.setContentPane(p2);
         dialog.pack();
      }
      else{
         dialog.setVisible(false);
      }
      // Setting a box programmatically fires no ActionListener, so these resets do not change
      // which boxes are enabled.
      goCBox.setSelected(false);
      fullCBox.setSelected(false);
      enteredCBox.setSelected(false);
      multipleCBox.setSelected(false);

      // Cleared before showing so that closing the window, which only hides it, counts as Cancel.
      okHit = false;
      dialog.pack();
      dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      dialog.setVisible(true);
      return okHit;
   }
   /**************************************************************************
   **                               constructor                             **
   **                                                                       **
   **************************************************************************/
   public ScoreExporter()
   {
      // Declarations
      PrintWriter             out            = null;

      // On Cancel the constructor returns at once and nothing is exported.
      if (!showDialog()) return;
      boolean onlyGoingOn = goCBox.isSelected();
      boolean fullExport = fullCBox.isSelected();
      boolean enteredScores = enteredCBox.isSelected();
      boolean multipleFiles = multipleCBox.isSelected();
      // Order matters: going-on-only with full export also checked turns full export off, and the
      // next step then turns entered scores and multiple files off too.
      if (onlyGoingOn) fullExport = false;
      if (!fullExport){
        enteredScores = false;
        multipleFiles = false;
      }

      int[] arrang = null;

      // Build the list of headers for columns.
      ArrayList headers = new ArrayList();
      // Eight columns are always present. Going-on-only adds Rank, giving 9; with neither option
      // TCTime and ICTime are added, giving 10; full export adds State, Tie, GoingOn, TCTime,
      // ICTime and Rank, giving 14.
      headers.add("Competitive");
      if (fullExport){
         headers.add("State");
         headers.add("Tie");
         headers.add("GoingOn");
      }
      headers.add("Challenge");
      headers.add("Level");
      headers.add("Town");
      headers.add("TeamName");
      headers.add("Team Num");
      headers.add("MembName");
      headers.add("Manager");
      if (!onlyGoingOn){
        headers.add("TCTime");
        headers.add("ICTime");
      }
      if (onlyGoingOn || fullExport){
        headers.add("Rank");
      }
      String[] headerArray = (String[])headers.toArray(new String[headers.size()]);
   }
}
