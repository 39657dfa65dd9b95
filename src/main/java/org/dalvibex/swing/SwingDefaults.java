/*
 * Holds table fonts for the whole process in static fields, both null until set;
 * SortButtonRenderer reads the header font.
 */
package org.dalvibex.swing;

import java.awt.Font;

import javax.swing.UIManager;

/** manage defaults for the entire swing library */
public class SwingDefaults {
  private static Font tableHeaderFont = null;
  private static Font tableCellFont = null;

  public static Font getTableHeaderFont() {
      return tableHeaderFont;
  }
  public static void setTableHeaderFont(Font v) {
      tableHeaderFont = v;
  }
    
  public static Font getTableCellFont() {
      return tableCellFont;
  }
  public static void setTableCellFont(Font v) {
      tableCellFont = v;
      // The cell font also goes into the UIManager defaults under "Table.font".
      UIManager.put("Table.font", v);
  }
}
