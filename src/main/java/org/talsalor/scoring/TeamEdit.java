/*
 * A modal Swing dialog for adding a new team or editing an existing one, with its challenge,
 * level, names, team number, status, start times and issue notes. A static showDialog builds the
 * dialog and calls init, which resets the state and rebuilds the button row; revertValues then
 * fills the fields from the team, or blanks them. The Add, Modify and Feedback buttons all run
 * setValues first. setValues checks the input through verifyValues and getNewPd, writes the fields
 * into the Team, moves it between ProbDiv groups when the challenge or level changed, and resyncs
 * the team list and tournament. Because the dialog is modal, showDialog blocks until an action
 * hides it and then returns the team field.
 */
package org.talsalor.scoring;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.Document;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.VersatileAction;
import org.talsalor.scoring.newprint.AppFeedbackSheet;
import org.talsalor.scoring.teamlist.STeamList;

/**
 * Dialog for editing team information, including adding new teams.
 */
public class TeamEdit extends JDialog {

   /**
    * Both combo boxes hold display-name strings rather than Problem or Division objects; the names
    * are resolved back to objects through the find methods when the values are saved.
    */
   private JComboBox   tcProblem,  division;
   private JTextField  town, school, passport, longTermTime, instantTime,
   tmName, tmNick;
   private JComboBox   status, tcDay, icDay;
   private JCheckBox   issueTC, issueIC;
   private GridPanel   p;
   
   /**
    * The team being edited. It is null in add mode until setValues creates one, and after the
    * dialog closes it is the value that showDialog returns.
    */
   private Team     team;
   private boolean     addMode = false;
   /**
    * The team number as it was when the team was loaded. setValues passes it to pd.resetTeam so
    * the group can find the team even after its number was edited.
    */
   private Passport     oldPassport = null;
   /**
    * pd is the group the team currently belongs to. newPd is the group picked in the combo boxes,
    * which verifyValues computes and setValues compares against pd.
    */
   private ProbDiv     pd = null,
   newPd = null;
   private boolean     cancelled = true;
   /**
    * Day-of-week names, one per tournament day, used to fill both day combo boxes. It is null for
    * a single-day tournament, and setValues then always uses day 1.
    */
   private String[]    days = null;
   private JTextArea   comments;
   private JButton     addButton, modButton, delButton, revButton, disButton,
   fbButton;
   
   /**
    * Static, so it is shared by every TeamEdit. init sets it and showDialog reads it straight
    * after init, so a non-null value aborts the dialog before it is shown.
    */
   private static String errmsg;

   /**
    * Captured by init when the challenge and level may be changed. getNewPd compares the new
    * selection against them to decide whether to ask for confirmation.
    */
   private Problem   oldProblem = null;
   private Division  oldDivision = null;
   /**
    * False only when adding into a preset group. In that case the combo boxes are locked and
    * getNewPd returns pd without looking at the selection.
    */
   private boolean   canChangePd = false;
   /**
    * Set when a brand-new ProbDiv is created, so that setValues refreshes the tournament summary
    * and screen at its end.
    */
   private boolean   needRefresh = false;
   /**
    * Set by the Add action so that Close calls Tournament.possiblyRelaunch after one or more teams
    * were added.
    */
   private boolean   addedOne = false;
   private Component parent = null;

   private ButtonPanel bp = new ButtonPanel();

   private boolean  limited = false;   // limited editing: no delete button

   static {
      // All dialogs must have a minimal listener on Return, otherwise pressing
      // <Return> will trigger the default button. Make textfields do this.
      JTextField f = new JTextField();
      // This runs once, on a throwaway field when the class loads, because a text field's keymap
      // comes from its UI and is not private to that field.
      KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      f.getKeymap().removeKeyStrokeBinding(enter);
   }

   
   ////////////////////////////////////////////////////
   /////////////   S E T U P   S T U F F   ////////////
   ////////////////////////////////////////////////////
   
