/*
 * Edits an instant-challenge definition in a Swing form and, when run through main, saves it. The
 * challenge's score items are loaded into a list model. Selecting one copies its values into the
 * name, type, upper, exact and constant fields, and each edit to those fields is written straight
 * back into the selected item. The updating flag stops populateFields' own setText calls from
 * being echoed back. currentIndex records which item the fields show, so a selection change can
 * save that item before loading the next. Only OK copies the name, code and item order into the
 * challenge and marks the result as accepted.
 */
package org.talsalor.scoring.icdet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.ArrowPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Problem;

public class ICDefPanel extends JPanel {
  /**
   * Challenge being edited; its name, code and item list are replaced only in doOK, and doRevert
   * reloads the list from it.
   */
  private IC_Challenge challenge;
  private JTextField challengeField = new JTextField(52);
  private JTextField codeField = new JTextField(3);
  private JTextField nameField = new JTextField(20);
  private JComboBox typeField = new JComboBox(IC_ScoreType.values());
  private JLabel descField = new JLabel("", SwingConstants.LEFT);
  private JTextField upperField = new JTextField(6);
  private JTextField exactField = new JTextField(40);
  private JTextField constantField = new JTextField(8);
  private JLabel upperLabel = new JLabel("Upper Value:", SwingConstants.LEFT);
  private JLabel exactLabel = new JLabel("Valid values:", SwingConstants.LEFT);
  private JLabel constantLabel = new JLabel("Constant:", SwingConstants.LEFT);
  /**
   * Holds the items being edited, in display order; doOK adds its elements to the challenge in
   * this order.
   */
  private DefaultListModel itemModel = new DefaultListModel();
  private JList itemList = new JList(itemModel);
  private JScrollPane sp = new JScrollPane(itemList);
  private ArrowPanel upDownPanel;
  private JButton ok = new JButton("OK");
  private JButton cancel = new JButton("Cancel");
  private JButton revert = new JButton("Revert");
  private JButton renum = new JButton("Renumber All");
  /**
   * Set only by doOK after the code passes validation; getChallenge and main use it to tell an
   * accepted edit from a cancel or a window close.
   */
  private boolean okHit = false;
  
