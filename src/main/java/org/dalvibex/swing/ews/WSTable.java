/*
 * An editable table filled with blank string cells that paints alternating row stripes, exports
 * its contents as CSV and helps size columns. The constructor builds a DefaultTableModel from the
 * column names and numRows rows of empty strings. It also sets up a label in the table's font,
 * which getPrototypeWidth uses to measure sample text. getRawData and getCSVData read the model
 * field kept from construction.
 */
package org.dalvibex.swing.ews;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.TableColumnPacker;
import org.dalvibex.text.StringUtils;

public class WSTable extends JTable {
    /**
     * Number of blank rows the one-argument constructor creates.
     */
    public static final int DEFAULT_ROW_COUNT = 100;

    /**
     * Background for odd rows. It is static and assignable, so a change affects every table at its
     * next repaint.
     */
    public static Color STRIPE = new Color(241, 245, 250);

    /**
     * The model set up by the constructor. getRawData and getCSVData read this field, not
     * getModel().
     */
    private DefaultTableModel model;

    private boolean stripingEnabled = true;

    /**
     * Label used for calculating prototype data widths.
     */
    private JLabel label = null;

    /**
     * Column packer
     */
    @SuppressWarnings("unused")
    private TableColumnPacker packer = null;

    /**
     * Not available for use.
     */
    @SuppressWarnings("unused")
    private WSTable() {
    }

    /**
     * Each row holds one "" per column, so for 3 columns and 2 rows that is two vectors of three
     * empty strings. Every cell therefore starts non-null.
     */
    public WSTable(Collection<String> columns, int numRows) {
        Vector<String> hVec = new Vector<String>(columns);
        Vector<Vector<?>> dVec = new Vector<Vector<?>>();
        for (int i = 0; i < numRows; i++) {
            Vector<String> v = new Vector<String>();
            for (String s : columns) {
                v.add("");
            }
            dVec.add(v);
        }
        label = new JLabel();
        // The label uses the table's font so measured widths match the rendered text.
        label.setFont(getFont());
        packer = new TableColumnPacker(this);
        // Assigns and installs the model in one step.
        setModel(model = new DefaultTableModel(dVec, hVec));
    }

    public WSTable(Collection<String> columns) {
        this(columns, DEFAULT_ROW_COUNT);
    }

    /**
     * @return the model vector (which was automatically set up for us, and
     *         will be typed as "Vector")
     */
    @SuppressWarnings("rawtypes")
    public Vector getRawData() {
        // DefaultTableModel returns its live vector of row vectors, so changes made through it
        // fire no table events.
        return model.getDataVector();
    }

    @SuppressWarnings("rawtypes")
    public String getCSVData() {
        // Writes a header line of column names, then one line per row. Each line ends in a
        // newline, and fields are separated by commas after CSV quoting.
        StringBuffer csvBuf = new StringBuffer();
        ArrayList<String> oBuf = new ArrayList<String>();
        for (int i = 0; i < model.getColumnCount(); i++) {
            oBuf.add(csvConvert(model.getColumnName(i)));
        }
        csvBuf.append(StringUtils.join(oBuf, ","));
        csvBuf.append('\n');
        try {
            for (Object oRow : model.getDataVector()) {
                oBuf.clear();
                if (oRow instanceof Vector) {
                    Vector rVec = (Vector) oRow;
                    for (Object oCol : rVec) {
                        oBuf.add(csvConvert(oCol.toString()));
                    }
                    csvBuf.append(StringUtils.join(oBuf, ","));
                    csvBuf.append('\n');
                }
                else {
                    // A row that is not a Vector stops the export. The catch below shows a dialog
                    // and returns null.
                    throw new IllegalArgumentException("oRow not a Vector");
                }
            }
            return csvBuf.toString();
        }
        catch (IllegalArgumentException iae) {
            Catcher.getInstance().showDialog("Unable to create CSV string", iae);
            return null;
        }
    }