   private TeamEdit(JFrame frame) {
      // The true argument makes the dialog modal, so setVisible(true) in showDialog does not
      // return until an action hides the dialog.
      super(frame, "Team Editor", true);
      parent = frame;
      initialize();
   }
   
   
   private TeamEdit(JDialog dialog) {
      super(dialog, "Team Editor", true);
      parent = dialog;
      initialize();
   }
   
   
   /**
    * Builds every component once per dialog instance. The combo box models set here are replaced
    * on each init, and the day combo boxes stay empty until revertValues fills them.
    */
   private void initialize() {
      setModal(true);
      setVisible(false);

      p = new GridPanel();
      p.setDefaultExpand(false);

      p.addLine(new JLabel(" "));

      tcProblem = new JComboBox(Problem.getAllProblemNames(true));
      addLine("Team Challenge: ", tcProblem);

      division = new JComboBox(Division.getAllDivisionNames());
      addLine("Level: ", division);

      school = myTextField(30);
      addLine("Membership Name: ", school);

      tmNick = myTextField(30);
      addLine("Team Name: ", tmNick);

      town = myTextField(30);
      addLine("Town Name: ", town);

      tmName = myTextField(30);
      addLine("Manager name(s): ", tmName);

      passport = myTextField(10);
      addLine("Team Number: ", passport);

      // The combo holds Team.Status values themselves, so setValues can cast the selection back.
      // StatusRenderer shows each value's display string instead of its toString.
      status = new JComboBox(Team.Status.values());
      status.setRenderer(new StatusRenderer());
      addLine("Status: ", status);

      longTermTime = myTextField(8);
      tcDay = new JComboBox();
      addLine("Team Challenge Time: ", longTermTime, tcDay);

      instantTime = myTextField(8);
      icDay = new JComboBox();
      addLine("Instant Challenge Time: ", instantTime, icDay);

      comments = new JTextArea(8, 40);
      comments.setLineWrap(true);
      comments.setText("");
      // The issue text starts read-only. It becomes editable only when the team already has
      // comments or an issue check box appends an entry.
      comments.setEditable(false);
      JScrollPane sp = new JScrollPane(comments);
      // Sizes the scroll viewport to the text area's preferred 8-by-40 size so the pane does not
      // collapse when packed.
      sp.getViewport().setViewSize(comments.getPreferredSize());
      addLine("Issue Text: ", sp);

      // Keeps the Feedback button enabled whenever there is issue text or the team has appraiser
      // feedback, and updates it on every edit of the comments.
      comments.getDocument().addDocumentListener(
            new DocumentListener () {
               public void changedUpdate(DocumentEvent e) {
                  doCheck(e.getDocument());
               }
               public void insertUpdate(DocumentEvent e) {
                  doCheck(e.getDocument());
               }
               public void removeUpdate(DocumentEvent e) {
                  doCheck(e.getDocument());
               }
               // It checks both the document length and getText, and it also enables the button
               // when the team has a reason even if the text is empty.
               private void doCheck(Document doc) {
                  // Enable print iff we now have text or the original team has
                  // appraiser feedback.
                  printAction.setEnabled(doc.getLength() > 0 ||
                        comments.getText().length() > 0 ||
                        team != null && team.hasReason(true));
               }
            }
      );

      // Each check box is bound to its action, so a click runs tcAction or icAction and appends a
      // RAISED or RESOLVED line to the comments.
      issueTC = tcAction.createJCheckBox();
      issueIC = icAction.createJCheckBox();
      addLine("Outstanding Issues: ", issueTC, issueIC);

      // Buttons
      p.addSeparator();
      // All six buttons are created once here, but none is placed yet. init picks which ones go
      // into bp each time the dialog is reset.
      addButton = addAction.createJButton();
      modButton = modifyAction.createJButton();
      delButton = deleteAction.createJButton();
      revButton = revertAction.createJButton();
      disButton = closeAction.createJButton();
      fbButton  = printAction.createJButton();
      p.addLine(bp);

      setContentPane(p);

      // pack sizes the window from the grid before checkWindow and centerWindow adjust its place
      // on screen.
      pack();
      DiniUtils.checkWindow(this);
      Utils.centerWindow(this);
   }

   
   /**
    * The label is right-aligned so the colons of all rows line up next to their fields.
    */
   private void addLine(String desc, Component c1) {
      JLabel l = new JLabel(desc, SwingConstants.RIGHT);
      p.addLine(new Component[] {l, c1}, new boolean[] {true, false});
   }
   
