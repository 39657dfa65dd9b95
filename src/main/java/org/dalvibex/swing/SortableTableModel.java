package org.dalvibex.swing;

import javax.swing.table.TableModel;

/**
 * This interface creates a standard API for sorting models.  This
 * interface should be added to existing models.  The sorting
 * algorithms called sort the rows of a table--but not the
 * underlying data.  That is, sorting the table rows creates a list
 * of indexes that the table uses to translate from the row it is
 * asking to display to the actual source row.
 *
 */
public interface SortableTableModel extends TableModel {
  void sortByColumn(int column, boolean ascending);
  int getSortableRowCount();
  /**
   * Entry i is the source row shown at table row i.
   */
  int[] getIndexes();
  boolean canSortColumn(int column);
}