  public ICDefPanel(IC_Challenge challenge) {
    super(new MigLayout("nogrid, fillx", "", ""));
    this.challenge = challenge;

    //  Initialize the list of score item names
    itemModel.clear();
    for ( IC_ScoreItem	item : challenge.getItems() ) itemModel.addElement(item);

    //  Create some commonly-used listeners
    DocumentListener listener = new DocumentListener() {
	// Shared by the four item text fields: any insert, removal or attribute change writes the
	// fields back into the selected item at once, so the item tracks every keystroke.
	public void insertUpdate(DocumentEvent e) {
	  if ( !updating ) updateCurrentItem();
	}

	public void removeUpdate(DocumentEvent e) {
	  if ( !updating ) updateCurrentItem();
	}

	public void changedUpdate(DocumentEvent e) {
	  if ( !updating ) updateCurrentItem();
	}
      };

    //  Create the up/down arrow panel
    upDownPanel = new ArrowPanel() {
	// Arrow panel commands map onto the list operations; up and down move the selected item by one
	// position.
	public void doCommandAdd() {
	  addItem();
	}

	public void doCommandRemove() {
	  removeItem();
	}

	public void doCommandUp() {
	  moveItem(-1);
	}

	public void doCommandDown() {
	  moveItem(+1);
	}
      };

    //  Set up the listeners for the button bar
    //  OK button
    ok.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  doOK();
	}
      });

    // Cancel button
    cancel.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  doCancel();
	}
      });

    // Revert button
    revert.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  doRevert();
	}
      });

    // Renumber button
    renum.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  doRenumber();
	}
      });
    renum.setToolTipText("Renumbers all items as \"Item #.\"");

    //  Select the first item, if any
    if ( itemModel.size() == 0 ) {
      // The initial selection is made before the selection listener is added below, so it triggers
      // no selectionChanged; setInitialState at the end loads the fields.
      itemList.clearSelection();
    }
    else {
      itemList.setSelectedIndex(0);
    }
    itemList.setCellRenderer(new ItemRenderer());
    itemList.setVisibleRowCount(12);
    itemList.addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	  selectionChanged();
	}
      });

    // Add listeners to the text fields
    nameField.getDocument().addDocumentListener(listener);
    upperField.getDocument().addDocumentListener(listener);
    exactField.getDocument().addDocumentListener(listener);
    constantField.getDocument().addDocumentListener(listener);
    // populateFields sets the combo box itself while updating is raised, which keeps this listener
    // from saving the item back during a load.
    typeField.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  if ( !updating ) typeChanged();
	}
      });

    // Draw the panel
    add(new JLabel("Instant Challenge Definition", SwingConstants.CENTER), "north, growx, growy, gapbottom 10px, align center, span, wrap");
    add(new JSeparator(SwingConstants.HORIZONTAL), "gaptop 5px, gapbottom 5px, growx, span, wrap");

    // Empty labels in a shared size group form a left gutter, so every row starts in line with the
    // Items: label.
    add(new JLabel(""), "gapleft 10px, gapright 10px, sg lhl, growy");
    add(new JLabel("Challenge Name:", SwingConstants.LEFT), "left, sg label");
    add(challengeField, "gapleft 10px, align left, wrap");

    add(new JLabel(""), "gapleft 10px, gapright 10px, sg lhl, growy");
    add(new JLabel("Challenge Code:", SwingConstants.LEFT), "left, sg label");
    add(codeField, "gapleft 10px, align left, wrap");
    
    add(new JSeparator(SwingConstants.HORIZONTAL), "gaptop 5px, gapbottom 5px, growx, span, wrap");

    // Item list with add/remove/move arrows
    add(new JLabel("Items:", SwingConstants.RIGHT), "span, split, gapleft 10px, gapright 10px, sg lhl, growy");
    add(sp, "align center, growx");
    add(upDownPanel, "gapleft 10px, growy, gapright 10px, wrap");

    add(new JSeparator(SwingConstants.HORIZONTAL), "gaptop 5px, gapbottom 5px, growx, span, wrap");

    // Item name and renumber button
    add(new JLabel(""), "gapleft 10px, gapright 10px, sg lhl, growy");
    add(new JLabel("Item: "), "left, sg label");
    add(nameField, "split, span, gapleft 10px, align left");
    add(new JLabel(""), "growx 100");
    add(renum, "gapleft 10px");
    add(new JLabel(""), "growx 100, wrap");

    // Type of scoring
    add(new JLabel(""), "gapleft 10px, gapright 10px, sg lhl, growy");
    add(new JLabel("Type: "), "left, sg label");
    add(typeField, "gapleft 10px, split, align left");
    add(descField, "gapleft 5px, growx, wrap");

    // "Upper Value:" in text field
    add(new JLabel(""), "gapleft 10px, gapright 10px, sg lhl, growy");
    add(upperLabel, "left, sg label");
    add(upperField, "gapleft 10px, align left, wrap");

    // Values for 'exact' scoring
    add(new JLabel(""), "gapleft 10px, gapright 10px, sg lhl, growy");
    add(exactLabel, "left, sg label");
    add(exactField, "gapleft 10px, align left, wrap");
    
    // Value for constant
    add(new JLabel(""), "gapleft 10px, gapright 10px, sg lhl, growy");
    add(constantLabel, "left, sg label");
    add(constantField, "gapleft 10px, align left, wrap");

    // Horizontal bar
    add(new JSeparator(SwingConstants.HORIZONTAL), "gaptop 5px, gapbottom 5px, span, growx, wrap");
    
    // Buttons
    add(ok, "span, split, tag ok, sg button");
    add(cancel, "tag cancel, sg button");
    add(revert, "tag revert, sg button, wrap");
    
    // Set initial conditions
    setInitialState();
  }

  /**
   * Index of the item the detail fields show, or -1 when none. List mutations reset it to -1, so
   * the next selection loads fields without saving them into whatever item now sits at that index.
   */
  private int currentIndex = -1;
  /**
   * True while code is changing the fields or the list itself; the listeners skip their write-back
   * while it is set.
   */
  private boolean updating = false;

  /**
   * Saves the fields into the previously shown item, then loads the newly selected one. Returns
   * early on a deselection (index -1) or when the shown index is selected again, so the fields are
   * not reloaded over themselves.
   */
  protected void selectionChanged() {
    if ( updating ) return;

    int index = itemList.getSelectedIndex();
    if ( index == currentIndex || index < 0 ) return;

    //  Update the current item if needed
    if ( currentIndex >= 0 && currentIndex < itemModel.size() ) {
      // The bounds check covers a currentIndex left beyond the end of a shrunken model.
      updateItem( (IC_ScoreItem)itemModel.get(currentIndex) );
    }

    //  Populate the fields from the newly-selected item
    currentIndex = index;
    populateFields( (IC_ScoreItem)itemModel.get(currentIndex) );
  }

  /**
   * Loads whatever item is selected; getCurrentItem also resets currentIndex to the selection, so
   * this call resynchronizes the two after list changes.
   */
  private void populateFields() {
    populateFields(
		   getCurrentItem()
		   );
  }

  /**
   * Null clears and disables every detail field. Otherwise each optional field is filled and
   * enabled only when the item's type uses it, and is cleared and disabled otherwise. All setText
   * calls run with updating set, so the document listeners do not write half-filled fields back
   * into the item.
   */
  private void populateFields(IC_ScoreItem item) {
    if ( item == null ) {
      updating = true;
      nameField.setEnabled(false);
      nameField.setText("");
      typeField.setEnabled(false);
      descField.setText("");
      upperField.setText("");
      upperField.setEnabled(false);
      upperLabel.setEnabled(false);
      exactField.setText("");
      exactField.setEnabled(false);
      exactLabel.setEnabled(false);
      constantField.setText("");
      constantField.setEnabled(false);
      constantLabel.setEnabled(false);
      updating = false;
      return;
    }

    IC_ScoreType type = item.getType();
    updating = true;
    nameField.setText(item.getName());
    nameField.setEnabled(true);
    typeField.setSelectedItem(type);
    typeField.setEnabled(true);
    descField.setText(type.getTip());
    if ( type.hasUpper() ) {
      upperField.setText(String.valueOf(item.getUpperValue()));
      upperField.setEnabled(true);
      upperLabel.setEnabled(true);
    }
    else {
      upperField.setText("");
      upperField.setEnabled(false);
      upperLabel.setEnabled(false);
    }
    if ( type.hasExact() ) {
      exactField.setText(item.getExactString());
      exactField.setEnabled(true);
      // With no exact values yet, the whole text is selected so the first keystroke replaces it.
      if ( item.getExactValues().size() == 0 ) {
        exactField.setSelectionStart(0);
        exactField.setSelectionEnd(exactField.getText().length());
      }
      exactLabel.setEnabled(true);
    }
    else {
      exactField.setText("");
      exactField.setEnabled(false);
      exactLabel.setEnabled(false);
    }
    if ( type.hasConstant() ) {
      constantField.setText(String.valueOf(item.getConstant()));
      constantField.setEnabled(true);
      constantLabel.setEnabled(true);
    }
    else {
      constantField.setText("");
      constantField.setEnabled(false);
      constantLabel.setEnabled(false);
    }
    updating = false;
  }

  /**
   * Side effect: sets currentIndex to the list selection, which is -1 when nothing is selected,
   * and null is returned in that case.
   */
  private final IC_ScoreItem getCurrentItem() {
    currentIndex = itemList.getSelectedIndex();
    if ( currentIndex < 0 ) return null;
    return (IC_ScoreItem)itemModel.get(currentIndex);
  }

  private final void updateCurrentItem() {
    updateItem( getCurrentItem() );
  }

  /**
   * Copies the fields into item and stores it back at currentIndex, which must be set or this
   * throws. Only the fields that the combo box's type uses are read. A field that fails to parse
   * leaves the old value: typing "1" sets the upper value to 1, and extending it to "1x" keeps it
   * at 1.
   */
  protected void updateItem(IC_ScoreItem item) {
    if ( currentIndex < 0 ) {
      throw new RuntimeException("UpdateItem() called with index < 0");
    }
    IC_ScoreType type = (IC_ScoreType)typeField.getSelectedItem();
    if ( type == null ) {
      throw new RuntimeException("UpdateItem() called with no type selected");
    }

    item.setName(nameField.getText());
    item.setType(type);
    if ( type.hasUpper() ) {
      try {
        item.setUpperValue(Integer.parseInt(upperField.getText()));
      }
      catch ( NumberFormatException ignored ) {
      }
    }
    if ( type.hasExact() ) {
      try {
        item.setExactString(exactField.getText());
      }
      catch ( Exception ignored ) {
      }
    }
    if ( type.hasConstant() ) {
      try {
        item.setConstant(Float.parseFloat(constantField.getText()));
      }
      catch ( Exception ignored ) {
      }
    }
    // Setting the element fires a contents-changed event, so the list redraws the item's render
    // string.
    itemModel.set(currentIndex, item);
  }

  /**
   * Shows each item by its render string; other values keep the text the base renderer gave them.
   */
  class ItemRenderer extends BasicComboBoxRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if ( value instanceof IC_ScoreItem ) {
        setText( ((IC_ScoreItem)value).getRenderString() );
      }
      return this;
    }
  }

  /**
   * First saves pending edits, then inserts a new default item right after the selected item, or
   * after the last one when none is selected. An empty list gets "Item A." at index 0. Otherwise
   * the name is the previous item's name incremented. When that gives null, a letter is taken from
   * the insert position: inserting after index 1 uses index 2 and "Item C.".
   */
  protected void addItem() {
    if ( currentIndex >= 0 ) updateCurrentItem();
    int index = itemModel.size();
    String newName;
    if ( index == 0 ) {
      newName = "Item A.";
    }
    else {
      index = itemList.getSelectedIndex();
      if ( index < 0 ) index = itemModel.size() - 1;
      // index is post-incremented so the new item goes directly after the one whose name it
      // follows.
      IC_ScoreItem item = (IC_ScoreItem)itemModel.get(index++);
      newName = StringUtils.incrementName(item.getName());
      if ( newName == null ) {
        newName = "Item " + (char)((char)index + 'A') + ".";
      }
    }
    IC_ScoreItem item = IC_ScoreItem.createDefaultItem(newName);
    itemModel.add(index, item);
    // Cleared so selectionChanged loads the new item without first writing the fields into
    // whichever item now sits at the old index; those edits were already saved above.
    currentIndex = -1;
    itemList.setSelectedIndex(index);
  }

  /**
   * Removes the selected item and selects its predecessor, or the new first item when the first
   * was removed; an emptied list clears the selection and disables the fields. currentIndex is
   * cleared so the next selection change does not save the removed item's fields into the item
   * that moved into its slot.
   */
  protected void removeItem() {
    if ( itemModel.size() == 0 ) return;
    IC_ScoreItem item = (IC_ScoreItem)itemList.getSelectedValue();
    if ( item == null ) return;
    int index = itemList.getSelectedIndex();
    itemModel.remove(index);
    currentIndex = -1;
    if ( index > 0 ) {
      itemList.setSelectedIndex(index-1);
    }
    else if ( itemModel.size() == 0 ) {
      itemList.clearSelection();
      populateFields();
    }
    else {
      itemList.setSelectedIndex(0);
    }
  }

  /**
   * Saves pending edits, then moves the selected item one place up (-1) or down (+1); a move past
   * either end does nothing. The remove and add run with updating set, so the selection events
   * they cause are ignored. For example, moving index 2 up reinserts the item at 1 and then
   * selects 1, which reloads its fields.
   */
  protected void moveItem(int direction) {
    int index = itemList.getSelectedIndex();
    if ( index < 0 ) return;
    updateCurrentItem();
    int newIndex = index + direction;
    if ( newIndex < 0 || newIndex >= itemModel.size() ) return;
    IC_ScoreItem item = (IC_ScoreItem)itemModel.get(index);
    updating = true;
    itemModel.remove(index);
    itemModel.add(newIndex, item);
    currentIndex = -1;
    updating = false;
    itemList.setSelectedIndex(newIndex);
  }

  /**
   * An invalid code shows a warning and keeps the dialog open. Otherwise the challenge's items are
   * rebuilt from the list in order through addItem, which normalizes each name, and the enclosing
   * window is hidden.
   */
  protected void doOK() {
    if ( ! IC_Challenge.isValidCode(codeField.getText()) ) {
      Utils.showWarningMessage("Challenge code is invalid.  Please fix.");
      return;
    }
    challenge.setName(challengeField.getText());
    challenge.setCode(codeField.getText());
    int count = itemModel.size();
    challenge.clearItems();
    for ( int i = 0; i < count; ++i ) {
      challenge.addItem((IC_ScoreItem)itemModel.get(i));
    }
    okHit = true;
    Utils.getWindowParent(this).setVisible(false);
  }

  /**
   * Hides the window without marking the edit accepted, so getChallenge returns null.
   */
  protected void doCancel() {
    okHit = false;
    Utils.getWindowParent(this).setVisible(false);
  }

  public IC_Challenge getChallenge() {
    return (okHit ? challenge : null);
  }

  /**
   * Selects the first item if there is one and loads the challenge name, code and selected item
   * into the fields; populateFields also sets currentIndex from the selection.
   */
  private void setInitialState() {
    currentIndex = -1;
    if ( itemModel.size() > 0 ) {
      itemList.setSelectedIndex(0);
    }
    else {
      itemList.clearSelection();
      currentIndex = -1;
    }
    challengeField.setText(challenge.getName());
    codeField.setText(challenge.getCode());
    populateFields();
  }

  /**
   * Names the items "Item 1.", "Item 2." and so on by list position, then reloads the fields so
   * the name field shows the selected item's new name; each set call refreshes its list row.
   */
  protected void doRenumber() {
    for ( int i = 0; i < itemModel.size(); ++i ) {
      IC_ScoreItem item = (IC_ScoreItem)itemModel.get(i);
      item.setName("Item " + (i+1) + ".");
      itemModel.set(i, item);
    }
    populateFields();
  }

  /**
   * Rebuilds the list from the challenge's items, then resets the selection and fields as at
   * construction.
   */
  protected void doRevert() {
    itemModel.clear();
    for ( IC_ScoreItem	item : challenge.getItems() ) itemModel.addElement(item);
    setInitialState();
  }

  /**
   * Writes the new type into the item first, so populateFields then enables only the fields that
   * type uses.
   */
  protected void typeChanged() {
    updateCurrentItem();
    populateFields();
  }

  public static void usage() {
    String [] usgMsg = {
      "",
      "Usage:",
      "    java @PGM@ filename.xml",
      "    java @PGM@ challenge code",
      "",
      "filename.xml  - Name of an existing IC_Challenge file to use as input",
      "challenge     - Name of a new IC challenge to create",
      "code          - 3-character code that uniquely identifies this challenge",
      ""
    };
    String pgm = ICDefPanel.class.getName();
    for ( String s : usgMsg ) System.err.println(s.replaceAll("@PGM@", pgm));
  }

  /**
   * One argument names a challenge file to read; two give the name and code of a new challenge
   * with no items. Zero or more than two arguments throw.
   */
  public static IC_Challenge parseArgs(String [] args) throws Exception {
    IC_Challenge challenge = null;

    if ( args.length < 1 ) {
      throw new Exception("No arguments specified");
    }

    if ( args.length == 1 ) {
      // Read the file and attempt to create an IC_Challenge based on same
      challenge = IC_Challenge.readFile(args[0]);
    }
    else if ( args.length == 2 ) {
      // Attempt to create a new, empty challenge
      challenge = new IC_Challenge(args[0], args[1]);
    }
    else {
      throw new Exception("Too many arguments specified");
    }

    return challenge;
  }

  /**
   * Parses the arguments, printing usage and exiting with status 1 on failure, and shows the panel
   * in a modal dialog. After OK it writes the challenge file, converts the challenge to a scoring
   * problem and writes that problem's score description.
   */
  public static void main(String [] args) {
    IC_Challenge challenge = null;
    Prefs.initialize();
    try {
      challenge = parseArgs(args);
    }
    catch ( Exception e ) {
      e.printStackTrace();
      System.err.println();
      usage();
      System.exit(1);
    }
    ICDefPanel panel = new ICDefPanel(challenge);
    JDialog dialog = new JDialog((JFrame)null, "ICDefPanel");
    // Modal, so the setVisible(true) below blocks until doOK or doCancel hides the dialog, or
    // until the user closes it, which HIDE_ON_CLOSE also turns into a hide.
    dialog.setModal(true);
    dialog.setVisible(false);
    dialog.setContentPane(panel);
    dialog.pack();
    dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    dialog.setVisible(true);

    // Closing the window leaves okHit false, so it counts as cancelled.
    if ( ! panel.okHit ) {
      System.out.println("Cancelled");
    }
    else {
      try {
        challenge = panel.getChallenge();
        challenge.writeFile();

        // Convert to a scoring problem and write its score description
        ICChallengeMapper	map = new ICChallengeMapper(challenge);
        Problem	chal = map.convertToChallenge();
        chal.writeScoreDescription();
      }
      catch ( Exception e ) {
        e.printStackTrace();
        System.exit(1);
      }
    }
    // The hidden dialog is never disposed, so the JVM is ended explicitly.
    System.exit(0);
  }
}
