package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A simple grid layout: the container is split into rows and columns
 * of equal cells, filled row by row, and each component is placed in
 * its cell at its preferred size, aligned by the horizontal and vertical
 * alignment given (or stretched across the cell with FILL).
 */
public class SGLayout implements LayoutManager
{
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
	public static final int FILL = 3;
	public static final int TOP = 4;
	public static final int BOTTOM = 5;

	private int rows;
	private int cols;
	private int hAlign;
	private int vAlign;
	private int hgap;
	private int vgap;

	public SGLayout(int rows, int cols, int hAlign, int vAlign, int hgap, int vgap) {
		this.rows = Math.max(rows, 1);
		this.cols = Math.max(cols, 1);
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int w = 0;
			int h = 0;
			for (int i = 0, n = parent.getComponentCount(); i < n; i++) {
				Component c = parent.getComponent(i);
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
			Insets insets = parent.getInsets();
			return new Dimension(insets.left + insets.right + cols * w + (cols - 1) * hgap,
					insets.top + insets.bottom + rows * h + (rows - 1) * vgap);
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
			Insets insets = parent.getInsets();
			int cellW = (parent.getWidth() - insets.left - insets.right - (cols - 1) * hgap) / cols;
			int cellH = (parent.getHeight() - insets.top - insets.bottom - (rows - 1) * vgap) / rows;

			for (int i = 0, n = Math.min(parent.getComponentCount(), rows * cols); i < n; i++) {
				Component c = parent.getComponent(i);
				Dimension d = c.getPreferredSize();
				int cellX = insets.left + (i % cols) * (cellW + hgap);
				int cellY = insets.top + (i / cols) * (cellH + vgap);

				int w = (hAlign == FILL) ? cellW : Math.min(d.width, cellW);
				int h = (vAlign == FILL) ? cellH : Math.min(d.height, cellH);
				int x = cellX + offset(hAlign, LEFT, RIGHT, cellW - w);
				int y = cellY + offset(vAlign, TOP, BOTTOM, cellH - h);
				c.setBounds(x, y, w, h);
			}
		}
	}

	/** Where a component goes in the room left over in its cell */
	private static int offset(int align, int start, int end, int room) {
		if (align == start || align == FILL)
			return 0;
		else if (align == end)
			return room;
		return room / 2;
	}
}
