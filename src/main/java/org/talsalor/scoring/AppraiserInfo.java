/*
 * Shows a modal dialog in which the user enters an appraiser's id and picks which score items that
 * appraiser scores. The user can pick a preset group of items or copy the assignments of another
 * appraiser in the list. The private constructor builds the widgets and fills the scoring menu
 * through generateMenu, which also fills map. The OK handler looks the chosen text up in map and
 * then calls setScoring for a preset code or copyScoring for an appraiser. showDialog is the
 * public entry point; its result stays in selAppraiser, which is null after Cancel or a window
 * close.
 */
package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.ComboMenuBar;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.UserInputException;

public class AppraiserInfo {
   // instance variables
   protected ProbDiv pd = null;
   /**
    * Picks which problem's score items are used (pd.getProblem(isTC)), is stored on newly created
    * appraisers, and when false limits the menu to "Everything".
    */
   protected boolean isTC = true;
   protected JDialog dlg;
   // copy scoring options types
   protected final static int SCORING_ALL = 0;
   protected final static int SCORING_MAIN = 1;
   protected final static int SCORING_CHOICE = 2;
   protected final static int SCORING_NOTHING = 3;
   protected final static int SCORING_NO_CHANGE = 4;
   @SuppressWarnings("unused")
   protected final static int SCORING_COPY = 5;

   // copy scoring options text
   protected final static String STR_SCORING_NOTHING = "Nothing";
   protected final static String STR_SCORING_MAIN =
         "Central Challenge Only";
   protected final static String STR_SCORING_CHOICE =
         "Team Choice Only";
   protected final static String STR_SCORING_ALL = "Everything";
   protected final static String STR_SCORING_NO_CHANGE = "No Change";
   // list of non-"copy-from" types
   private static String[] types = {STR_SCORING_ALL, STR_SCORING_NOTHING,
         STR_SCORING_MAIN, STR_SCORING_CHOICE};

   /**
    * Prefix joined directly to an appraiser id to form a copy entry; generateMenu picks the menu
    * or combo-box variant from usingComboMbar.
    */
   protected static String STR_SCORING_COPY_MENU = "Copy Assignments From:";
   protected static String STR_SCORING_COPY_CBOX = "Copy Assignments From: ";
   protected String str_scoring_copy;

   // maps words to a score mode or existing Appraiser
   protected HashMap map = new HashMap();

   /**
    * Set from preferences in the constructor; the OK handler reads scoring when true and
    * scoring_cb when false, so it must match the widget that was built.
    */
   protected boolean usingComboMbar = false;

   // set myself up to return this (if null, then the dialog was cancelled)
   protected Appraiser selAppraiser = null;
   // fields
   protected JTextField id = new JTextField(10);
   /**
    * Filled and shown only when an existing appraiser is being edited.
    */
   protected JLabel descLabel = new JLabel(" ");    
   protected ComboMenuBar scoring = null;
   protected JComboBox scoring_cb = null;

   private JButton okButton = new JButton("OK");
   private JButton cancelButton = new JButton("Cancel");

   /**
    * 
    * @param appraiser The existing appraiser to be edited. If null, we're starting from blank
    * @param list The list of appraisers to copy from
    * @return A list of all potential scoring options
    */
  private String[] generateMenu(Appraiser appraiser, Appraiser[] list) {
      // store menu items as a list, then convert to an array for return
      map = new HashMap(); // reset the map every time
      // All five preset codes are mapped even when the menu offers fewer, so any preset text shown
      // can be resolved.
      map.put(STR_SCORING_NOTHING, Integer.valueOf(SCORING_NOTHING));
      map.put(STR_SCORING_MAIN, Integer.valueOf(SCORING_MAIN));
      map.put(STR_SCORING_CHOICE, Integer.valueOf(SCORING_CHOICE));
      map.put(STR_SCORING_ALL, Integer.valueOf(SCORING_ALL));
      map.put(STR_SCORING_NO_CHANGE, Integer.valueOf(SCORING_NO_CHANGE));

      // In this mode the menu is returned before any copy entries are built, so map holds preset
      // codes only.
      if (!isTC) {
         String [] types = {(String)STR_SCORING_ALL};
         return types;
      }
      str_scoring_copy = usingComboMbar ? STR_SCORING_COPY_MENU
            : STR_SCORING_COPY_CBOX;
      ArrayList aList = new ArrayList();
      // "No Change" appears only when editing, because a new appraiser has no assignments to keep.
      if (appraiser != null) {
         aList.add(STR_SCORING_NO_CHANGE);
         if (usingComboMbar) aList.add(null);
      }
      for (int i=0; i<types.length; i++) aList.add(types[i]);
      // Null entries are added only in menu-bar mode and have no map entry.
      if (usingComboMbar) aList.add(null);
      if (list != null && list.length > 0) {
         for (int i=0; i<list.length; i++) {
            // The appraiser being edited is left out of its own copy list. Example: editing A with
            // list [A, B] in combo-box mode gives No Change, Everything, Nothing, Central
            // Challenge Only, Team Choice Only, then the copy prefix followed by B's id.
            if ( appraiser == null || !list[i].equals(appraiser) ) {
               String key = str_scoring_copy + list[i].getId();
               aList.add(key);
               map.put(key, list[i]);
            }
         }
      }
      String[] arr = new String[aList.size()];
      aList.toArray(arr);
      return arr;
   }
   