   private void addLine(String desc, Component c1, Component c2) {
      JLabel l = new JLabel(desc, SwingConstants.RIGHT);
      p.addLine(new Component[] {l, c1, c2}, new boolean[] {true, false, false});
   }
   
   
   
   ///////////////////////////////////////////////////////
   /////////////////   D I A L O G   UI   ////////////////
   ///////////////////////////////////////////////////////
   
   
   /**
    * Set up the dialog to let the user edit information about a given
    * team or to let the user enter a new team.
    *
    * @param inputTeam  The team to edit, or null to add a new team
    * @param probDiv    The problem/division for the team. Can be null, in
    *                   which case the team's own problem/division is used, or
    *                   the user selects the challenge and level explicitly.
    * @param limited    If true, the delete button is not shown.
    */
   private void init(Team inputTeam, ProbDiv probDiv, boolean limited) {
      // Called by showDialog, by Add to reset the form for the next team, and by Revert. Every
      // call starts from the arguments and discards any pending edits.
      team = inputTeam;
      this.limited = limited;
      pd = probDiv;
      // Cleared first so that a warning left over from an earlier call cannot block this one.
      errmsg = null;
      canChangePd = false;
      addMode  = team == null;
      // The models are rebuilt on every call so that challenges or levels defined since the dialog
      // was built show up.
      tcProblem.setModel(new DefaultComboBoxModel(Problem.getAllProblemNames(true)));
      division.setModel(new DefaultComboBoxModel(Division.getAllDivisionNames()));
      
      // Set the problem and division combo boxes appropriately, and disable
      // them when we can't change them.
      if (tcProblem.getItemCount() == 0) {
         errmsg = "No team challenges have been defined.\n\n" +
               "Use the Tournament Wizard to create them\n" +
               "before you add teams.";
         // An early return leaves the buttons and fields as they were. showDialog sees errmsg and
         // never shows the dialog.
         return;
      }
      
      if (division.getItemCount() == 0) {
         errmsg = "No challenge levels have been defined.\n\n" +
               "Use the Tournament Wizard to create them\n" +
               "before you add teams.";
         return;
      }
      
      // For example, editing a team with no pd given uses that team's own group. Adding with no pd
      // leaves it null, and setValues then resolves the group from the combo boxes.
      if (pd == null) // Fall back to the team's own problem/division
         pd = inputTeam != null ? inputTeam.getProbDiv() : null;
      if (pd != null) {
         tcProblem.setSelectedItem(pd.getProblem().getDisplayName());
         division.setSelectedItem(pd.getDivision().getName());
      }
      // Adding into a known group locks the combos. Every other case, including editing and adding
      // with no group, lets the user choose.
      if (addMode && pd != null) {
         tcProblem.setEnabled(false);
         division.setEnabled(false);
      } else {
         canChangePd = true;
         if (pd != null) {
            oldProblem = pd.getProblem();
            oldDivision = pd.getDivision();
         }
         tcProblem.setEnabled(true);
         division.setEnabled(true);
      }
      
      // Setup the button panel
      bp.removeAll();
      if (addMode) {
         oldPassport = null;
         bp.addButton(addButton);
      } else {
         oldPassport = team.getPassport();
         bp.addButton(modButton);
         bp.addButton(delButton);
      }
      bp.addButton(revButton);
      bp.addButton(disButton);
      // Limited mode never offers Delete. In edit mode it also drops Add, which is not in the row
      // there anyway.
      if (limited) {
         if (!addMode)
            bp.removeButton(addButton);
         bp.removeButton(delButton);
      }
      bp.addButton(fbButton);
      
      // This'll set days
      revertValues();
      
      // Enter in the dialog triggers Add or Modify. The text fields have their own Enter binding
      // removed so typing Enter there does not submit early.
      if (addMode) {    // Make add the default
         getRootPane().setDefaultButton(addButton);
      } else {       // Default is modify
         getRootPane().setDefaultButton(modButton);
      }
   }
   
   
   /**
    * Each call builds a fresh dialog owned by the frame, so no edit state carries over between
    * uses.
    */
   public static Team showDialog(JFrame frame, Team team, ProbDiv pd, boolean limited) {
      TeamEdit tedit = new TeamEdit(frame);
      return showDialog(tedit, team, pd, limited);
   }
   
   
   public static Team showDialog(JDialog dialog, Team team, ProbDiv pd, boolean limited) {
      TeamEdit tedit = new TeamEdit(dialog);
      return showDialog(tedit, team, pd, limited);
   }
   
   
   /**
    * Blocks inside setVisible(true) until an action hides the dialog. Modify and Feedback leave
    * the edited team as the result, and Close sets team to null, so the caller then gets null.
    */
   public static Team showDialog(TeamEdit dialog, Team team, ProbDiv pd, boolean limited) {
      dialog.init(team, pd, limited);
      // errmsg is the static field that init just set on this dialog.
      if (errmsg != null) {
         Utils.showWarningMessage(errmsg);
         return null;
      }
      dialog.invalidate();
      dialog.pack();
      dialog.setVisible(true);
      return dialog.team;
   }
   
   
   /**
    * Every single-line field in the dialog is built here, so Enter never acts inside a field and
    * instead reaches the default button.
    */
   private JTextField myTextField(int size) {
      JTextField f = new JTextField(size);
      
      // All dialogs must have a minimal listener on Return, otherwise pressing
      // <Return> will trigger the default button. Make textfields do this.
      KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      f.getKeymap().removeKeyStrokeBinding(enter);
      
      return f;
   }

   
   ///////////////////////////////////////////////////////
   ////////   V A R I O U S   H E L P E R   S T U F F   //////////
   ///////////////////////////////////////////////////////
   
