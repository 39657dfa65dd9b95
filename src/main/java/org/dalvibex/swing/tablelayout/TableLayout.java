package org.dalvibex.swing.tablelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Lays components out in a table of rows and columns.  Each component
 * is added with a string constraint "row col", or "row col rowSpan
 * colSpan" for one that covers more than one cell (rows and columns
 * count from 0), for example:
 * <pre>
 *   panel.add("0 0 1 4", display);   // top row, across four columns
 *   panel.add("4 3 2 1", equals);    // two rows high in the last column
 * </pre>
 * The table has as many rows and columns as the constraints reach.
 * Each column is as wide as its widest component and each row as tall
 * as its tallest (a spanning component shares its size among the cells
 * it covers), and components fill their cells.  Room beyond the
 * preferred size is shared equally among the rows and columns.
 */
public class TableLayout implements LayoutManager2
{
	private static final int ROW = 0;
	private static final int COL = 1;
	private static final int ROW_SPAN = 2;
	private static final int COL_SPAN = 3;

	private Map<Component, int[]> cells = new HashMap<Component, int[]>();

	public TableLayout() {
	}

	/**
	 * Reads a "row col [rowSpan colSpan]" constraint.
	 */
	private static int[] parse(Object constraints) {
		if (!(constraints instanceof String))
			throw new IllegalArgumentException("TableLayout needs a \"row col [rowSpan colSpan]\" constraint, not "
					+ constraints);
		StringTokenizer st = new StringTokenizer((String) constraints);
		int count = st.countTokens();
		if (count != 2 && count != 4)
			throw new IllegalArgumentException("Bad TableLayout constraint \"" + constraints
					+ "\": expected \"row col [rowSpan colSpan]\"");
		int[] cell = {0, 0, 1, 1};
		try {
			for (int i = 0; i < count; i++)
				cell[i] = Integer.parseInt(st.nextToken());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Bad TableLayout constraint \"" + constraints + "\"");
		}
		if (cell[ROW] < 0 || cell[COL] < 0 || cell[ROW_SPAN] < 1 || cell[COL_SPAN] < 1)
			throw new IllegalArgumentException("Bad TableLayout constraint \"" + constraints + "\"");
		return cell;
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		cells.put(comp, parse(constraints));
	}

	public void addLayoutComponent(String name, Component comp) {
		cells.put(comp, parse(name));
	}

	public void removeLayoutComponent(Component comp) {
		cells.remove(comp);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int[][] sizes = measure(parent, preferred);
			Insets insets = parent.getInsets();
			return new Dimension(insets.left + insets.right + sum(sizes[COL]),
					insets.top + insets.bottom + sum(sizes[ROW]));
		}
	}

	/**
	 * Works out the row heights (result[ROW]) and column widths
	 * (result[COL]) from the components' preferred or minimum sizes.
	 */
	private int[][] measure(Container parent, boolean preferred) {
		int nRows = 0;
		int nCols = 0;
		Component[] comps = parent.getComponents();
		for (Component c : comps) {
			int[] cell = cells.get(c);
			if (cell == null)
				continue;
			nRows = Math.max(nRows, cell[ROW] + cell[ROW_SPAN]);
			nCols = Math.max(nCols, cell[COL] + cell[COL_SPAN]);
		}
		int[] heights = new int[nRows];
		int[] widths = new int[nCols];

		// components in a single cell first, then the spanning ones take
		// whatever more they need from the cells they cover
		for (int pass = 0; pass < 2; pass++) {
			for (Component c : comps) {
				int[] cell = cells.get(c);
				if (cell == null)
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				if ((cell[COL_SPAN] == 1) == (pass == 0))
					fit(widths, cell[COL], cell[COL_SPAN], d.width);
				if ((cell[ROW_SPAN] == 1) == (pass == 0))
					fit(heights, cell[ROW], cell[ROW_SPAN], d.height);
			}
		}
		return new int[][] {heights, widths};
	}

	/**
	 * Widens the span of cells from start so that together they are at
	 * least size, sharing the extra equally.
	 */
	private static void fit(int[] sizes, int start, int span, int size) {
		int have = 0;
		for (int i = start; i < start + span; i++)
			have += sizes[i];
		int need = size - have;
		for (int i = 0; i < span && need > 0; i++) {
			int add = need / (span - i);
			if (need % (span - i) != 0)
				add++;
			sizes[start + i] += add;
			need -= add;
		}
	}

	private static int sum(int[] sizes) {
		int total = 0;
		for (int s : sizes)
			total += s;
		return total;
	}

	/**
	 * Shares the difference between the room there is and the room
	 * wanted equally among the cells, and returns where each cell starts
	 * (one more entry than cells, the last being the far edge).
	 */
	private static int[] positions(int[] sizes, int start, int room) {
		int n = sizes.length;
		int[] pos = new int[n + 1];
		int extra = room - sum(sizes);
		pos[0] = start;
		for (int i = 0; i < n; i++) {
			int share = extra / (n - i);
			extra -= share;
			pos[i + 1] = pos[i] + Math.max(0, sizes[i] + share);
		}
		return pos;
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			int[][] sizes = measure(parent, true);
			Insets insets = parent.getInsets();
			int[] y = positions(sizes[ROW], insets.top,
					parent.getHeight() - insets.top - insets.bottom);
			int[] x = positions(sizes[COL], insets.left,
					parent.getWidth() - insets.left - insets.right);

			for (Component c : parent.getComponents()) {
				int[] cell = cells.get(c);
				if (cell == null)
					continue;
				int left = x[cell[COL]];
				int top = y[cell[ROW]];
				c.setBounds(left, top, x[cell[COL] + cell[COL_SPAN]] - left,
						y[cell[ROW] + cell[ROW_SPAN]] - top);
			}
		}
	}
}
