package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;
import org.talsalor.scoring.syncapp.ApprResults;
import org.talsalor.scoring.syncapp.CheckList;
import org.talsalor.scoring.syncapp.SyncConstants;

/**
 * showMainDialog picks a directory, and its OK check fills codeMap and apprMap through
 * hasChallengeLevels. showChallLevDialog reads whatever the last check left in those maps. In each
 * code, bits 0 and 1 mark TC and IC appraisers found for import, 2 and 3 entered TC and IC scores,
 * 4 and 5 existing TC and IC appraisers, and 8 an IC challenge name mismatch.
 */
public class SyncAppraisers implements SyncConstants
{
   private static JTextField directoryTF;
   private static JFileChooser chooser;
   private static File selectedDir = null;
   private static HashMap codeMap = new HashMap();
   private static HashMap apprMap = new HashMap();
   /**************************************************************************
   ** Return the directory chosen from the Swing JFileChooser.
   **                                                                       **
   ** This method brings up a JFileChooser to indicate which directory from **
   ** which to import the appraissers, then returns the resulting directory **
   ** (or null, if the action is canceled).                                 **
   **************************************************************************/
   private static File chooseDirectory(JDialog parent, String defaultName)
   {
      // Create a file chooser starting with the currently enetered default
      // file name.
      chooser = new JFileChooser();
      // A default is only preselected when it names an existing directory.
      if ((defaultName != null) && (defaultName.length() > 0)){
         File defaultFile = new File(defaultName);
         if (defaultFile.exists() && defaultFile.isDirectory()){
            chooser.setSelectedFile(defaultFile);
         }
      }
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      chooser.setMultiSelectionEnabled(false);
      chooser.setDialogTitle("Import External Appraisers");
      // Blocks until the chooser closes. Anything but approval returns null.
      int returnVal = chooser.showOpenDialog(parent);
      if (returnVal == JFileChooser.APPROVE_OPTION){
         return chooser.getSelectedFile();
      }
      return null;
   }

