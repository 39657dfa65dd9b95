package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A FlowLayout whose preferred size allows for the rows it wraps onto.
 * FlowLayout wraps components onto further rows when the container is
 * too narrow, but asks for the height of a single row, so the extra
 * rows are cut off.  This layout works out the height the rows need at
 * the container's present width.
 */
public class FlowWrapLayout extends FlowLayout
{
	/** Height last asked for from the container's parent */
	private int lastHeight = -1;

	public FlowWrapLayout(int align) {
		super(align);
	}

	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	public Dimension minimumLayoutSize(Container target) {
		Dimension d = layoutSize(target, false);
		d.width -= getHgap() + 1;
		return d;
	}

	/**
	 * The size needed when the components are wrapped at the width
	 * the container has (or its nearest ancestor with a width).
	 */
	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			Container c = target;
			while (c.getWidth() == 0 && c.getParent() != null)
				c = c.getParent();
			int targetWidth = c.getWidth();
			if (targetWidth == 0)
				targetWidth = Integer.MAX_VALUE;

			int hgap = getHgap();
			int vgap = getVgap();
			Insets insets = target.getInsets();
			int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

			Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;

			for (int i = 0, n = target.getComponentCount(); i < n; i++) {
				Component m = target.getComponent(i);
				if (!m.isVisible())
					continue;
				Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

				if (rowWidth > 0 && rowWidth + hgap + d.width > maxWidth) {
					addRow(dim, rowWidth, rowHeight);
					rowWidth = 0;
					rowHeight = 0;
				}
				if (rowWidth > 0)
					rowWidth += hgap;
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			addRow(dim, rowWidth, rowHeight);

			dim.width += insets.left + insets.right + hgap * 2;
			dim.height += insets.top + insets.bottom + vgap * 2;
			return dim;
		}
	}

	private void addRow(Dimension dim, int rowWidth, int rowHeight) {
		dim.width = Math.max(dim.width, rowWidth);
		if (dim.height > 0)
			dim.height += getVgap();
		dim.height += rowHeight;
	}

	/**
	 * Lays out as FlowLayout does; when the rows need a height other than
	 * the container has, the container is laid out again (once for each
	 * new height), so that its parent can give it that height.
	 */
	public void layoutContainer(final Container target) {
		int height = preferredLayoutSize(target).height;
		super.layoutContainer(target);
		if (height != target.getHeight() && height != lastHeight
				&& target instanceof JComponent) {
			lastHeight = height;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					((JComponent) target).revalidate();
				}
			});
		}
	}
}
