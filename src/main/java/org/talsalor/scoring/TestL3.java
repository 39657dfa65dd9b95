/*
 * Builds a standalone modal dialog holding a striped seven-column WSTable, apparently a harness
 * for a team-entry grid. The first two columns show and edit values from fixed challenge and level
 * lists through EnumRenderer and EnumEditor. The other five get a WSRenderer that only sets
 * alignment and have no editor. Once the dialog is closed, the program exits.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.dalvibex.swing.EnumEditor;
import org.dalvibex.swing.EnumRenderer;
import org.dalvibex.swing.ews.WSTable;

public class TestL3
{
    private String timeRE =
        "[012]?\\d:[0-5][0-9](\\s?[AaPp][Mm])?\\s*";
    private String teamNumRE =
        "(\\d{3}-)?(\\d{1,5})";
    
    /**
     * Cell renderer whose only added behaviour is the alignment chosen at construction;
     * getTableCellRendererComponent just returns the default component.
     */
    private static class WSRenderer extends
        DefaultTableCellRenderer
        implements TableCellRenderer
    {
        public WSRenderer(boolean isLeftAligned)
        {
            setHorizontalAlignment(
                isLeftAligned ? JLabel.LEFT : JLabel.RIGHT);
        }
        public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column)
        {
          Component comp = super.
            getTableCellRendererComponent(
              table, value, isSelected, hasFocus, row, column);
          return comp;
        }
    }
    
    public static void main(String[] args)
    {
        String[] columns =
        {
            "Challenge",
            "Level",
            "Team Number",
            "TC Time",
            "IC Time",
            "Team Name",
            "Manager Names",
        };
        String[] challenges =
        {
            "Cooperation",
            "Instinct",
            "ViDIoLit",
            "PrivateDI",
            "Angle",
        };
        String[] levels =
        {
            "EL",
            "ML",
            "SL",
            "UL",
        };
        
        // Column headers come from the columns array, so the indexes 0 to 6 used below follow its
        // order: challenge, level, team number, the two times, team name, manager names.
        WSTable tbl = new WSTable
            (Arrays.asList(columns));
        JScrollPane sp = new JScrollPane(tbl);
        JPanel p = new JPanel(new BorderLayout());
        
        tbl.setStripingEnabled(true);
        // Both enum columns get a renderer and an editor built from the same list, so the values
        // shown and the values offered agree; the other columns pass a null editor.
        tbl.setColumnCharacteristics(
            0, new EnumRenderer
                (JLabel.LEFT, challenges),
            new EnumEditor(challenges), 0);
        tbl.setColumnCharacteristics(
            1, new EnumRenderer
                (JLabel.LEFT, levels),
            new EnumEditor(levels), 0);
        // Number and time columns (2 to 4) are right aligned; the name columns (5 and 6) are left
        // aligned.
        tbl.setColumnCharacteristics(
            2, new WSRenderer(false), null, 0);
        tbl.setColumnCharacteristics(
            3, new WSRenderer(false), null, 0);
        tbl.setColumnCharacteristics(
            4, new WSRenderer(false), null, 0);
        tbl.setColumnCharacteristics(
            5, new WSRenderer(true), null, 0);
        tbl.setColumnCharacteristics(
            6, new WSRenderer(true), null, 0);
        
        // Performing actual insertion of components:
        p.add(sp, BorderLayout.CENTER);
        
        // The cast makes null match the Frame-owner constructor; a bare null would be ambiguous
        // between the JDialog overloads.
        JDialog dlg = new JDialog
            ((JFrame)null, "Add Teams");
        dlg.setModal(true);
        dlg.setContentPane(p);
        dlg.pack();
        // Because the dialog is modal, setVisible blocks here until it is closed, and the JVM is
        // ended right after.
        dlg.setVisible(true);
        System.exit(0);
    }
}
