package org.dalvibex.swing;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class provides a re-sizing solution for JTables
 * within scrolling panes.
 *
 * This class requires your table to be wrapped in a JScrollPane for
 * operation.  Simply call adjustWidthForScrolling() after creating
 * the table to have it take on a reasonable initial size after
 * inserting the table into a scrollPane viewport.
 *
 * Example:
 *
 * TableModel tm = new ...MyModel();
 * ResizableTable table = new ResizableTable(tm);
 * 
 * JScrollPane scrollPane = new JScrollPane(table);
 * contentPane.add(scrollPane);
 *
 * table.adjustWidthForScrolling();
 *
 **/


public class ResizableTable extends JTable {

    public ResizableTable() {
        super();
    } // ResizableTable()


    public ResizableTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    } // ResizableTable()


    public ResizableTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    } // ResizableTable()


    public ResizableTable(TableModel dm) {
        super(dm);
    } // ResizableTable()


    public ResizableTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
    } // ResizableTable()


    public ResizableTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
    } // ResizableTable()


    public ResizableTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
    } // ResizableTable()


    protected boolean resizeListenerAdded = false;
    
    /**
     * Null unless the table is the direct child of a JViewport, for example before it is placed in
     * a scroll pane.
     */
    protected final JViewport getViewport() {
        Container parent = getParent();

        if (parent instanceof JViewport)
            return (JViewport)parent;

        return null;

    } // getViewport()


    /**
     * Only adds the resize listener when the table's parent is a viewport at this point.
     */
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();

        JViewport viewport = getViewport();

        if (viewport != null) {
            viewport.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) { 
                    doResize (e);
                } // stateChanged
            }); // addChangeListener()
        }

    } // configureEnclosingScrollPane()


    // this class-level Dimension is used to react only to real
    // changes of the viewport size in the stateChanged() events.
    //
    private Dimension lastViewportSize = new Dimension(0, 0);

    /**
     * Viewport change events also fire on scrolling. Comparing the extent with the last size
     * reacts only to real size changes. An extent narrower than the table turns auto-resize off so
     * a horizontal scroll bar appears. A wider one spreads the extra width over the columns. At
     * equal widths the mode is left as is.
     */
    protected void doResize (ChangeEvent e) {
        JViewport view = getViewport();

        if (view != null) {
        Dimension vdim = view.getExtentSize();

        if (!lastViewportSize.equals(vdim)) {
            Dimension tdim = getPreferredSize();   // the size of the table
            if (vdim.width < tdim.width) {   // Use scrolling.
                setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            } else if (vdim.width > tdim.width) { // All fits and extra width to divide.
                setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                // -1 means no particular column is being resized.
                sizeColumnsToFit(-1);
            }
        } // if

        lastViewportSize = vdim;
        
        } // if view != null

    } // doResize


    /**
     * Must be called after the table is inside its scroll pane. Otherwise the fixed 45 is used.
     * Each call adds to the current preferred width again.
     */
    public void adjustWidthForScrolling () {
        JScrollPane scrollPane = null;
        Container parent = getParent();
        Dimension dim = getPreferredSize();
        int widthAdjust = 45;             // start with this value; if no scrollpane found revert to it
        
        while (parent != null) {          // while ancestor exists
            if (parent instanceof JScrollPane)  { // if it's JScrollPane then adjust the width of the panel
                Dimension sdim = parent.getPreferredSize();

                // Width the scroll pane takes beyond its viewport, plus 5. Example: scroll pane
                // 420, viewport 400, table 300 gives 25, so the table becomes 325 wide.
                widthAdjust = sdim.width - ((JScrollPane)parent).getViewport().getPreferredSize().width + 5;

                break;
            } // if

            parent = parent.getParent();

        } // while

        dim.width += widthAdjust;

        setPreferredSize(dim);

    } // adjustWidthForScrolling()


} // class ResizableTable