    private static final boolean csvNeedsConvert(String s) {
        // A field needs quoting when it contains any whitespace, a double quote or a comma.
        return s.matches(".*(\\s|\"|,).*");
    }

    private static final String csvConvert(String s) {
        // Quotes are doubled and the field is wrapped in quotes, so say "hi" becomes "say ""hi""".
        return csvNeedsConvert(s) ? ("\"" + s.replaceAll("\"", "\"\"") + "\"") : s;
    }

    @SuppressWarnings("unused")
    private void initialize() {
        // Allows cell-only selection, fixes the column order and keeps columns resizable.
        setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(true);
        setAutoCreateColumnsFromModel(true);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(true);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        // Row is a view index. Selected cells get light gray; otherwise, with striping on, rows 1,
        // 3, 5 and so on get STRIPE, and the rest get white. The foreground is always set to
        // black.
        Component c = super.prepareRenderer(renderer, row, col);
        if (isCellSelected(row, col)) {
            c.setBackground(Color.LIGHT_GRAY);
        }
        else if (stripingEnabled && row % 2 != 0) {
            c.setBackground(STRIPE);
        }
        else {
            c.setBackground(Color.WHITE);
        }
        c.setForeground(Color.BLACK);
        return c;
    }

    /**
     * Set a particular column characteristic.
     *
     * @param col
     *            column to set
     * @param renderer
     *            cell renderer (if any, may be null)
     * @param editor
     *            cell editor (if any, may be null)
     * @param initialWidth
     *            column width (0 to leave in place)
     */
    public void setColumnCharacteristics(int col, TableCellRenderer renderer, TableCellEditor editor, int initialWidth) {
        TableColumnModel cModel = getColumnModel();
        // col is a view index into the column model, and the model throws if it is out of range.
        TableColumn column = cModel.getColumn(col);
        if (renderer != null) {
            column.setCellRenderer(renderer);
        }
        if (editor != null) {
            column.setCellEditor(editor);
        }
        // Zero or a negative width leaves the current width in place.
        if (initialWidth > 0) {
            column.setPreferredWidth(initialWidth);
        }
    }

    public int getPrototypeWidth(String s) {
        // Reuses the one label to get the pixel width of s in the table font.
        label.setText(s);
        return label.getPreferredSize().width;
    }

    /**
     * @return the stripingEnabled
     */
    public boolean isStripingEnabled() {
        return stripingEnabled;
    }

    /**
     * @param stripingEnabled
     *            the stripingEnabled to set
     */
    public void setStripingEnabled(boolean stripingEnabled) {
        // No repaint is requested here, so the change shows on the next repaint.
        this.stripingEnabled = stripingEnabled;
    }

    // test code

    public static void main(String[] args) {
        String[] columns = new String[] { "Challenge", "Level", "Team Number", "TC Time", "IC Time", "Team Name",
                "Manager Names", };
        String[] prototypes = new String[] {
                "MMMMMMMMMMMMMMMMM",
                "MMMMM",
                "999-99999",
                "99:99 MM",
                "99:99 MM",
                "MMMMMMMMMMMMMMMMMMMM",
                "MMMMMMMMMMMMMMMMMMMM",
        };
        WSTable tbl = new WSTable(Arrays.asList(columns));
        JScrollPane sp = new JScrollPane(tbl);
        JPanel p = new JPanel(new BorderLayout());
        // Each prototype string sets the preferred width of the column at the same index, so the
        // two arrays must be the same length.
        for (int i = 0; i < prototypes.length; i++) {
            tbl.setColumnCharacteristics(i, null, null, tbl.getPrototypeWidth(prototypes[i]));
        }
        p.add(sp, BorderLayout.CENTER);
        JDialog dlg = new JDialog((JFrame) null, "Add Teams");
        // Because the dialog is modal, setVisible blocks until it closes, and then the demo exits.
        dlg.setModal(true);
        dlg.setContentPane(p);
        dlg.pack();
        dlg.setVisible(true);
        System.exit(0);
    }
}
