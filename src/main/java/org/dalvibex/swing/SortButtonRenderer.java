/*
 * Renders table header cells. Under Aqua, each cell is drawn by a plain DefaultTableCellRenderer
 * label. Otherwise one of three buttons is returned: this renderer for unsorted columns, or the
 * down or up arrow button for the selected sort column, chosen by its direction. Callers set
 * selectedColumn, selectedState and pressedColumn, and every render reads them. The same
 * components are reused for every header cell, so each call resets their text, pressed state and
 * style hints.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.dalvibex.util.OSXSupport;

/**
 * Render the header button as having sorting buttons to the right.
 */

public class SortButtonRenderer extends JButton implements TableCellRenderer {
  /**
   * -1 matches no column index, so no header draws as pressed until setPressedColumn is called.
   */
  private int pressedColumn = -1;
  private int selectedColumn = -1;
  private JButton downButton = null;
  private JButton upButton = null;
  /**
   * Sort direction of selectedColumn, where true means ascending. resetSelectedColumn puts it back
   * to true.
   */
  private boolean selectedState = true;
  private DefaultTableCellRenderer label = null;

  public SortButtonRenderer() {
    selectedColumn = -1;
    pressedColumn = -1;
    label = new DefaultTableCellRenderer();
    setMargin(new Insets(0, 0, 0, 0));
    setHorizontalTextPosition(SwingConstants.LEFT);
    setIcon(new BlankIcon());

    downButton = new JButton();
    downButton.setMargin(new Insets(0, 0, 0, 0));
    downButton.setHorizontalTextPosition(SwingConstants.LEFT);
    downButton.setIcon(new BevelArrowIcon(1, false, false));
    downButton.setPressedIcon(new BevelArrowIcon(1, false, true));
    downButton.setFont(SwingDefaults.getTableHeaderFont());
    
    upButton = new JButton();
    upButton.setMargin(new Insets(0, 0, 0, 0));
    upButton.setHorizontalTextPosition(SwingConstants.LEFT);
    upButton.setIcon(new BevelArrowIcon(0, false, false));
    upButton.setPressedIcon(new BevelArrowIcon(0, false, true));
    upButton.setFont(SwingDefaults.getTableHeaderFont());
  }

  /**
   * The text goes on all three buttons and the widest preferred width is returned, so the column
   * fits whichever variant is shown. For example, widths 60, 72 and 70 give 72. The buttons keep
   * this text until the next render overwrites it.
   */
  public int computeWidth(String value) {
    if (OSXSupport.isMacOSXAqua()) {
      label.setText(value);
      return label.getPreferredSize().width;
    } else {
      upButton.setText(value);
      downButton.setText(value);
      this.setText(value);

      return Math.max(upButton.getPreferredSize().width,
                      Math.max(downButton.getPreferredSize().width,
                               this.getPreferredSize().width));
    }
  }
    
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row, int column) {

    if (OSXSupport.isMacOSXAqua()) {
      // Under Aqua, use a plain label as the header
      return label.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                                 row, column);
    }

    JButton button;
    if (selectedColumn == column) {
      // Here column equals selectedColumn, so isAscending just returns selectedState: ascending
      // shows the down arrow button.
      button = isAscending(column) ? downButton : upButton;
    } else {
      button = this;
    }


    // Column 0 is tested first, so in a one-column table that column gets "first" rather than
    // "last".
    String position = "middle";  // center should always be middle
    if (column == 0) {
      position = "first";
    } else if (column == table.getColumnCount() -1) {
      position = "last";
    }
    
    button.setText(value == null ? "" : value.toString());
    // Pressed and armed are both set so only pressedColumn draws the pushed look; every other
    // column is cleared.
    button.getModel().setPressed(column == pressedColumn);
    button.getModel().setArmed(column == pressedColumn);

    button.setFont(SwingDefaults.getTableHeaderFont());


    // Segmented button style hints, with the segment position by column
    button.putClientProperty("JButton.buttonType", "segmentedTextured");
    button.putClientProperty("JButton.segmentPosition", position);

    return button;
  }


  
  /**
   * Any column other than the selected one reports false, the same as descending.
   */
  public final boolean isAscending(int column) {
    if (column == selectedColumn) {
      return selectedState;
    } else {
      return false;
    }
  }
  

  public void resetSelectedColumn() {
    this.selectedColumn = -1;
    this.pressedColumn = -1;
    this.selectedState = true;
  }

  public void setSelectedColumn(int col, boolean ascend) {
    // A negative column is ignored and the previous selection stays; resetSelectedColumn is the
    // way to clear it.
    if (col < 0) {
      return;
    }

    selectedColumn = col;
    selectedState = ascend;
  }

  public void setPressedColumn(int col) {
    pressedColumn = col;
  }

  public int getPressedColumn() { return pressedColumn; }
    
}
