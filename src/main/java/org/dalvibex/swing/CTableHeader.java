/*
 * A one-column JTable that shows a name for each row of a given table, for use as a row header.
 * The table's model must implement CTableModel; RowHeaderModel reads row counts and names from it
 * on every call. RowHeaderRenderer gives each cell the colours and font of the table's column
 * header. configure copies row height and margin from the table so the rows line up with its rows.
 * getPreferredSize sizes the column to fit the widest name.
 */
package org.dalvibex.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class CTableHeader extends JTable
{
	
	TableCellRenderer render = null;
	RowHeaderModel rowModel = null;
	CTable table = null;
	
	class RowHeaderModel extends AbstractTableModel
	{
		CTable table;
		CTableModel model;
		
		public RowHeaderModel(CTable table)
		{
			  this.table = table;
			  // The cast throws ClassCastException if the table's model does not implement
			  // CTableModel.
			  this.model = (CTableModel)(table.getModel());
		}
		
		
		public int getRowCount()   {
	        // Reads the row count live, so the header tracks the main model's row count after init
	        // refreshes it.
	        return model.getRowCount();
	    }
		
		
		public int getColumnCount()   {
	        return 1;
	    }

		
	    public Object getValueAt(int r, int c)  {
	        // Only column 0 exists; other indexes give null.
	        if(c !=0) return null;
	        return model.getRowName(r);
	    }
	}

	class RowHeaderRenderer implements TableCellRenderer   {
	        Border border;
	        Color  foreground;
	        Color  background;
	        Font   font;

	        RowHeaderRenderer()    {
	            // Reads the outer table field, which is why the constructor assigns it before
	            // creating this renderer.
	            JTableHeader th = table.getTableHeader();
	            this.border     = BorderFactory.createCompoundBorder(
	                                   UIManager.getBorder("TableHeader.cellBorder"),
	                                   BorderFactory.createEmptyBorder(1, 1, 1, 1));
	            
	            this.foreground = th.getForeground();
	            this.background = th.getBackground();
	            this.font       = th.getFont();
	            }


	        public Component getTableCellRendererComponent(JTable tbl, Object value, boolean sel, boolean focused, int row, int c)  {
	            Component comp;		                 
	            // A value that is already a Component is shown unchanged; any other value becomes
	            // a new styled label, with null shown as an empty string.
	            if(value instanceof Component)   
	                comp = (Component)value;
	            else    {
	                comp = new  JLabel(value==null ? "" : value.toString());
	                JLabel label = (JLabel)comp;
	                label.setOpaque(true);
	                label.setHorizontalAlignment(JLabel.LEFT);
	                label.setForeground(foreground);
	                label.setBackground(background);
	                label.setFont(font);
	                label.setBorder(border);
	                }

	            return comp;
	        }
	    }


	public CTableHeader(CTable table)
	{
		// Must come before the renderer is created, since the renderer reads this table's header.
		this.table = table;
		render = new RowHeaderRenderer();
		rowModel = new RowHeaderModel(table);
		super.setModel(rowModel);
		configure();
	}

	 public void configure()
	 {
	        // Takes the larger of the two row heights, so both tables use the same height when the
	        // main table's is the larger.
	        int  height = Math.max(table.getRowHeight(), getRowHeight());
	        setRowHeight(height);
	        setRowMargin(table.getRowMargin());
	        setShowHorizontalLines(true);
	        setShowVerticalLines(true);
	 }
	 
	 
	 public TableCellRenderer getDefaultRenderer(Class columnClass)
	 {
		    // The same renderer is used for every column class, so replacing it through
		    // setRowHeaderRenderer changes how all header cells are drawn.
		    return this.render;
	 }
	 
	 public TableCellRenderer getRowHeaderRenderer(){
	     return render;
	 }
	 
	 public void setRowHeaderRenderer(TableCellRenderer renderer){
	     render = renderer;
	 }

	 public void init(){
		 // Tells this table that every row may have changed. Call it after row names or the row
		 // count change in the main model.
		 rowModel.fireTableDataChanged();
	 }
	 
	 
	 public Dimension getPreferredSize()  {
		 Dimension size = super.getPreferredSize();
		 size.width = 0;
		 // Renders each row name and keeps the widest. Example: names whose labels measure 10 and
		 // 35 pixels give a width of 35, then 40 after the padding; with no rows the width is just
		 // 5.
		 for(int i=rowModel.getRowCount()-1; i >= 0; i--)
			 size.width = Math.max(size.width,render.getTableCellRendererComponent(this, rowModel.getValueAt(i, 0), true, true, i, 0).getPreferredSize().width);
		 size.width += 5;
		 return size;
	}
}
