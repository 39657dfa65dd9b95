package org.dalvibex.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user widen or narrow the row header of a scroll pane by
 * dragging the right edge of the pane's upper left corner.  The corner
 * is looked up again whenever the pane is given a new one.
 */
public class RowHeaderResizer extends MouseInputAdapter implements PropertyChangeListener
{
	/** How close (in pixels) to the edge the mouse must be */
	private static final int EDGE = 4;
	/** Narrowest the row header may become */
	private static final int MIN_WIDTH = 10;
	private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

	private JScrollPane pane;
	private Component corner = null;
	private boolean enabled = false;
	private boolean dragging = false;
	private int dragOffset = 0;
	private Cursor savedCursor = null;

	public RowHeaderResizer(JScrollPane pane) {
		this.pane = pane;
		pane.addPropertyChangeListener(ScrollPaneConstants.UPPER_LEFT_CORNER, this);
		attach(pane.getCorner(ScrollPaneConstants.UPPER_LEFT_CORNER));
	}

	/**
	 * Turns resizing on or off.  A resizer that is being replaced should
	 * be disabled.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			dragging = false;
			restoreCursor();
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		attach((Component) e.getNewValue());
	}

	private void attach(Component c) {
		if (corner != null) {
			corner.removeMouseListener(this);
			corner.removeMouseMotionListener(this);
		}
		corner = c;
		if (corner != null) {
			corner.addMouseListener(this);
			corner.addMouseMotionListener(this);
		}
	}

	private boolean onEdge(MouseEvent e) {
		return enabled && e.getX() >= corner.getWidth() - EDGE;
	}

	private void restoreCursor() {
		if (savedCursor != null && corner != null) {
			corner.setCursor(savedCursor);
			savedCursor = null;
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (onEdge(e)) {
			if (savedCursor == null) {
				savedCursor = corner.getCursor();
				corner.setCursor(RESIZE_CURSOR);
			}
		} else if (!dragging) {
			restoreCursor();
		}
	}

	public void mouseExited(MouseEvent e) {
		if (!dragging)
			restoreCursor();
	}

	public void mousePressed(MouseEvent e) {
		if (onEdge(e) && pane.getRowHeader() != null) {
			dragging = true;
			dragOffset = corner.getWidth() - e.getX();
			e.consume();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (!dragging || !enabled)
			return;
		JViewport rowHeader = pane.getRowHeader();
		if (rowHeader == null)
			return;

		int width = Math.max(MIN_WIDTH, e.getX() + dragOffset);
		Dimension d = rowHeader.getPreferredSize();
		d.width = width;
		rowHeader.setPreferredSize(d);

		Component view = pane.getViewport().getView();
		if (view instanceof JTable)
			((JTable) view).sizeColumnsToFit(-1);
		pane.revalidate();
		pane.repaint();
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		if (dragging) {
			dragging = false;
			if (!onEdge(e))
				restoreCursor();
			e.consume();
		}
	}
}
