package org.dalvibex.swing;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the main view of a scroll pane in step with its headers.  A
 * scroll pane moves its row and column headers along with the main
 * view, but not the other way round; when a header scrolls by itself
 * (keyboard moves in a row header, for instance), this moves the main
 * view to match.  New viewports given to the pane are followed.
 */
public class ScrollPaneAdjuster implements PropertyChangeListener
{
	private JScrollPane pane;
	private JViewport rowHeader = null;
	private JViewport columnHeader = null;

	private ChangeListener rowListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			JViewport main = pane.getViewport();
			if (main == null || rowHeader == null)
				return;
			Point p = main.getViewPosition();
			int y = rowHeader.getViewPosition().y;
			if (p.y != y) {
				p.y = y;
				main.setViewPosition(p);
			}
		}
	};

	private ChangeListener columnListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			JViewport main = pane.getViewport();
			if (main == null || columnHeader == null)
				return;
			Point p = main.getViewPosition();
			int x = columnHeader.getViewPosition().x;
			if (p.x != x) {
				p.x = x;
				main.setViewPosition(p);
			}
		}
	};

	public ScrollPaneAdjuster(JScrollPane pane) {
		this.pane = pane;
		pane.addPropertyChangeListener(this);
		setRowHeader(pane.getRowHeader());
		setColumnHeader(pane.getColumnHeader());
	}

	/**
	 * Stops following the scroll pane.
	 */
	public void dispose() {
		pane.removePropertyChangeListener(this);
		setRowHeader(null);
		setColumnHeader(null);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		if ("rowHeader".equals(name) || "viewport".equals(name)) {
			setRowHeader(pane.getRowHeader());
		}
		if ("columnHeader".equals(name) || "viewport".equals(name)) {
			setColumnHeader(pane.getColumnHeader());
		}
	}

	private void setRowHeader(JViewport vp) {
		if (rowHeader != null)
			rowHeader.removeChangeListener(rowListener);
		rowHeader = vp;
		if (rowHeader != null)
			rowHeader.addChangeListener(rowListener);
	}

	private void setColumnHeader(JViewport vp) {
		if (columnHeader != null)
			columnHeader.removeChangeListener(columnListener);
		columnHeader = vp;
		if (columnHeader != null)
			columnHeader.addChangeListener(columnListener);
	}
}
