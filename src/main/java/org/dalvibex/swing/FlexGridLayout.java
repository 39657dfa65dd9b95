package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A grid layout whose columns and rows are not all the same size: each
 * column is as wide as its widest component and each row as tall as its
 * tallest.  Components are added in rows, left to right, as in
 * GridLayout, and fill their cells.  As in GridLayout, a row count of
 * zero means as many rows as the components need.
 * <p>
 * If the container is larger than the grid, the grid keeps its size at
 * the top left; if it is smaller, the columns and rows shrink in
 * proportion.
 */
public class FlexGridLayout extends GridLayout
{
	public FlexGridLayout(int rows, int cols) {
		super(rows, cols);
	}

	public FlexGridLayout(int rows, int cols, int hgap, int vgap) {
		super(rows, cols, hgap, vgap);
	}

	/** Number of columns used for the given number of components */
	private int columnCount(int ncomponents) {
		int rows = getRows();
		int cols = getColumns();
		if (rows > 0)
			cols = (ncomponents + rows - 1) / rows;
		return Math.max(cols, 1);
	}

	/** Number of rows used for the given number of components */
	private int rowCount(int ncomponents) {
		int rows = getRows();
		int cols = getColumns();
		if (rows <= 0)
			rows = (ncomponents + cols - 1) / cols;
		return Math.max(rows, 1);
	}

	/**
	 * Works out the column widths (in widths) and row heights (in
	 * heights) from the components' sizes, preferred or minimum.
	 */
	private void measure(Container parent, int[] widths, int[] heights, boolean preferred) {
		int cols = widths.length;
		for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
			Component c = parent.getComponent(i);
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			int row = i / cols;
			int col = i % cols;
			if (row >= heights.length)
				break;
			widths[col] = Math.max(widths[col], d.width);
			heights[row] = Math.max(heights[row], d.height);
		}
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int n = parent.getComponentCount();
			int[] widths = new int[columnCount(n)];
			int[] heights = new int[rowCount(n)];
			measure(parent, widths, heights, preferred);

			Insets insets = parent.getInsets();
			int w = insets.left + insets.right + (widths.length - 1) * getHgap();
			int h = insets.top + insets.bottom + (heights.length - 1) * getVgap();
			for (int x : widths)
				w += x;
			for (int y : heights)
				h += y;
			return new Dimension(w, h);
		}
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			int n = parent.getComponentCount();
			if (n == 0)
				return;
			int[] widths = new int[columnCount(n)];
			int[] heights = new int[rowCount(n)];
			measure(parent, widths, heights, true);

			Dimension pref = preferredLayoutSize(parent);
			Insets insets = parent.getInsets();
			int hgaps = (widths.length - 1) * getHgap();
			int vgaps = (heights.length - 1) * getVgap();
			int prefW = pref.width - insets.left - insets.right - hgaps;
			int prefH = pref.height - insets.top - insets.bottom - vgaps;
			int availW = parent.getWidth() - insets.left - insets.right - hgaps;
			int availH = parent.getHeight() - insets.top - insets.bottom - vgaps;

			// shrink in proportion when there is less room than wanted
			double sx = (prefW > availW && prefW > 0) ? (double) Math.max(availW, 0) / prefW : 1.0;
			double sy = (prefH > availH && prefH > 0) ? (double) Math.max(availH, 0) / prefH : 1.0;

			int cols = widths.length;
			int y = insets.top;
			for (int row = 0; row < heights.length; row++) {
				int h = (int) (heights[row] * sy);
				int x = insets.left;
				for (int col = 0; col < cols; col++) {
					int w = (int) (widths[col] * sx);
					int i = row * cols + col;
					if (i < n)
						parent.getComponent(i).setBounds(x, y, w, h);
					x += w + getHgap();
				}
				y += h + getVgap();
			}
		}
	}
}
