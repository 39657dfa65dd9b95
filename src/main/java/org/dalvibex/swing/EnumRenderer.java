/*
 * A table cell renderer whose preferred width fits the widest item's text. Each cell is drawn in a
 * stored font. setFontBold only derives and stores that font, and it is applied each time a cell
 * is rendered.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EnumRenderer<T>
    extends DefaultTableCellRenderer
{
    private Font font;

   /*---------------------------------------------------------------*\
                             Constructors 
   \*---------------------------------------------------------------*/

    public EnumRenderer(int alignment, T... items)
    {
        setHorizontalAlignment(alignment);
        setText(" ");
        setFontBold(true);

        // The height comes from measuring " "; only the width grows as items are measured.
        Dimension dim = super.getPreferredSize();
        for (T item : items)
        {
            setText( item.toString() );
            // Only widths are compared; the measurement uses the font currently set on the
            // component.
            dim.width = Math.max(dim.width, super.getPreferredSize().width);
        }
        super.setPreferredSize(dim);

        // Leaves the stored font plain for rendering.
        setFontBold(false);
    }

    public void setFontBold(boolean setBold)
    {
        this.font = getFont().deriveFont(setBold ? Font.BOLD : Font.PLAIN);
    }

   /*---------------------------------------------------------------*\
                              Actual display 
   \*---------------------------------------------------------------*/

    public void setComponentColors(Component comp, Object value, boolean isSelected,
                                   boolean hasFocus, int row, int column)
    {
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set after super, so the stored font replaces the table's font for this cell.
        setFont(font);

        setComponentColors(comp, value, isSelected, hasFocus, row, column);
        return comp;
    }
}