   /**
    * Builds the dialog but does not show it; doDialog does that. When appraiser is null, OK
    * creates a new Appraiser for pd; otherwise OK edits the passed one in place.
    */
   private AppraiserInfo(ProbDiv pd, boolean isTC, final Appraiser appraiser, Appraiser []list) {
      this.pd = pd;
      this.isTC = isTC;
      selAppraiser = null;

      usingComboMbar = Prefs.getBooleanProperty(PrefName.COMBO_MBAR);
      
      dlg = new JDialog((JFrame)null, "Appraiser Information");
      // Closing the window counts as a cancel, so the caller gets null.
      dlg.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event) {
            selAppraiser = null;
            dlg.hide();
         }
      });
      
      dlg.setVisible(false);
      // Because the dialog is modal, dlg.show() in doDialog blocks until one of the handlers hides
      // it.
      dlg.setModal(true);
      
      JPanel main = new JPanel(new java.awt.BorderLayout());
      JLabel header = new JLabel("Enter data for appraiser:", SwingConstants.CENTER);
      main.add(header, java.awt.BorderLayout.NORTH);
      
      // layout the dialog
      JPanel cp = new JPanel(new java.awt.GridLayout(0, 2, 5, 5));
      cp.add(new JLabel("Appraiser Id: ", SwingConstants.RIGHT));
      cp.add(id);
      
      cp.add(new JLabel("DIHQ Id: ", SwingConstants.RIGHT));
      cp.add(new JLabel(appraiser == null || appraiser.getDIHQId() == null
            || appraiser.getDIHQId().length() <= 0
                  ? "Not assigned"
                        : appraiser.getDIHQId()));
      
      cp.add(new JLabel("Items scored: ", SwingConstants.RIGHT));
      // The blank label fills the left cell of the two-column grid so the scoring widget sits in
      // the right column, under the description. Without an appraiser, the widget goes straight
      // after the "Items scored:" label.
      if (appraiser != null) {
         descLabel.setText(appraiser.getDesc());
         cp.add(descLabel);
         cp.add(new JLabel(" ", SwingConstants.RIGHT));
      }
      
      String [] typesUsed = generateMenu(appraiser, list);
      // The preference is read again here; the widget built must agree with usingComboMbar, which
      // the OK handler relies on.
      if (Prefs.getBooleanProperty(PrefName.COMBO_MBAR)) {
         scoring = new ComboMenuBar(typesUsed);
         cp.add(scoring);
      } else { // use a combo box
         scoring_cb = new JComboBox(typesUsed);
         cp.add(scoring_cb);
      }
      
      main.add(cp, java.awt.BorderLayout.CENTER);
      
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               // Any exception in this block shows a warning and returns early, so the dialog
               // stays open for correction.
               if (id.getText().length() == 0)
                  throw new UserInputException("Appraiser ID must not be blank");
               
               // A new appraiser gets its adjudication level from isTC; an existing one is changed
               // directly.
               if (appraiser == null) {
                  selAppraiser = new Appraiser(pd);
                  // set the adjudication level
                  selAppraiser.setTcAppraiser(isTC);
               }
               else {
                  selAppraiser = appraiser;
               }
               selAppraiser.setId(id.getText());
               selAppraiser.toDebugString();
               
               String selection = (usingComboMbar ? scoring.getSelection()
                     : (String) scoring_cb.getSelectedItem());
               // The value is an Integer for presets and an Appraiser for copy entries; any other
               // value, including null, raises an exception.
               Object  value = map.get(selection);
               if (value instanceof Integer)
                  setScoring(((Integer)value).intValue());
               else if (value instanceof Appraiser) {
                  copyScoring(selAppraiser, (Appraiser)value);
               }
               else throw new Exception("Unknown map element: " + value);

            } catch (Exception exc) {
               Utils.showWarningMessage(exc.toString());
               return;
            }
            dlg.hide();
         }
      });
      
      // Cancel clears any appraiser set by an earlier failed OK attempt.
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            selAppraiser = null;
            dlg.hide();
         }
      });
      
      ButtonPanel bp = new ButtonPanel(new JButton[] { okButton, cancelButton });
      main.add(bp, java.awt.BorderLayout.SOUTH);
      // Pre-fills the id when editing, so pressing OK unchanged keeps it.
      id.setText(appraiser == null ? "" : appraiser.getId());
      
      // set focus
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            // Deferred through the event queue rather than called while the dialog is still being
            // built.
            id.requestFocus();
         }
      });
      
      // show the dialog
      dlg.setContentPane(main);
      // Enter in any field triggers the OK handler.
      dlg.getRootPane().setDefaultButton(okButton);
      dlg.pack();
      Utils.centerWindow(dlg);
   }
   
   /** Shows the modal dialog, then disposes it and returns the chosen appraiser (null if cancelled). */
   private Appraiser doDialog() {
      // Blocks here until a handler hides the modal dialog, then releases its resources before
      // returning the result.
      dlg.show();
      dlg.getContentPane().removeAll();
      dlg.dispose(); // assume only one dialog to show at a time
      return selAppraiser;
   }
   /** Gets appraiser info in a modal dialog; returns null if the dialog was cancelled. */
   public static Appraiser showDialog(ProbDiv pd, boolean isTC,
         Appraiser appraiser, Appraiser [] list ) {
      // Each call builds a fresh dialog, so map, the widgets and selAppraiser are never shared
      // between calls.
      AppraiserInfo ainfo = new AppraiserInfo(pd, isTC, appraiser, list);
      return ainfo.doDialog();
   }
   

   
   /**
    * Copies each flag by index, touching only the items that can have appraisers in the current
    * score entry mode; any other flags on copyTo are left unchanged.
    */
   public void copyScoring(Appraiser copyTo, Appraiser copyFrom) {
      ScoreDescription[] sdesc = pd.getProblem(isTC).getAllScoreItems();
      for (int i=0; i<sdesc.length; i++) {
         if (sdesc[i].canHaveAppraisers(pd.getScoreEntryMode()))
            copyTo.setScoring(i,copyFrom.isScoring(i));
      }
   }
   
   
   /** Sets the items normally scored by the specified class. */
   public void setScoring(int scoring) {
      // Does no change
      if (scoring == SCORING_NO_CHANGE) return;
   
      // Works on selAppraiser, so it must run after the OK handler has set it. Items that cannot
      // have appraisers in the current mode are skipped, and unmatched codes change nothing.
      ScoreDescription[] sdesc = pd.getProblem(isTC).getAllScoreItems();
      for (int i=0; i<sdesc.length; i++) {
         if (sdesc[i].canHaveAppraisers(pd.getScoreEntryMode())) {
            // Category 1 items go with the Central Challenge preset and category 2 items with Team
            // Choice; each preset turns on its matching items and turns off the rest.
            int category = sdesc[i].getCategory();
            switch (scoring) {
               case SCORING_ALL:
                  selAppraiser.setScoring(i, true);
                  break;
               case SCORING_MAIN:
                  selAppraiser.setScoring(i, category==1);
                  break;
               case SCORING_CHOICE:
                  selAppraiser.setScoring(i, category==2);
                  break;
               case SCORING_NOTHING:
                  selAppraiser.setScoring(i, false);
                  break;
            }
         }
      }
   }

}
