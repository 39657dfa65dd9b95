package org.dalvibex.swing;

/**
 * Sorts the rows of a SortableTableModel by one column.  The data
 * itself is left alone: the model's index array, which maps the rows
 * shown to the rows of data, is put in order.  Only the model's
 * sortable rows take part, so rows after them (such as a totals row)
 * stay where they are.
 * <p>
 * Subclasses override compare(int, int, int) to order a column in
 * their own way, and may use the compare methods here for the common
 * value types.
 */
public class TableSorter
{
	private SortableTableModel model;

	public TableSorter(SortableTableModel model) {
		this.model = model;
	}

	/**
	 * Sorts the sortable rows by the given column.  Rows that compare
	 * equal keep their present order.
	 */
	public void sort(int column, boolean ascending) {
		int[] indexes = model.getIndexes();
		int n = Math.min(model.getSortableRowCount(), indexes.length);

		// insertion sort: compare() looks at the rows as presently shown,
		// so each row is moved up one place at a time
		for (int i = 1; i < n; i++) {
			for (int j = i; j > 0; j--) {
				int c = compare(column, j - 1, j);
				if (!ascending)
					c = -c;
				if (c <= 0)
					break;
				int tmp = indexes[j];
				indexes[j] = indexes[j - 1];
				indexes[j - 1] = tmp;
			}
		}
	}

	/**
	 * Compares two rows (as shown) in the given column.  Nulls come
	 * first; numbers and booleans are compared by value, anything else
	 * by its string form.
	 */
	public int compare(int column, int row1, int row2) {
		Object o1 = model.getValueAt(row1, column);
		Object o2 = model.getValueAt(row2, column);

		if (o1 == null && o2 == null)
			return 0;
		else if (o1 == null)
			return -1;
		else if (o2 == null)
			return 1;

		if (o1 instanceof Number && o2 instanceof Number)
			return compare((Number) o1, (Number) o2);
		else if (o1 instanceof Boolean && o2 instanceof Boolean)
			return compare((Boolean) o1, (Boolean) o2);
		return o1.toString().compareTo(o2.toString());
	}

	public int compare(Number o1, Number o2) {
		return Double.compare(o1.doubleValue(), o2.doubleValue());
	}

	/**
	 * false sorts before true.
	 */
	public int compare(Boolean o1, Boolean o2) {
		return o1.compareTo(o2);
	}
}
