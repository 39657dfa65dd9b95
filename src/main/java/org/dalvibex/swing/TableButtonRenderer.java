/*
 * Renders table cells whose values are themselves Swing components. It returns the component
 * stored in the cell, with a highlight background when the cell is selected and a normal
 * background otherwise.
 */
package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TableButtonRenderer
	extends DefaultTableCellRenderer
{
	protected Color highlightColor = null;
	protected Color normalColor = null;

	public TableButtonRenderer()
	{
		highlightColor = UIManager.getColor ("textHighlight");
		normalColor = UIManager.getColor ("control");
	}

	/**
	 * Stores the color for unselected cells instead of painting the renderer, because the renderer
	 * is never the component that is shown.
	 */
	public void setBackground(Color c)
	{
		normalColor = c;

	}

	public Component getTableCellRendererComponent (
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// Each cell value must be a JComponent, or this cast fails.
		JComponent comp = (JComponent) value;
		comp.setBackground (isSelected ? highlightColor : normalColor);
		comp.setFont(SwingDefaults.getTableCellFont());
		return comp;
	}
}
