package org.dalvibex.swing;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class provides a resizable table confined within a JFrame
 * component.  To use this class, add the following code onto the same
 * code that is adding the JScrollPane containing the table:
 *
 *  . . .
 *  JTable t = new JTable (<model>);
 *  JScrollPane sp = new JScrollPane (t);
 *
 *  frame.setupComponentListener (t, sp);
 *  frame.add (sp);
 *  . . .

 *  where frame is the ResizableTableFrame instance
 *
 **/

public class ResizableTableFrame extends MainFrame {

    private JTable myTable = null;
    private JScrollPane myPane = null;


    public ResizableTableFrame (String name) {
    super (name);

    } // Constructor


    /**
     * Must be called before the frame is resized, because resizing reads myTable and myPane.
     */
    protected void setupComponentListener (JTable table, JScrollPane pane) {
    myTable = table;
    myPane = pane;

    addComponentListener (new ComponentAdapter() {
            public void componentResized (ComponentEvent e) {
            resizing (e);
        } // componentResized()
        }); // addComponentListener

    } // setupComponentListener(JTable, JScrollPane)


    // this class-level Dimension is used to determine if the
    // event trap is called more than once during the same operation;
    // this is the case with the call to componentResize() in that
    // many events can be trapped before the resize operation is finished
    //
    private Dimension lastFrameSize = null;

    /**
     * The first call records the size and still adjusts the table. Repeated events with the same
     * size return early.
     */
    public void resizing (ComponentEvent e) {
    Dimension fdim = getSize();

    if (lastFrameSize == null)
        lastFrameSize = getSize();
    else if (lastFrameSize.equals(fdim))
        return;

    lastFrameSize = fdim;

    Dimension pdim = myPane.getSize();
    Dimension tdim = myTable.getPreferredSize();
            
    // Narrower pane: the table scrolls. Wider pane: the extra width is spread over the columns.
    // Equal widths leave the mode unchanged.
    if (pdim.width < tdim.width) {   // Use scrolling.
            myTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else if (pdim.width > tdim.width) { // All fits and extra width to divide.
            myTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
            myTable.sizeColumnsToFit(-1);
        }

    } // resizing (ComponentEvent=e)



} // class ResizableTableFrame
