/*
 * A preferences panel that edits, per division, the ascending list of competitor counts at which
 * one more team advances. revertValues loads each division's counts from Advancement into toSend,
 * parallel to divs, and builds one radio button per division. Choosing a division makes curDiv
 * point at that division's Vector, so the table, the add dialog and the delete button all edit
 * toSend in place. setValues later sorts every list and writes it back, together with the by-teams
 * or by-places choice.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.dalvibex.swing.RadioCheckBox;
import org.dalvibex.swing.Utils;

public class DivPanel extends PrefsPanel implements ActionListener {

  //
  // These are in 1:1 correspondance with each other
  //
  private Division divs[] = null;
  /**
   * toSend[i] is a Vector of Integer counts for divs[i]; both arrays are replaced together in
   * revertValues.
   */
  private Vector toSend[] = null;

  private JPanel dp = null;             //Panel with division buttons
  /**
   * Either the same Vector as toSend[currentDiv], so edits go straight into toSend, or a detached
   * empty Vector when no division is chosen; null until setDivision first switches.
   */
  private Vector curDiv = null;        //Current Vector of which to send
  private int currentDiv = -1;         //Current division number, -1==none
  private JTable table = null;          //Table to display records

  private JPanel addPanel = null;       //Panel with 'add...' dialog
  private JTextField addCount = null;   //Text field for 'add...'
  private JDialog addDialog = null;     //Dialog for 'add division
  private RadioCheckBox rcb = null;     //Thing for advance by place

  public DivPanel() {
    setLayout(new FlowLayout(FlowLayout.CENTER));
    JPanel mp = new JPanel(new BorderLayout(5, 5));
    setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

    //
    // West panel:  A list of radio buttons for each division
    //
    dp = new JPanel(new GridLayout(0, 1, 0, 5));
    mp.add(dp, BorderLayout.WEST);

    //
    // Center panel:  A JTable of team counts
    //
    table = new JTable(divTableModel);
    table.setCellSelectionEnabled(false);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane sp = new JScrollPane(table);
    JPanel p = new JPanel(new BorderLayout());
    p.add(sp, BorderLayout.CENTER);
    resizeTable(table);
    mp.add(p, BorderLayout.CENTER);

    //
    // East panel:  +/- button for creating or deleting a count
    //
    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.add(Box.createVerticalGlue());

    JButton b = new JButton("+");
    b.setActionCommand("newDiv");
    b.addActionListener(this);
    b.setToolTipText("Add new team count boundary");
    p.add(b);
    p.add(Box.createVerticalStrut(20));
    b = new JButton("-");
    b.setActionCommand("delDiv");
    b.addActionListener(this);
    b.setToolTipText("Delete selected row in table");
    p.add(b);
    p.add(Box.createVerticalGlue());
    mp.add(p, BorderLayout.EAST);

    // South panel:  Advance by teams/place radio buttons...
    JPanel xp = new JPanel(new FlowLayout(FlowLayout.CENTER));

    rcb = new RadioCheckBox("Top N teams go on",
      "Top N places go on",
      true);

    xp.add(rcb);
    mp.add(xp, BorderLayout.SOUTH);
    // Must run after dp, table and rcb exist, since it refills dp, resets the table through
    // setDivision and sets rcb.
    revertValues();

    //
    // Build support for a dialog box that will request the team count
    // for 'add...'.
    //
    addPanel = new JPanel(new BorderLayout());
    addPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    JPanel p1 = new JPanel(new GridLayout(0, 1));
    JLabel l = new JLabel("Enter a new team count boundary", JLabel.LEFT);
    p1.add(l);
    l = new JLabel("at which point an additional team", JLabel.LEFT);
    p1.add(l);
    l = new JLabel("will be eligible to go on to the", JLabel.LEFT);
    p1.add(l);
    l = new JLabel("a future competition.", JLabel.LEFT);
    p1.add(l);
    p1.setBorder(new EmptyBorder(10, 0, 10, 0));
    addPanel.add(p1, BorderLayout.NORTH);

    p1 = new JPanel();
    p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
    p1.add(Box.createHorizontalGlue());
    l = new JLabel("New team count:", JLabel.RIGHT);
    p1.add(l);
    p1.add(Box.createHorizontalStrut(5));
    // A Swing component has only one parent, so this moves the label out of p1 into the west
    // region.
    addPanel.add(l, BorderLayout.WEST);
    addCount = new JTextField("0", 3);
    KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    addCount.getKeymap().removeKeyStrokeBinding(enter);
    // The replacement document starts empty, so the 0 given to the constructor is discarded;
    // newDiv clears the text anyway.
    addCount.setDocument(new NumDocument());
    p1.add(addCount);
    p1.add(Box.createHorizontalGlue());

    addPanel.add(p1, BorderLayout.CENTER);

    p = new JPanel(new FlowLayout());
    p1 = new JPanel(new GridLayout(1, 0, 10, 5));
    b = new JButton("Add");
    b.setActionCommand("addDiv");
    b.addActionListener(this);
    p1.add(b);
    b = new JButton("Cancel");
    b.setActionCommand("noAdd");
    b.addActionListener(this);
    p1.add(b);
    p.add(p1);
    addPanel.add(p, BorderLayout.SOUTH);


    add(mp);
  }

  private void resizeTable(JTable table) {
    table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    table.sizeColumnsToFit(-1);       //Adjust sensibly
    Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension tab = table.getPreferredSize();
    // Only an oversize preferred size is capped, to 4/5 of the screen: a 2000-pixel-tall table on
    // a 1000-pixel screen gets an 800-pixel viewport, while 900 stays 900.
    if (tab.height > scr.height)
      tab.height = scr.height * 4 / 5;
    if (tab.width > scr.width)
      tab.width = scr.width * 4 / 5;
    table.setPreferredScrollableViewportSize(tab);
  }

  //
  // setDivision()
  //
  // Enable a new division.  -1 means none.  All other calls
  // pass in a non-negative division number.
  //
  private void setDivision(int divNo) {
    // Any negative number means no division; choosing the already current one returns early, so
    // the first setDivision(-1) from the constructor leaves curDiv null.
    if (divNo < 0)
      divNo = -1;
    if (divNo == currentDiv)
      return;
    currentDiv = divNo;
    if (divNo < 0) {
      curDiv = new Vector();
    } else {
      curDiv = toSend[divNo];
    }
    // Selection is cleared before the rows change so a stale row index cannot stay selected;
    // sorting keeps row order equal to ascending counts.
    table.clearSelection();
    VectorSort(curDiv);
    divTableModel.fireTableDataChanged();
  }

  //
  // TableModel for the team counts
  //
  private AbstractTableModel divTableModel = new AbstractTableModel() {
    //
    // Basic table model information
    //
    public int getColumnCount() {
      return 2;
    }

    public int getRowCount() {
      return (curDiv == null ? 0 : curDiv.size());
    }

    public Object getValueAt(int row, int col) {
      if (curDiv == null)
        return new Integer(0);
      // Column 1 is row+1 because rows are sorted ascending: with counts 8, 16, 24, the row
      // showing 16 competing says 2 go on.
      if (col == 1)
        return new Integer(row + 1);
      // Elements must be Integer; any other type fails this cast.
      return ((Integer) curDiv.elementAt(row));
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public String getColumnName(int col) {
      return col == 0 ? "Nbr. Competing" : "To Go On";
    }

    public Class getColumnClass(int col) {
      return Integer.class;
    }
  };

  //
  // VectorSort()
  //
  // Easy selection sort on integers
  //
  private void VectorSort(Vector v) {
    // Ascending selection sort in place: for each i, i1 and k track the smallest value in the rest
    // and its index, then positions i and k swap.
    int n = v.size();
    for (int i = 0; i < n - 1; i++) {
      int k = i;
      Integer i1 = (Integer) v.elementAt(k);
      for (int j = i + 1; j < n; j++) {
        Integer i2 = (Integer) v.elementAt(j);
        if (i1.intValue() > i2.intValue()) {
          i1 = i2;
          k = j;
        }
      }
      Integer tmp = (Integer) v.elementAt(i);
      v.setElementAt(i1, i);
      v.setElementAt(tmp, k);
    }
  }

  //
  // revertValues()
  //
  // Reload all the values from the preferences, discarding all current
  // values stored in the preference panel.  Also rebuilds the division
  // buttons.
  //
  public void revertValues() {
    dp.removeAll();
    // Discards every unsaved edit: divisions and their counts are reread, and all radio buttons
    // start unselected.
    divs = Division.getAllDivisions();
    toSend = new Vector[divs.length];
    JRadioButton b[] = new JRadioButton[divs.length];
    ButtonGroup bg = new ButtonGroup();

    for (int i = 0; i < divs.length; i++) {
      b[i] = new JRadioButton(divs[i].getName(), false);
      b[i].setActionCommand("div " + i);
      b[i].addActionListener(this);
      dp.add(b[i]);
      bg.add(b[i]);
      toSend[i] = new Vector();
      int ts[] = Advancement.getTeamsToGoOn(divs[i]);
      if (ts != null) {
        for (int j = 0; j < ts.length; j++) {
          toSend[i].addElement(new Integer(ts[j]));
        }
      }
    }

    setDivision(-1);
    // rcb selected means top N teams, so it is the inverse of advance-by-place.
    rcb.setSelected(!Advancement.getAdvanceByPlace());
  }

  //
  // Nothing to check here currently.
  //
  public void checkValues() {
  }

  //
  // setValues()
  //
  // Set the tournament values from the preference panel shown on
  // the screen.
  //
  public void setValues() {
    // The advancement method is always set to LEVEL when this panel is applied.
    Advancement.setBy(Advancement.By.LEVEL);
    for (int i = 0; i < divs.length; i++) {
      Vector v = toSend[i];
      // Each list is sorted before it is handed to Advancement, including divisions never shown.
      VectorSort(v);
      Advancement.setTeamsToGoOn(divs[i], v);
    }

    Advancement.setAdvanceByPlace(!rcb.isSelected());
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    int div;

    // Handle the division button...
    if (cmd.startsWith("div ")) {
      try {
        // The text after "div " is the index into divs set in revertValues; a bad number is
        // ignored.
        div = Integer.parseInt(cmd.substring(4));
        setDivision(div);
      } catch (Exception e1) {
      }
      return;
    }

    // Handle the new division button...
    if (cmd.equals("newDiv")) {
      // curDiv is null only until a division is first chosen.
      if (curDiv == null) {
        Utils.showWarningMessage(this, "No division has been selected.");
        return;
      }

      // Create the dialog if necessary
      if (addDialog == null) {
        // Built once and reused; being modal, show() below blocks until addDiv or noAdd hides it.
        addDialog = new JDialog((JFrame) null, "New count");
        addDialog.setModal(true);
        addDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        addDialog.setContentPane(addPanel);
      }

      addDialog.pack();
      // Cleared each time so an earlier entry does not carry over.
      addCount.setText("");
      addCount.requestFocus();
      Utils.centerWindow(addDialog);
      DiniUtils.checkWindow(addDialog);
      addDialog.show();
      return;
    }

    // Do the actual 'add division'
    if (cmd.equals("addDiv")) {
      String t = addCount.getText();

      try {
        // Empty or unparsable text throws here and is ignored, so the dialog closes with nothing
        // added; NumDocument lets 0 and signed values such as -12 through.
        int count = Integer.parseInt(t);
        Integer cnt = new Integer(count);
        // Duplicates are refused with the dialog left open so the count can be changed.
        if (curDiv.contains(cnt)) {
          Utils.showWarningMessage(this, "That count is already " +
                  "in the table");
          return;
        }
        curDiv.addElement(cnt);
        // Sorting after each add keeps row numbers, and so the To Go On column, matching ascending
        // counts.
        VectorSort(curDiv);
        divTableModel.fireTableDataChanged();
      } catch (Exception e1) {
      }
      addDialog.setVisible(false);
      return;
    }

    // User hit cancel in the 'add...' box
    if (cmd.equals("noAdd")) {
      addDialog.setVisible(false);
      return;
    }

    // Deletion button pressed
    if (cmd.equals("delDiv")) {
      if (curDiv == null || curDiv.size() == 0) {
        Utils.showWarningMessage(this, "There are no rows to delete!");
        return;
      }
      if (table.getSelectedRowCount() == 0) {
        Utils.showWarningMessage(this, "You must select a row to delete");
        return;
      }

      // Confirm...
      if (!Utils.showConfirmDialog(Utils.getWindowParent(this),
              "Confirm item delete",
              "Are you sure that you wish to delete\n" +
                      "the currently selected row?"))
          return;
        
      // Rows map one-to-one to curDiv indexes, so the selected row is the element removed, and the
      // remaining list stays sorted.
      int row = table.getSelectedRow();
      curDiv.removeElementAt(row);
      divTableModel.fireTableDataChanged();
      return;
    }

    // Any other command is only logged to standard output.
    System.out.println("Unexpected action:  " + cmd);
  }

  // Document that accepts only short integer input
  class NumDocument extends PlainDocument {
    /**
     * Checks the whole proposed text rather than only str, so a paste is judged by its result: at
     * most five characters, a single character must be a digit, and longer text must parse as an
     * int, so 12a beeps and inserts nothing. Removals are not checked.
     */
    public void insertString(int offs, String str,
                             AttributeSet attrs) throws BadLocationException {
      if (str == null) {
        return;
      }

      String currentText = getText(0, getLength());
      String beforeOffset = currentText.substring(0, offs);
      String afterOffset = currentText.substring(offs, currentText.length());
      String proposedResult = beforeOffset + str + afterOffset;
      int ival = 0;
      int len = proposedResult.length();
      if (proposedResult.length() > 5) {
        Toolkit.getDefaultToolkit().beep();
        return;
      } else if (len == 1) {
        char dig = proposedResult.charAt(0);
        if (!Character.isDigit(dig)) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
      } else if (len > 0) {
        try {
          ival = Integer.parseInt(proposedResult);
        } catch (Exception e) {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
      }

      super.insertString(offs, str, attrs);
    }
  }

  public static void main(String args[]) {
  }
}