   /**
    * Issue check box actions: each appends an issue note to the comments.
    */
   private VersatileAction tcAction = new VersatileAction(
         "Team Challenge", null, "Modify TC Issue") {
      // The check box has already toggled when the action fires, so a newly ticked box appends
      // "RAISED" and an unticked one appends "RESOLVED".
      public void doAction(ActionEvent e) {
         appendComment(issueTC.isSelected(), true);
      }
   };
   
   private VersatileAction icAction = new VersatileAction(
         "Instant Challenge", null, "Modify IC Issue") {
      public void doAction(ActionEvent e) {
         appendComment(issueIC.isSelected(), false);
      }
   };

   
   /**
    * Append a comment to the list of comments. Called when an issue check
    * box is clicked. Format is
    *
    * <p><code>time (problem):  TC ISSUE RAISED: </code>
    * @param isRaised  Append raising the issue
    * @param isTC      Append TC issue stuff instead of IC issue stuff.
    */
   public void appendComment(boolean isRaised, boolean isTC) {
      // The current text is kept, and a newline is added only when there is text already. The new
      // entry ends in ": " so the user can type the detail straight after it. The check boxes are
      // disabled in add mode, so team is non-null here.
      StringBuffer buf = new StringBuffer(comments.getText());
      if (buf.length() > 0)
         buf.append('\n');
      buf.append(new Time(new Date()).display(false) +
            " (" + team.getProblem().getDisplayName() + "):  " +
            (isTC ? "TC" : "IC") + " ISSUE " +
            (isRaised ? "RAISED" : "RESOLVED") + ": ");
      comments.setText(buf.toString());
      // Editable from now on, so the note can be completed. The focus request puts the caret in
      // the text area.
      comments.setEditable(true);
      Utils.requestFocus(comments);
   }

   
   ////////////////////////////////////////////////////
   ///////////////   M E N U   S T U F F   ///////////////
   ////////////////////////////////////////////////////
   
