package org.dalvibex.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * This class provides a window with a resizable table.
 *
 * See the docs on ResizableTableFrame.
 * 
 *
 **/

public class ResizableTableDialog extends JDialog {

    private JTable myTable = null;
    private JScrollPane myPane = null;


    public ResizableTableDialog (Frame parent, String name) {
    super (parent, name, true); // true makes modal

    } // Constructor


    /**
     * Must be called before the dialog is resized, because resizing reads myTable and myPane.
     */
    public void setupComponentListener (final JTable table,
                                        final JScrollPane pane) {
    myTable = table;
    myPane = pane;

    pane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    pane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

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
    private Dimension lastDialogSize = null;

    /**
     * The first call records the size and still adjusts the table. Later calls with an unchanged
     * size return at once.
     */
    public void resizing (ComponentEvent e) {
    Dimension fdim = getSize();

    if (lastDialogSize == null)
        lastDialogSize = getSize();
    else if (lastDialogSize.equals(fdim))
        return;

    lastDialogSize = fdim;

    Dimension pdim = myPane.getSize();
    Dimension tdim = myTable.getPreferredSize();

    JViewport v = myPane.getRowHeader();

    // The row header shares the pane's width, so it counts toward the width the table needs.
    if (v != null)
        tdim.width += v .getPreferredSize().width;

    // Narrower pane: turn auto-resize off so the table scrolls. Wider pane: let the next column
    // absorb the extra width. Equal widths leave the mode unchanged.
    if (pdim.width < tdim.width) {   // Use scrolling.
            myTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else if (pdim.width > tdim.width) { // All fits and extra width to divide.
            myTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
            myTable.sizeColumnsToFit(-1);
        }

    } // resizing (ComponentEvent=e)


} // class ResizableTableDialog
