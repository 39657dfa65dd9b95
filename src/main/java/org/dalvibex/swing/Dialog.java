package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * <p>Title: Dialog</p>
 * <p>Description: General-purpose dialog class, for prompting the user for an
 * answer. This is different than the JOptionPane in that questions answered
 * by [yes] and [no] can be done very quickly.<br>
 * <br>
 * A <b>cancel</b> from these two-button dialogs (yes/no, y/n) return as if "no"
 * was the answer.
 * </p>
 */
public class Dialog {

  /**
   * The key listeners in showConfirmDialog reach the open pane only through this field, so it must
   * refer to the current pane while its dialog is shown.
   */
  private static JOptionPane pane = null;

  /**
   * The system popup for conifrming an action, with Yes and No options, and
   * X and [ESC] cancelling
   * @param parent Window -- can be null for a modal dialog
   * @param title String
   * @param question String
   * @return int -- 0==yes; 1==no
   */
  public static int showConfirmDialog(final Window parent, String title, String question) {
    pane = new JOptionPane(question, JOptionPane.
                           QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
    JDialog d = pane.createDialog(parent, title);
    // The listener is attached to the dialog and to every component inside it, so N and Escape
    // answer "no" whichever component has the focus.
    addKeyListenerDeep(d, new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        switch (key) {
          case KeyEvent.VK_N:
            break;
          case KeyEvent.VK_ESCAPE:
            break;
          default:
            return; //skip this
        }
        // Setting the value fires the property change that makes the createDialog dialog close,
        // which ends the blocking show() call below.
        pane.setValue(new Integer(1));
        e.consume();
      }
    });
    addKeyListenerDeep(d, new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        switch (key) {
          case KeyEvent.VK_Y:
            pane.setValue(new Integer(0));
            e.consume();
        }
      }
    });
    // Blocks until the dialog closes, because dialogs from createDialog are modal.
    d.show();
    Object o = pane.getValue();
    pane = null;
    // The result is 0 only for an Integer 0. A null value (window closed), any other Integer, or
    // any non-Integer value all count as "no" (1).
    if (o == null) //X
      return 1;
    if (o instanceof Integer)
      return ( (Integer) o).intValue() == 0 ? 0 : 1;
    //cancelled...
    return 1;
  }

  /** adds the key listener to the component and all of its children */
  private static void addKeyListenerDeep(Component c, KeyListener l) {
    c.addKeyListener(l);
    if (c instanceof Container) {
      // Only the children present at this moment get the listener. Components added later do not.
      Component[] kids = ( (Container) c).getComponents();
      for (int i = 0; i < kids.length; i++)
        addKeyListenerDeep(kids[i], l);
    }
  }

  /**
   * Presents a dialog with any number of choices in it. The parent can be a
   * null Window argument. Cancelling (removing the dialog by clicking on the
   * window-bar close-X, or pressing the Escape key) returns a -1 in such case.
   * @param parent Window -- can be null
   * @param title String
   * @param question String
   * @param options Object[] -- not null; strings, etc.
   * @return int -- 0-based index of the [mappable Object] user selection, -1 if none
   */
  public static int showComplexDialog(Window parent, String title,
                                      String question, Object[] options, Object defOption) {
    pane = new JOptionPane(question, JOptionPane.
                           QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, defOption);
    // A null owner is replaced by a new, unshown JFrame.
    if (parent == null) {
      parent = new JFrame();
    }
    JDialog d = pane.createDialog(parent, title);
    d.show();
    Object o = pane.getValue();
    d.dispose();
    if (o == null) //X or escape
      return -1;
    // Otherwise the value is the chosen option object. Its index is found with equals, and the
    // first match wins, so equal duplicates always report the lower index.
    if (o instanceof Integer)
      return ( (Integer) o).intValue();
    //look up the option
    for (int i = 0; i < options.length; i++)
      if (options[i].equals(o))
        return i;
    // A value matching no option is logged and reported the same way as a cancel.
    System.out.println("Unexpected answer: " + o);
    return -1;
  }

  /**
   * Presents a dialog with any number of choices in it. Same as mainline but
   * with null as the default answer.<br>
   * The parent can be a null Window argument.<br>
   * Cancelling (removing the dialog by clicking on the window-bar close-X, or
   * pressing the Escape key) returns a -1 in such case.
   * @param parent Window -- can be null
   * @param title String
   * @param question String
   * @param options Object[] -- not null; strings, etc.
   * @return int -- 0-based index of the [mappable Object] user selection, -1 if none
   */
  public static int showComplexDialog(Window parent, String title,
                                      String question, Object[] options) {
    return showComplexDialog(parent, title, question, options, null);
  }

  /**
   * Main shell
   * @param args String[]
   */
  public static void main(String[] args) {
    String[] hair = new String[] {
        "Red-Head", "Brunnette", "Blonde"};
    int ans = showComplexDialog(null, "Personal Question",
                                "What color hair do you like best?", hair, "Brunnette");
    // A result of -1 must be checked before indexing hair.
    if (ans == -1) {
      System.out.println("Dialog cancelled");
    }
    else
      System.out.println("Selected " + ( (String) hair[ans]));
    String ans2 = showScrolledDialog(null, "Personal Question",
                                     "What color hair do you like best?",
                                     "Your choices are:\nRed-Head\nBrunnette\nBlonde",
                                     "Red-Head\nBrunnette\nBlonde", true);
    System.out.println("Selected " + ans2);
    System.exit(0);
  }

  /** communication straw for scrolled dialog box */
  public static String dialogReturn = "";

  /**
   * A scrolled dialog for text, without the extra fancy stuff of the Jpopup
   * editors. Page behaves like a JLabel (no editing),
   * but is scrolled so that long content can be handled. Button names are
   * given by the buttons parameter, a newline-delimited list of any number
   * of captions.<br>
   * <br>
   * Great for showing a block of text, or otherwise block of content, and the
   * result is given as the button caption pressed (could be a yes/no, go/no-go,
   * accept/reject, etc.)<br>
   * If no selection is made, an empty string is given.
   * @param parent Frame -- null OK
   * @param title String -- not null
   * @param header String -- can be empty/null
   * @param messages String -- large message content, can be null, sized ok
   * @param buttons String -- newline-delimited button descriptions;
   * @param lineWrap boolean -- wrap up the text so that the scrollbar doesn't horizontal
   * @return String -- button description of the button pressed
   */
  public static String showScrolledDialog(Frame parent, String title,
                                          String header, String messages, String buttons, boolean lineWrap) {
    // Each line becomes one button. "Yes\nNo\n" gives two buttons, because trailing empty parts
    // are dropped. An empty string gives one button with an empty caption.
    String[] buttonText = buttons.split("\n");
    final JDialog dialog = new JDialog(parent, title);
    dialog.setAlwaysOnTop(true);
    // Modal, so setVisible(true) below blocks until a button hides the dialog or the window is
    // closed.
    dialog.setModal(true);
    dialog.setVisible(false);
    JPanel panel = new JPanel();
    // This empty label is kept even when there is no header: the text area and borders take their
    // colors from it.
    JLabel l = new JLabel("");
    BoxLayout bl = new BoxLayout(panel, BoxLayout.Y_AXIS);
    panel.setLayout(bl);
    //created header
    if (header != null && header.length() > 0) {
      l = new JLabel(header);
      l.setAlignmentX(l.LEFT_ALIGNMENT);
      l.setBorder(BorderFactory.createMatteBorder(0, 10, 0, 10,
          l.getBackground())); //some spacing around the edges
      panel.add(l);
    }
    //create read-only text area, styled like the label
    JTextArea area = new JTextArea();
    area.setLineWrap(lineWrap);
    area.setEditable(false);
    area.setBackground(l.getBackground());
    area.setForeground(l.getForeground());
    area.setBorder(BorderFactory.createLoweredBevelBorder());
    area.setText(messages);
    // Moves the view to the start of the text. Otherwise setText can leave the scroll position at
    // the end.
    area.setCaretPosition(0); //push to the top
    area.setAlignmentX(area.LEFT_ALIGNMENT);
    JScrollPane sp = new JScrollPane(area);
    sp.setBorder(BorderFactory.createMatteBorder(0, 10, 10, 10,
        l.getBackground()));
    sp.setAlignmentX(sp.LEFT_ALIGNMENT);
    panel.add(sp);
    //create buttons
    ButtonPanel bp = new ButtonPanel();
    bp.setAlignmentX(bp.LEFT_ALIGNMENT);
    Iterator iter = Arrays.asList(buttonText).iterator();
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // All buttons share this listener. It stores the pressed caption in the static field, then
        // hides the dialog, which releases the blocking setVisible call.
        dialogReturn = ( (JButton) e.getSource()).getText(); //put it here when pressed
        dialog.setVisible(false);
      }
    };
    while (iter.hasNext()) {
      String text = (String) iter.next();
      JButton b = new JButton(text);
      b.addActionListener(listener);
      bp.add(b);
    }
    bp.setBorder(BorderFactory.createEtchedBorder());
    panel.add(bp);

    dialog.setContentPane(panel);
    // Closing with the window's X sets no caption, so the empty string set before showing is
    // returned.
    dialog.setDefaultCloseOperation(dialog.DISPOSE_ON_CLOSE);
    dialog.pack();
    if (parent == null) {
      // The dialog is centered only when there is no parent.
      Utils.centerWindow(dialog);
    }
    // Cleared right before showing, so a caption left over from an earlier dialog is never
    // returned.
    dialogReturn = ""; //clear
    dialog.setVisible(true);
    return dialogReturn; //return it if the button is pressed
  }

  /**
   * Calls the above without having the line-wrapping set.
   * @param parent Frame -- null OK
   * @param title String -- not null
   * @param header String -- can be empty/null
   * @param messages String -- large message content, can be null, sized ok
   * @param buttons String -- newline-delimited button descriptions;
   * @return String -- button description of the button pressed
   */
  public static String showScrolledDialog(Frame parent, String title,
                                          String header, String messages, String buttons) {
    return showScrolledDialog(parent, title, header, messages, buttons, false);
  }

}
