package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * One-time display dialog<br>
 * This class is used to display a warning or informational
 * message dialog with a separate custom controlled check
 * box to control when to display or not.
 * It is useful in the case of an action being taken that should
 * send a warning to the user one time before the action is
 * carried out.  Later on, it should not be displayed again.
 */
public class OneTimeDisplay extends JPanel{

   /**
    * A small check box at the bottom to control whether
    * we show the component or not.
    */
   protected JCheckBox ckBox;
   /** List of buttons */
   protected JButton buttons[];
   /** Message label */
   protected WrappedLabel mLabel;
   /** Default for oneTime field */
   protected boolean oneTimeDefault;
   /** Which button was pressed */
   protected int selectedButton = -1;
   /** Current instance */
   protected static OneTimeDisplay disp = null;

   /** Get the parent Frame for a component if one exists */
   protected static Frame getFrameForComponent(Component comp){
      if(comp == null || comp instanceof Frame){
         return (Frame)comp;
      }
      return getFrameForComponent(comp.getParent());
   }

   /**
    * Create a modal dialog and add the OneTimeDisplay to it.<br>
    * Closing the window only hides the dialog. The index of the
    * pressed button can be found by calling getSelectedButton().
    *
    * @param c Parent component.
    * @param title Dialog title
    */
   public JDialog createDialog(Component c, String title){
      Frame frame = JOptionPane.getFrameForComponent(c);
      final JDialog dialog = new JDialog(frame, title, true);

      Container contentPane = dialog.getContentPane();
      contentPane.setLayout(new BorderLayout());
      contentPane.add(this, BorderLayout.CENTER);
      dialog.pack();
      dialog.addWindowListener(new WindowAdapter(){
         public void windowActivated(WindowEvent e){
            buttons[0].requestFocus();
         }
         public void windowClosing(WindowEvent e){
            dialog.setVisible(false);
         }
      });
      for(int i = 0; i < buttons.length; i++){
         buttons[i].addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               dialog.setVisible(false);
               Object o = e.getSource();
               for(int j = 0; j < buttons.length; j++){
                  if(o.equals(buttons[j])){
                     selectedButton = j;
                  }
               }
            }
         });
      }
      dialog.getRootPane().setDefaultButton(buttons[0]);

      if(c == null){
         Utils.centerWindow(dialog);
      }else{
         Utils.cascadeWindow(frame, dialog);
      }

      return dialog;
   }

   /**
    * Create a one time display message component with the message given,
    * default checkbox status, OK message, and check box label of
    * "Do not show this message in the future".
    */
   public OneTimeDisplay(String message){
      this(message, (String)null, null, false);
   }

   /**
    * Create a one time display message component with the message given,
    * default checkbox status, OK message, and check box label of
    * "Do not show this message in the future".
    */
   public OneTimeDisplay(String message, boolean oneTimeDefault){
      this(message, (String)null, null, oneTimeDefault);
   }

   /**
    * Create a one time display message component.<br>
    * Use an OK message of <code>okText</code>, and a check box label
    * of <code>oneTimeMessage</code>, the default value of the
    * check box is the <code>oneTimeDefault</code> value.
    * @param message The main display message
    * @param okText text for OK button
    * @param oneTimeMessage text for check box
    * @param oneTimeDefault default selection for check box
    */
   public OneTimeDisplay(String message, String okText, String oneTimeMessage, boolean oneTimeDefault){
      this(message, (String[])null, oneTimeMessage, oneTimeDefault);
      if(okText != null){
         setOKText(okText);
      }
   }

   /**
    * Create a one time display message component.<br>
    * Use button messages of <code>String[] buttonText</code>, and a check box label
    * of <code>oneTimeMessage</code>, the default value of the
    * check box is the <code>oneTimeDefault</code> value.
    * @param message The main display message
    * @param buttonText  text for Buttons
    * @param oneTimeMessage text for check box
    * @param oneTimeDefault default selection for check box
    */
   public OneTimeDisplay(String message, String[] buttonText, String oneTimeMessage, boolean oneTimeDefault){
      super(new BorderLayout());
      if(message == null){
         throw new Error("OneTimeDisplay message must not be null");
      }
      if(buttonText == null){
         buttonText = new String[1];
      }
      if(buttonText[0] == null){
         buttonText[0] = "OK";
      }
      if(oneTimeMessage == null){
         oneTimeMessage = "Do not show this message in the future";
      }

      JPanel mainP = new JPanel(new BorderLayout(10,5));
      JLabel icon = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
      JPanel msgP = new JPanel(new GridLayout(0,1));
      msgP.add(mLabel = new WrappedLabel(message, SwingConstants.LEFT));

      ckBox = new JCheckBox(oneTimeMessage);
      buttons = new JButton[buttonText.length];
      ButtonPanel botP = new ButtonPanel();

      for(int i = 0; i < buttons.length; i++){
         buttons[i] = new JButton(buttonText[i]);
         botP.add(buttons[i]);
      }

      mainP.add(icon, BorderLayout.WEST);
      mainP.add(msgP, BorderLayout.CENTER);
      mainP.add(ckBox, BorderLayout.SOUTH);
      add(mainP, BorderLayout.CENTER);
      add(botP, BorderLayout.SOUTH);

      setOneTime(oneTimeDefault);
   }

   /**
    * Returns the index of the button chosen or -1 if the window was
    * closed otherwise.
    */
   public int getSelectedButton(){
      return selectedButton;
   }

   /**
    * Set the default/current value for the one time display message value
    */
   public void setOneTime(boolean defValue){
      ckBox.setSelected(oneTimeDefault = defValue);
   }

   /**
    * @return true if the one time display message is enabled (i.e., selected.)
    */
   public boolean getOneTime(){
      return ckBox.isSelected();
   }

   /**
    * Set the message string value
    *
    * @param message new message string
    */
   public void setMessage(String message){
      mLabel.setText(message);
   }

   /**
    * @return contents of the message string
    */
   public String getMessage(){
      return mLabel.getText();
   }

   /** Set the text of the OK button */
   public void setOKText(String okText){
      setButtonText(okText, 0);
   }

   /** Return the text of the OK button */
   public String getOKText(){
      return getButtonText(0);
   }

   /** Set the text of a button */
   public void setButtonText(String txt, int button){
      buttons[button].setText(txt);
   }

   /**
    * @return contents of the button string of button
    */
   public String getButtonText(int button){
      return buttons[button].getText();
   }

   /**
    * Bring up a modal/blocking dialog given a parent component,
    * a dialog window title, a message to display,
    * an ok JButton message of "OK", and a check box message
    * of "Do not show this message in the future".
    * @param c
    * @param title Title of the Dialog Box
    * @param message The main display message
    * @return the state of the check box when the dialog was closed.
    */
   public static boolean showDialog(Component c, String title, String message){
      return showDialog(c, title, message, null, null, false);
   }

   /**
    * Bring up a modal/blocking dialog given a parent component,
    * a dialog window title, a message to display, the default value
    * of the one time display check box,
    * an ok JButton message of "OK", and a check box message
    * of "Do not show this message in the future".
    * @param c
    * @param title Title of the Dialog Box
    * @param message The main display message
    * @param oneTimeDefault Default/current value of the check box
    * @return the state of the check box when the dialog was closed.
    */
   public static boolean showDialog(Component c, String title, String message, boolean oneTimeDefault){
      return showDialog(c, title, message, null, null, oneTimeDefault);
   }

   /**
    * Bring up a modal/blocking dialog given a parent component,
    * a dialog window title, a message to display, the default value
    * of the one time display check box,
    * ok JButton message of okText, and check box message of the
    * oneTimeMessage.
    * @param c
    * @param title Title of the Dialog Box
    * @param message The main display message
    * @param okText  Text for "OK" JButton
    * @param oneTimeMessage Text for check box
    * @param oneTimeDefault Default/current value of the check box
    * @return the state of the check box when the dialog was closed.
    */
   public static boolean showDialog(Component c, String title, String message, 
         String okText, String oneTimeMessage, boolean oneTimeDefault){
         String buttonText[] = new String[1];
         buttonText[0] = okText;
         boolean oneTimeResult[] = new boolean[1];
         showDialog(c, title, message, buttonText, 
               oneTimeMessage, oneTimeDefault, oneTimeResult);
         boolean retVal = disp.getOneTime();
         return retVal;
   }

   /**
    * Bring up a modal/blocking dialog given a parent component,
    * a dialog window title, a message to display, the default value
    * of the one time display check box,
    * button texts of buttonText, and check box message of the
    * oneTimeMessage.
    * @param c
    * @param title Title of the Dialog Box
    * @param message The main display message
    * @param buttonText  Text list for the JButtons
    * @param oneTimeMessage Text for check box
    * @param oneTimeDefault Default/current value of the check box
    * @param oneTimeResult receives the state of the check box in its first element
    * @return the index of the button pressed, or -1 if window was closed.
    */
   public static int showDialog(Component c, String title, String message, 
         String buttonText[], String oneTimeMessage, boolean oneTimeDefault, boolean oneTimeResult[]){

      disp = new OneTimeDisplay(message, buttonText, oneTimeMessage, oneTimeDefault);
      final JDialog dialog = disp.createDialog(c, title);
      /* Blocks until the user closes the dialog */
      dialog.setVisible(true);

      dialog.dispose();

      oneTimeResult[0] = disp.getOneTime();

      int res = disp.getSelectedButton();
      return res;
   }

   /* Main test program ... */
   public static void main(String args[]){
      /* First test the single button dialog */
      System.out.println("Returned value is " + showDialog(null, "Warning Message", "THIS IS MESSAGE LINE 1\n" +
                              "THIS IS MESSAGE LINE 2\n" +
                              "THIS IS MESSAGE LINE 3\n" +
                              "THIS IS MESSAGE LINE 4\n" +
                              "THIS IS MESSAGE LINE 5\n" +
                              "THIS IS MESSAGE LINE 6\n" +
                              "THIS IS MESSAGE LINE 7", (String)null, null, false));
      /* Then test 3 button dialog */
      boolean onceVal[] = new boolean[1];
      String buttonText[] = new String[]{"Left", "Middle", "Right"};
      int pressed = showDialog(null, "Warning Message", "THIS IS MESSAGE LINE 1\n" +
                              "THIS IS MESSAGE LINE 2\n" +
                              "THIS IS MESSAGE LINE 3\n" +
                              "THIS IS MESSAGE LINE 4\n" +
                              "THIS IS MESSAGE LINE 5\n" +
                              "THIS IS MESSAGE LINE 6\n" +
                              "THIS IS MESSAGE LINE 7", buttonText, "Do this all the time", false, onceVal);
      Utils.showInfoMessage("The \"" + buttonText[pressed] + "\" button was pressed, and the onceVal was " + onceVal[0]);
      Utils.showInfoMessage("Test is complete.");
      System.exit(0);
   }
}