   private VersatileAction addAction = new VersatileAction(
         "Add", null, "Add New Team") {
      // setValues checks the input and writes it into the team. This action then registers the
      // team with pd, updates the team list and database, and re-inits with a null team but the
      // same pd. Because of that, the next team goes into the same group with the combos locked,
      // and the dialog stays open.
      public void doAction(ActionEvent e) {
         if (setValues()) {
            pd.addTeam(team);
            pd.update();
            STeamList.updateTeam(pd, team);
            STeamList.resyncDatabase();
            Tournament.getInstance().updateTournament();
            addedOne = true;
            TeamEdit.this.init(null, pd, limited);
         }
      }
   };
   
   
   private VersatileAction modifyAction = new VersatileAction(
         "Modify", null, "Modify Team") {
      // Saves and closes. Hiding the dialog lets showDialog return the edited team.
      public void doAction(ActionEvent e) {
         if (setValues()) {
            pd.update();
            STeamList.updateTeam(pd, team);
            TeamEdit.this.setVisible(false);
            Tournament.getInstance();
            Tournament.possiblyRelaunch();
            refocusParent();
         }
      }
   };
   
   
   private VersatileAction printAction = new VersatileAction(
         "Feedback", null, "Modify Team and Print Feedback") {
      // Saves first, so the edits are kept even when there turns out to be no feedback to print.
      // In that case the dialog stays open after the message.
      public void doAction(ActionEvent e) {
         if (!setValues())
            return;
         pd.update();
         STeamList.updateTeam(pd, team);
         if (!team.hasReason(true) && !team.hasComments()) {
            Utils.showInfoMessage("No appraiser feedback to print!\n  Sorry!");
            return;
         }
         new AppFeedbackSheet(team, null, true);
         TeamEdit.this.setVisible(false);
         refocusParent();
      }
   };

   
   private VersatileAction deleteAction = new VersatileAction(
         "Delete", null, "Delete Team") {
      public void doAction(ActionEvent e) {
         // Nothing changes unless the user confirms. After deleting, the group is updated and
         // reset and the database is resynced before the dialog hides.
         if (!Utils.showConfirmDialog(TeamEdit.this, "Confirm delete",
            "Are you sure you wish to delete this team?"))
            return;
         
         pd.deleteTeam(team);
         pd.update();
         pd.resetTeams();
         STeamList.resyncDatabase();
         TeamEdit.this.setVisible(false);
         refocusParent();
      }
   };
   
   
   private VersatileAction revertAction = new VersatileAction(
         "Revert", null, "Revert Values") {
      // Re-runs init with the current team and pd, which reloads every field from the team and
      // throws away unsaved edits.
      public void doAction(ActionEvent e) {
         TeamEdit.this.init(team, pd, limited);
      }
   };
   
   
   private VersatileAction closeAction = new VersatileAction(
         "Close", null, "Close") {
      public void doAction(ActionEvent e) {
         // The relaunch check runs only when at least one team was added during this session of
         // the dialog.
         if (addedOne) {
            Tournament.getInstance();
            Tournament.possiblyRelaunch();
         }
         // Clearing team makes showDialog return null, which tells the caller that nothing was
         // edited.
         team = null;
         TeamEdit.this.setVisible(false);
         refocusParent();
      }
   };

   
   ///////////////////////////////////////////////////////
   ///////////////   V A L U E - S T U F F   ///////////////
   ///////////////////////////////////////////////////////

