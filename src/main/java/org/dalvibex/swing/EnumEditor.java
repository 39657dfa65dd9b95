/*
 * A table cell editor that picks from a fixed list of items by keystroke instead of accepting free
 * text. The constructor maps each accelerator character to the items that use it, in the order
 * given. A replacement document catches every insert, looks up its first character and overwrites
 * the field with the chosen item's text. The chosen item is kept in myEnum and returned as the
 * cell value. An item whose text is empty is chosen by Backspace or Delete. The directSelect flag
 * lets the editor's own text writes bypass the lookup.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;

public class EnumEditor<T>
    extends DefaultCellEditor
{
    /**
     * The current selection, set by keystroke lookup, by the delete action and by
     * getTableCellEditorComponent.
     */
    private T myEnum;
    private JTextField textField;
    private Map<Character,List<T>> map = new HashMap<Character,List<T>>();
    private List<T> allValues = new ArrayList<T>();
    private Font font;
    /**
     * While true, insertString keeps the inserted text as it is; it is raised only around writes
     * made by the editor itself.
     */
    private boolean directSelect = false;
    /**
     * If several items print as empty, the last one wins.
     */
    private T emptyEnum = null;

   /*---------------------------------------------------------------*\
                               Utilities
   \*---------------------------------------------------------------*/

    public static char firstChar(String s)
    {
        // Returns char 0 for null or empty input, and otherwise the lower-cased first character,
        // so "Two" gives 't'.
        if (s == null || s.length() == 0) return (char) 0;
        return s.toLowerCase().charAt(0);
    }




   /*---------------------------------------------------------------*\
                             Constructors 
   \*---------------------------------------------------------------*/

    public EnumEditor(T... items)
    {
        super(new JTextField());
        for (T item : items)
        {
           //----------------------------------------
           // Set the entry for each acceleratable key:
           //----------------------------------------
            char[] accels = null;
            // MultiKeyEnum items supply their own accelerators; a null array falls back to the
            // first character of the item's text.
            if (item instanceof MultiKeyEnum)
              accels = ((MultiKeyEnum)item).getAccelerators();

            if (accels == null)
              accels = new char[] { firstChar(item.toString()) };

            // With the Test values, 't' maps to [TWO, THREE, TEN], 'f' to [FOUR, FIVE] and 's' to
            // [SIX, SEVEN].
            for (char c : accels)
            {
                List<T> list = map.get(c);
                if (list == null) list = new ArrayList<T>();
                list.add(item);
                map.put(c, list);
            }
           //----------------------------------------

            allValues.add(item);

            // Note special treatment of Blank/Delete key:
            if (item.toString().length() == 0) emptyEnum = item;
        }

        // This is the JTextField that was handed to the superclass constructor.
        textField = (JTextField) getComponent();
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        font = textField.getFont();

        if (emptyEnum != null)
        {
            //
            // We want to allow users to delete fields by using
            // the delete key. In order to do this, we need to get
            // a "keymap" for the component, so we can add this
            // functionality.
            //
            Action delAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    myEnum = emptyEnum;

                    // Let this one through...
                    directSelect = true;
                    // setText goes through the custom document, so directSelect is raised to keep
                    // the write from being read as a keystroke.
                    textField.setText("");
                    directSelect = false;
                }
            };

            //
            // Backspace and Delete both select the empty value:
            //
            JTextField textField = this.textField;
            // The new keymap takes the field's existing keymap as its parent, so every other key
            // keeps its binding.
            Keymap keymap = JTextField.addKeymap("EnumKeyMap", this.textField.getKeymap());

            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), delAction);
            keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,     0), delAction);

            this.textField.setKeymap(keymap);
        }

        this.textField.setDocument(
            new PlainDocument() 
            {
                public void insertString(int offs, String text,
                                         AttributeSet attr)
                    throws BadLocationException
                {
                    // Empty inserts are dropped.
                    if (text.length() == 0) return;

                    if (directSelect)
                    {
                        // Call through to super and set the value:
                        super.insertString(offs, text, attr);
                        return;
                    }

                    // Only the first character counts: pasting "four" acts like typing 'f'.
                    char c = firstChar(text);

                    List<T> list;
                    // Space draws from every item, so repeated spaces step through the whole list.
                    if (c == (char) KeyEvent.VK_SPACE)
                      list = allValues;
                    else
                      list = map.get(c);

                    // No char found
                    if (list == null) return;

                    // Each key press moves to the item after the current one, compared by
                    // identity. From TWO, 't' gives THREE and then TEN. From TEN no later match
                    // exists, so the loop ends and the first match, TWO, is chosen.
                    if (list.size() > 1)
                    {
                        //
                        // We have more than one possible return. Return the
                        // element after this one in the sequence, if we have
                        // one:
                        //
                        T curr = myEnum;
                        boolean found = false;
                        for (T item : list)
                        {
                            if (found)
                            {
                                myEnum = item;
                                // Calling super skips this lookup, and the whole content is
                                // replaced whatever offs was.
                                super.remove(0, getLength());
                                super.insertString(0, myEnum.toString(), attr);
                                return;
                            }

                            if (item == curr) found = true;
                        }
                    }

                    // Otherwise take the first match:
                    myEnum = list.get(0);

                    super.remove(0, getLength());
                    super.insertString(0, myEnum.toString(), attr);
                }
            });
    }

    public void setFontBold(boolean setBold)
    {
        font = textField.getFont().deriveFont(setBold ? Font.BOLD : Font.PLAIN);
        textField.setFont(font);
    }


    /**
    * Retrieves the currently selected item.
    * @return The currently selected item.
    */
    public Object getCellEditorValue()
    {
        return myEnum;
    }


    /**
     * Empty hook, called from getTableCellEditorComponent with hasFocus true; a subclass can
     * override it to colour the editor.
     */
    public void setComponentColors(Component comp, Object value, boolean isSelected,
                                   boolean hasFocus, int row, int column)
    {
    }


   /*---------------------------------------------------------------*\
                               Allow testing 
   \*---------------------------------------------------------------*/
    public enum Test
    {
        ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN;
    }

    public static void main(String[] args)
    {
        final EnumEditor editor = new EnumEditor(Test.values());
        JFrame f = new JFrame("Test");
        JPanel p = new JPanel(new BorderLayout());
        JButton ok = new JButton("OK");
        ok.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    System.out.println("Result: " + editor.getCellEditorValue());
                    System.exit(0);
                }
            } );
        p.add(editor.getComponent(), BorderLayout.CENTER);
        p.add(ok, BorderLayout.SOUTH);
        f.setContentPane(p);
        f.pack();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }


    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column)
    {
        // The incoming cell value becomes the starting point for key cycling.
        myEnum = (T) value;

        // The superclass writes the value's text into the field, and directSelect lets that write
        // through unchanged.
        directSelect = true;
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        directSelect = false;

        setComponentColors(comp, value, isSelected, true, row, column);

        return comp;
    }
}
