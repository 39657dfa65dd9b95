package org.dalvibex.swing.tablelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays components out in a table.  Each component is added with the
 * constraint "row col", or "row col rowSpan colSpan" for one that covers
 * more than one cell, for example panel.add("4 3 2 1", equals).  Each row
 * is as tall as its tallest component and each column as wide as its
 * widest (a spanning component widens the cells it covers if they are too
 * small), components fill their cells, and room beyond the preferred size
 * is shared equally among the rows and columns.
 */
public class TableLayout implements LayoutManager
{
	/** row, column, row span and column span of each component */
	private Map<Component, int[]> cells = new HashMap<Component, int[]>();

	public void addLayoutComponent(String name, Component comp) {
		String[] s = name.split(" ");
		int[] cell = {0, 0, 1, 1};
		for (int i = 0; i < s.length; i++)
			cell[i] = Integer.parseInt(s[i]);
		cells.put(comp, cell);
	}

	public void removeLayoutComponent(Component comp) {
		cells.remove(comp);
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
			return new Dimension(insets.left + insets.right + sum(sizes[1]),
					insets.top + insets.bottom + sum(sizes[0]));
		}
	}

	/**
	 * Works out the row heights (result[0]) and column widths (result[1])
	 * from the components' preferred or minimum sizes: components in a
	 * single cell first, then the spanning ones.
	 */
	private int[][] measure(Container parent, boolean preferred) {
		int[][] sizes = {new int[0], new int[0]};
		for (int[] cell : cells.values())
			for (int k = 0; k < 2; k++)
				if (sizes[k].length < cell[k] + cell[k + 2])
					sizes[k] = new int[cell[k] + cell[k + 2]];
		for (int pass = 0; pass < 2; pass++) {
			for (Component c : parent.getComponents()) {
				int[] cell = cells.get(c);
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				int[] want = {d.height, d.width};
				for (int k = 0; k < 2; k++)
					if ((cell[k + 2] == 1) == (pass == 0))
						fit(sizes[k], cell[k], cell[k + 2], want[k]);
			}
		}
		return sizes;
	}

	/**
	 * Widens the span of cells from start so that together they are at
	 * least size, sharing the extra equally.
	 */
	private static void fit(int[] sizes, int start, int span, int size) {
		int need = size - sum(Arrays.copyOfRange(sizes, start, start + span));
		for (int i = 0; i < span && need > 0; i++) {
			int add = (need + span - i - 1) / (span - i);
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
			int[] y = positions(sizes[0], insets.top, parent.getHeight() - insets.top - insets.bottom);
			int[] x = positions(sizes[1], insets.left, parent.getWidth() - insets.left - insets.right);
			for (Component c : parent.getComponents()) {
				int[] cell = cells.get(c);
				c.setBounds(x[cell[1]], y[cell[0]], x[cell[1] + cell[3]] - x[cell[1]], y[cell[0] + cell[2]] - y[cell[0]]);
			}
		}
	}
}