   /**
    * Accumulate errors here.
    */
   StringBuffer   errorMessage;
   /**
    * The first component that failed a check. verifyValues moves focus to it after showing the
    * combined message.
    */
   JComponent     errorComponent;

   
   /**
    * Rebuilds the day combos from Master, then copies the team into the fields, or blanks them in
    * add mode. It also sets which issue controls are usable.
    */
   private void revertValues() {
      if (team != null)
         printAction.setEnabled(team.hasComments() || team.hasReason(true));
      tcDay.removeAllItems();
      icDay.removeAllItems();
      // For example, a three-day tournament gives days[0..2] as the weekday names of the start
      // date plus 0, 1 and 2 days. setValues later turns combo index i into day number i+1.
      if (Master.getNumDays() > 1) {
         days = new String[Master.getNumDays()];
         Time t = Master.getStartDate();
         for (int i = 0; i < Master.getNumDays(); i++) {
            days[i] = t.afterDays(i).getDayOfWeek();
            tcDay.addItem(days[i]);
            icDay.addItem(days[i]);
         }
      } else
         days = null;
      
      if (team != null) {
         town.setText(team.getTownOnly());
         school.setText(team.getSchool());
         tmName.setText(team.getManagerName());
         tmNick.setText(team.getNickName());
         passport.setText(team.getPassport().toInputString());
         status.setSelectedItem(team.getStatus());
         longTermTime.setText(team.getLongTermTime().display(true));
         instantTime.setText(team.getInstantTime().display(true));
         if (days != null) {
            tcDay.setSelectedItem(team.getLongTermTime().getDayOfWeek());
            icDay.setSelectedItem(team.getInstantTime().getDayOfWeek());
         } else { // Single-day tournament
            // With one day there is no day choice, so the combos are hidden and setValues always
            // uses day 1.
            tcDay.setVisible(false);
            icDay.setVisible(false);
         }
         oldPassport = team.getPassport();
         comments.setText(team.getComments());
         // Existing comments can be edited. An empty area stays read-only until an issue box
         // appends an entry.
         comments.setEditable(comments.getText().length() > 0);
         issueTC.setSelected(team.isIssue(true));
         issueIC.setSelected(team.isIssue(false));
         issueTC.setEnabled(true);
         issueIC.setEnabled(true);
      } else {
         town.setText("");
         school.setText("");
         tmName.setText("");
         tmNick.setText("");
         passport.setText("");
         status.setSelectedIndex(0);
         longTermTime.setText("");
         instantTime.setText("");
         if (days != null) {
            tcDay.setSelectedIndex(0);
            icDay.setSelectedIndex(0);
         } else { // Single-day tournament
            tcDay.setVisible(false);
            icDay.setVisible(false);
         }
         oldPassport = null;
         // A new team has no problem yet, and appendComment needs team.getProblem(), so the issue
         // boxes stay disabled until the team exists.
         issueTC.setEnabled(false);
         issueIC.setEnabled(false);
         comments.setText("");
         comments.setEditable(false);
      }
      comments.invalidate();
      // Deferred so the focus request runs after the dialog has been packed and shown.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            school.requestFocus();
         }
      });
      pack();
   }
   
   
   /**
    * Messages are joined by newlines, and only the first failing component is kept for the focus.
    */
   private void addError(JComponent c, String msg) {
      if (errorMessage.length() > 0)
         errorMessage.append("\n");
      errorMessage.append(msg);
      if (errorComponent == null)
         errorComponent = c;
   }

   
   /**
    * Returns the group the team should end up in. If the choice cannot be changed, or the user
    * declines the change, it returns pd unchanged. It returns null if the user declines to create
    * a new group, and verifyValues then fails.
    */
   private ProbDiv getNewPd() {
      Problem newProblem = Problem.findProblemByDisplayName(
         tcProblem.getSelectedItem().toString());
      Division newDivision = Division.findDivision(
         division.getSelectedItem().toString());
      if (canChangePd) {
         boolean doit = true;
         // Asks only when editing an existing team whose old challenge and level are both known.
         // For example, going from level X to Y under the same challenge lists only the level
         // lines.
         if (!addMode && oldProblem != null && oldDivision != null &&
               (!newDivision.equals(oldDivision) ||
                     !newProblem.equals(oldProblem))) {
            StringBuffer msg = new StringBuffer(
               "Are you sure you want to change this team's " +
                  "challenge level?\n\n");
            if (!newProblem.equals(oldProblem)) {
               msg.append("  Old challenge: ");
               msg.append(oldProblem.getName());
               msg.append("\n  New challenge: ");
               msg.append(newProblem.getName());
               msg.append("\n\n");
            }
            if (!newDivision.equals(oldDivision)) {
               msg.append("  Old level: ");
               msg.append(oldDivision.getName());
               msg.append("\n  New level: ");
               msg.append(newDivision.getName());
            }
            doit = Utils.showConfirmDialog(msg.toString());
            // A second confirmation, asked only when the move would lose the team's scores or
            // deductions. Declining either prompt keeps pd.
            if (doit && (team.hasEnteredScore() || team.hasAnyDeductions())) {
               doit = Utils.showConfirmDialog(
                  "This team has scores or deductions. They will\n" +
                     "be deleted if you continue.\n\n" +
                     "Are you sure you want to do this?");
            }
         }
         if (doit) {
            // Groups are looked up by team challenge and level. A missing pair gets a new ProbDiv
            // whose instant challenge is the generic one.
            ProbDiv newPd = ProbDiv.findProbDiv(newProblem, newDivision);
            if (newPd == null) {   // The new problem/division combo doesn't exist
               if (!Utils.showConfirmDialog(
                  "There are no teams with this team challenge, instant\n" +
                        "challenge, and level yet.\n" +
                        "If you continue, you will need to restart the program\n" +
                        "after you are done adding teams to see the new\n" +
                        "challenge level(s).\n\n" +
                        "Do you wish to continue?"))
                  return null;
               Problem genericIcProblem = Problem.findProblem(Problem.GENERIC_IC_NAME);
               newPd = new ProbDiv(newProblem, genericIcProblem, newDivision);
               needRefresh = true;
               Tournament.setNewProbDivInTeamEdit();
            }
            return newPd;
         }
      }
      return pd;
   }

   
   /**
    * Verify that all values are... valid.
    * Error messages are appended to the message string.
    *
    * @return true if no errors found.
    */
   private boolean verifyValues() {
      // A fresh buffer and error component on each call, so errors from an earlier attempt are not
      // shown again.
      errorMessage = new StringBuffer(200);
      errorComponent = null;
      
      // This runs first because it may show prompts. A null result means the user backed out, and
      // no field checks are done.
      newPd = getNewPd();
      if (newPd == null)
         return false;

      String sch = school.getText();
      if (sch == null || sch.length() == 0) {
         addError(school,  "Membership name must not be blank.");
      }
      
      try {
         // An invalid or blank number makes parse throw, which the catch reports. A valid one is
         // written back in its normalized form.
         Passport value = Passport.parse(passport.getText());
         passport.setText(value.toInputString());
         // Uniqueness is checked only when adding, and only within the target group. An edited
         // number is not checked here.
         if (addMode && newPd != null && newPd.findTeam(value) != null)
            addError(passport, "Team Number is the same as another team's\n" +
               "in this challenge level. Team Numbers must be unique.");
      } catch (Exception e) {
         addError(passport, "Team Number is blank or invalid");
      }

      String timeText = longTermTime.getText();
      // A blank time is allowed, and setValues stores it as a time that is not displayed. A valid
      // time is rewritten in display form.
      if (!timeText.equals("")) {
         Time t = Time.parseUserInput(timeText, true);
         if (t == null) {
            addError(longTermTime, "Invalid team challenge start time");
         } else
            longTermTime.setText(t.display(true));
      }

      timeText = instantTime.getText();
      if (!timeText.equals("")) {
         Time t = Time.parseUserInput(timeText, true);
         if (t == null) {
            addError(instantTime, "Invalid instant challenge start time:");
         } else
            instantTime.setText(t.display(true));
      }

      // All errors are reported in one dialog, and focus goes to the first bad field.
      if (errorComponent != null) {
         JOptionPane.showMessageDialog(this, errorMessage.toString(),
            "Invalid value(s)", JOptionPane.ERROR_MESSAGE);
         errorComponent.requestFocus();
         return false;
      }
      
      return true;
   }

   
   /**
    * The order matters: check, resolve pd, create or update the team, move it between groups if
    * needed, then resync. It returns false only when a check or a prompt stops it.
    */
   private boolean setValues() {
      if (!verifyValues())
         return false;
      needRefresh = false;
      // Reached when the dialog was opened without a group. The group is resolved from the combos,
      // and it is created after confirmation if it does not exist yet.
      if (pd == null) {
         Problem tcProb = Problem.findProblemByDisplayName(
            tcProblem.getSelectedItem().toString());
         Problem icProb = Problem.findProblem(Problem.GENERIC_IC_NAME);
         Division div = Division.findDivision(
            division.getSelectedItem().toString());
         pd = ProbDiv.findProbDiv(tcProb, div);
         if (pd == null) {
            if (!Utils.showConfirmDialog(
               "There are no teams with this team challenge, instant\n" +
                     "challenge, and level yet.\n" +
                     "If you continue, you will need to restart the program\n" +
                     "after you are done adding teams to see the new\n" +
                     "challenge level(s).\n\n" +
                     "Do you wish to continue?"))
               return false;
            pd = new ProbDiv(tcProb, icProb, div);
            needRefresh = true;
            Tournament.setNewProbDivInTeamEdit();
         }
      }
      // The new team is built against newPd, the group the user selected.
      if (addMode)   // Add team to current problem/division
         team = new Team(newPd);
      
      try {
         team.setTown(town.getText());
         team.setSchool(school.getText());
         team.setManagerName(tmName.getText());
         team.setNickName(tmNick.getText());
         Passport tmpPass = Passport.parse(passport.getText());
         if (addMode)
            team.setPassport(tmpPass);
         else if (!team.getPassport().equals(tmpPass)) {
            pd.deleteTeam(team);
            team.setPassport(tmpPass);
            pd.addTeam(team);
            team = pd.findTeam(tmpPass);
            pd.update();
            pd.resetTeams();
         }
         
         // This is a warning only. The chosen status is still applied on the next line.
         if (status.getSelectedItem() != team.getStatus()) {
         	Utils.showWarningMessage(this, "Be aware that the Import Scores feature will update the team" +
         					"\nstatus to the value set within the DI Resource Area.  This could" +
         					"\npotentially override the team status that was just modified." +
         					"\n\nIf this tournament is using the Import Scores feature, make sure" + 
         					"\nthe team status is set within the DI Resource Area appropriately" +
         					"\nto prevent the team status from being overriden inappropriately.");
         }
         
         team.setStatus((Team.Status) status.getSelectedItem());
         
         // The combo index is zero-based and the day number starts at 1. For example, the third
         // day, at index 2, gives parseForImport(3, text).
         String timeText = longTermTime.getText();
         if (!timeText.equals("")) {
            if (days == null) {  // Only one day
               team.setLongTermTime(Time.parseForImport(1,timeText));
            } else
               team.setLongTermTime(Time.parseForImport(tcDay.getSelectedIndex() + 1, timeText));
         } else
            team.setLongTermTime(Time.noDisplay());

         timeText = instantTime.getText();
         if (!timeText.equals("")) {
            if (days == null) {  // Only one day
               team.setInstantTime(Time.parseForImport(1,timeText));
            } else
               team.setInstantTime(Time.parseForImport(icDay.getSelectedIndex() + 1, timeText));               
         } else
            team.setInstantTime(Time.noDisplay());
         
      } catch (Exception e) {
         Catcher.getInstance().showDialog(e);
      }
      
      // An empty text area leaves the team's existing comments untouched rather than clearing
      // them.
      if (comments.getText().length() > 0)
         team.replaceComment(comments.getText());
      team.setIssue(true, issueTC.isSelected());
      team.setIssue(false, issueIC.isSelected());
      
      // If we want to change the problem and divisions, do it here
      boolean okToResetTeam = true;
      // Moving to a different group removes the team from the old group and adds it to the new
      // one, resetting both. okToResetTeam is then false because the new group has already been
      // reset.
      if (canChangePd && !newPd.equals(pd)) {
         pd.deleteTeam(team);
         pd.update();
         pd.resetTeams();
         newPd.addTeam(team);
         newPd.update();
         newPd.resetTeams();
         STeamList.resyncProbDiv(newPd);
         pd = newPd;
         okToResetTeam = false;
      }
      // A new team gets its initial score state before it is added to its group. An edited team is
      // reset under its old number instead.
      if (addMode) {
         team.setInitialScoreState();
         pd.addTeam(team);
      } else if (okToResetTeam)
         pd.resetTeam(team, oldPassport);
      // needRefresh is true only when a new ProbDiv was created during this save.
      if (needRefresh) {
         Tournament.getInstance().refreshSummary();
         Tournament.getInstance().forceScreenRefresh();
      }
      STeamList.resyncDatabase();
      Tournament.getInstance().updateTournament();
      
      return true;
   }

   
   public boolean isCancelled() {
      return cancelled;
   }
   
   
   /**
    * Shows Status values by their display string. Any other value keeps the default text.
    */
   class StatusRenderer extends BasicComboBoxRenderer {

      public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
         super.getListCellRendererComponent(list, value, index, isSelected,
               cellHasFocus);
         if (value instanceof Team.Status)
            setText(((Team.Status) value).toDisplayString());
         return this;
      }
      
   }
   


   /**
    * Deferred so the focus request runs after the dialog has finished hiding and control has
    * returned to the parent window.
    */
   private final void refocusParent() {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            parent.requestFocus();
         }
      });
   }
   
   
}