   /**************************************************************************
   ** Create and display the main import operation dialog.                  **
   **                                                                       **
   ** If the "OK" button is hit, the selected directory is checked for      **
   ** challenge/levels containing appraisers before the dialog closes.      **
   **************************************************************************/
   public static File showMainDialog(JFrame parent, String defaultDir)
   {
      // Create the dialog and its content.
      JDialog dialog = new JDialog(parent, "Import External Appraisers");
      dialog.setVisible(false);
      dialog.setModal(true);
      GridPanel p = new GridPanel();
      WrappedLabel wl = new WrappedLabel("xxx");
      p.addLine(Box.createVerticalStrut(5));
      p.addLine(wl);
      p.addLine(Box.createVerticalStrut(5));
      p.addSeparator();
   
      JLabel label = new JLabel("Import from: ", SwingConstants.LEFT);
      directoryTF = new JTextField(30);
      directoryTF.setText(defaultDir);
      JButton browse = new JButton("Browse...");
      browse.addActionListener(
         new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
               File chosen = chooseDirectory(dialog, directoryTF.getText());
               if (chosen != null){
                  directoryTF.setText(chosen.getAbsolutePath());
               }
            }
         }
      );
      p.addLine(label, directoryTF, browse);
      p.addSeparator();
      // The width is taken while the label still holds its short placeholder, before the long
      // message is set.
      wl.setMaximumWidth(p.getPreferredSize().width);
      wl.setText("This feature will allow appraisers entered on another machine to be synchronized, or imported, onto the current machine.\n\nIf you wish to copy appraisers that already exist in this tournament from one level to another, use the \"Edit Appraisers\" function on the challenge/level screens instead.");
   
      JButton ok = new JButton("OK");
      ok.addActionListener(
         new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
               // An invalid directory leaves the dialog open after the warning. A valid one has
               // already refilled the maps as a side effect of the check.
               if (isValidDirectory(new File(directoryTF.getText()))){
                  selectedDir = new File(directoryTF.getText());
                  dialog.setVisible(false);
               }
            }
         }
      );

      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(
         new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
               selectedDir = null;
               dialog.setVisible(false);
            }
         }
      );

      ButtonPanel bp = new ButtonPanel();
      bp.addButton(ok);
      bp.addButton(cancel);
   
      p.addLine(bp);
      dialog.setContentPane(p);
      dialog.getRootPane().setDefaultButton(ok);

      // Now pop it up.
      selectedDir = null;
      dialog.pack();
      Utils.positionWindow(parent, dialog);
      // Modal, so this returns only once OK with a valid directory or Cancel hides the dialog.
      // Closing the window hides it too and leaves selectedDir null.
      dialog.setVisible(true);

      // When we return there, the value of selectDir will either be null,
      // or point to the directory selected by the user.
      return selectedDir;
   }

   /**************************************************************************
   ** Checks to see if the directory passed is valid.                       **
   **                                                                       **
   ** The directory must exist, must not be the current data directory, and **
   ** hasChallengeLevels must find challenge/levels with appraisers in it.  **
   ** A warning is shown for each failing condition.                        **
   **************************************************************************/
   protected static boolean isValidDirectory(File dir)
   {
      // The directory must exist.
      if (dir.exists() && dir.isDirectory()){
         // Don't allow import from the directory we are currently using.
         File dataDir = new File(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
         // Checks stop at the first failure, so the maps are only refreshed when the directory
         // exists and is not the data directory.
         if (dataDir.equals(dir)){
            Utils.showWarningMessage(
               "You cannot synchronize appraisers from the current data directory.");
            return false;
         }
         if (!hasChallengeLevels(dir)) {
            Utils.showWarningMessage(
               "No challenge/level files containing appraisers were found in this directory.");
            return false;
         }
         return true;
      }
      Utils.showWarningMessage("No valid directory specified.");
      return false;
   }

   /**************************************************************************
   ** Checks the sync directory for challenge/levels with appraisers.       **
   **                                                                       **
   ** The main challenge/levels are scanned and the sync directory is       **
   ** checked for a challenge/level with a matching division/problem.       **
   ** Those not found there are skipped.  For the others, the found         **
   ** appraisers and a code of flags are remembered.                        **
   **************************************************************************/
   public static boolean hasChallengeLevels(File dir)
   {
      // Both maps are rebuilt from scratch on every check.
      codeMap.clear();
      apprMap.clear();
      ProbDiv tpd;
      for (Iterator iter = ProbDiv.iterator(); iter.hasNext();){
         ProbDiv pd = (ProbDiv)iter.next();
         tpd = null;
         try{
            tpd = ProbDiv.readProbDiv(pd.getProblem(), pd.getDivision(), dir.toString(), false);
         }
         catch(Exception e){
            Catcher.getInstance().showDialog(e);
         }
         // On a read failure the error is shown and tpd stays null, so that division is skipped.
         if (tpd == null) continue;
         BitSet code = findAppraisers(pd, tpd);
         // The mismatch bit alone can make a code non-empty without any appraisers, so such
         // divisions are still kept and can be reported later.
         if (!code.isEmpty()) {
            Appraiser[] existing = pd.getAppraisers(true);
            if ((existing != null) && (existing.length > 0)){
               code.set(4); // existing TC appraisers
            }
            existing = pd.getAppraisers(false);
            if ((existing != null) && (existing.length > 0)){
               code.set(5); // existing IC appraisers
            }
            if (pd.hasEnteredScore(true)){
               code.set(2); // entered TC scores
            }
            if (pd.hasEnteredScore(false)){
               code.set(3); // entered IC scores
            }
            codeMap.put(pd, code);
         }
      }
      
      // True if any division was kept, including mismatch-only ones.
      return codeMap.keySet().size() > 0;
   }

   /**************************************************************************
   ** Collects the appraisers that are eligible for importing.              **
   **                                                                       **
   ** All TC appraisers found in the sync directory are added.  IC          **
   ** appraisers are added only if the instant challenge has the same name  **
   ** in both tournaments; otherwise the mismatch flag is set.              **
   **************************************************************************/
   private static BitSet findAppraisers(ProbDiv pd, ProbDiv tpd)
   {
      // apprMap gets an entry for every division checked, even when the returned code is empty. TC
      // appraisers come before IC ones in the list.
      Appraiser[] apprs;
      ArrayList aList = new ArrayList();
      BitSet code = new BitSet(16);
      
      // Team challenge appraisers.
      if (tpd.getAppraiserCount(true) > 0){
         code.set(0);
         apprs = tpd.getSortedAppraisers(true);
         for (Appraiser a : apprs){
            aList.add(a);
         }
      }
 
      // IC appraisers only when the instant challenges have the same name.
      if (pd.getInstantProblem().getName().equals(tpd.getInstantProblem().getName())){
         if (tpd.getAppraiserCount(false) > 0){
            code.set(1);
            apprs = tpd.getSortedAppraisers(false);
            for (Appraiser a : apprs){
               aList.add(a);
            }
         }
      }
      else {
          // A mismatch only skips the IC appraisers; TC ones are still collected.
          code.set(8); // IC challenge mismatch
      }
      
      apprMap.put(pd, aList);
      return code;
   }

   public static boolean okHit = false;
   /**
    * Returns null when nothing can be imported, on Cancel or window close, or when no line has a
    * selection. Otherwise it returns one ApprResults per selected challenge/level.
    */
   public static List showChallLevDialog(JFrame parent)
   {
      JDialog dialog = new JDialog(parent);
      CheckList cl = new CheckList();
      Problem lastProb = null;
      JPanel main = new JPanel(new BorderLayout());
      boolean hasCheckListLine = false;
      StringBuffer icChalMismatchPds = null;
      dialog.setModal(true);
      dialog.setVisible(false);
      dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
      
      // Add a checklist line for each challenge/level with importable appraisers.
      List keyList = new ArrayList(codeMap.keySet());
      // Sorting needs ProbDiv to be Comparable. A separator goes before each change of problem,
      // and the first line always gets one because lastProb starts null.
      Collections.sort(keyList);
      for (Iterator iter = keyList.iterator(); iter.hasNext();){
         ProbDiv pd = (ProbDiv)iter.next();
         BitSet code = (BitSet)codeMap.get(pd);
         if (!pd.getProblem().equals(lastProb)) {
            cl.addSeparator();
            lastProb = pd.getProblem();
         }
         if (cl.isInterestingCode(code)){
            cl.addLine(pd, code);
            hasCheckListLine = true;
         }
         else {
            // Mismatch names are only shown when no line at all was added.
            if (code.get(8)){
               if (icChalMismatchPds == null) {
                  icChalMismatchPds = new StringBuffer("\n\nThe following Challenge Levels have IC challenges\nmismatched between the main and importing tournaments.\nThis could cause this problem.");
               }
               icChalMismatchPds.append("\n    ");
               icChalMismatchPds.append(pd.getName());
            }
         }
      }
      
      if (!hasCheckListLine){
         StringBuffer msg = new StringBuffer("There were no challenge levels found with appraisers\nthat were eligible for import.");
         if (icChalMismatchPds != null) {
            msg.append(icChalMismatchPds);
         }
         Utils.showWarningMessage(msg.toString());
         return null;
      }
      
      main.add(cl, BorderLayout.CENTER);
      JButton ok = new JButton("OK");
      ok.addActionListener(
         new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
               okHit = true;
               dialog.setVisible(false);
            }
         }
      );
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(
         new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
               okHit = false;
               dialog.setVisible(false);
            }
         }
      );
      ButtonPanel bp = new ButtonPanel();
      bp.addButton(ok);
      bp.addButton(cancel);
      bp.setBorder(BorderFactory.createRaisedBevelBorder());
      dialog.getRootPane().setDefaultButton(ok);
      main.add(bp, BorderLayout.SOUTH);
      WrappedLabel wl = new WrappedLabel("", JLabel.CENTER);
      wl.setText("Appraisers were found in the selected directory for the following challenge levels.  Those that do not currently have appraiser assignments or entered scores in the current tournament have been automatically selected.\n\nSelect the challenge/level(s) for which you wish to import your appraisers and press the OK button to start the import operation.  Otherwise, press the Cancel button to terminate this function.");
      wl.setWatchComponent(main);
      wl.setBorder(BorderFactory.createRaisedBevelBorder());
      main.add(wl, BorderLayout.NORTH);
      dialog.setContentPane(main);
      dialog.pack();
      wl.enableListener(true);
      Utils.positionWindow(parent, dialog);
      // okHit is static, so it is cleared right before the modal dialog blocks.
      okHit = false;
      dialog.setVisible(true);

      if (!okHit) return null;
      
      boolean anySelected = false;
      ArrayList results = new ArrayList();
      for (Iterator iter = cl.iterator(); iter.hasNext();){
         ProbDiv pd = (ProbDiv)iter.next();
         BitSet code = cl.getCode(pd);
         // Bits 6 and 7 mark the TC and IC selections.
         if (code.get(6) || code.get(7)){
            List aList = (List)apprMap.get(pd);
            // Each result carries the whole list gathered by findAppraisers, TC and IC alike. The
            // code tells which selections were made.
            results.add(new ApprResults(pd, code, aList));
         }
      }
      return (results.size() == 0) ? null : results;
    }
}
