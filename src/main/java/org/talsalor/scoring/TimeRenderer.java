/*
 * Draws Time cells in a JTable right aligned, using the text from Time.display(), so the shared
 * short/long setting and the time-format preference apply, in the font from the table-cell font
 * preference.
 */
package org.talsalor.scoring;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TimeRenderer
    extends DefaultTableCellRenderer
    implements TableCellRenderer
{
    TimeRenderer()
    {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    public Component getTableCellRendererComponent(
        JTable table, Object value,
        boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        // Every cell value this renderer receives must be a non-null Time.
        Time t = (Time)value;
        Component comp = super.
            getTableCellRendererComponent(
                table, t.display(), isSelected, hasFocus, row, column);
        comp.setFont(Prefs.getFontProperty(PrefName.TABLE_CELL_FONT));
        return comp;
    }
}
