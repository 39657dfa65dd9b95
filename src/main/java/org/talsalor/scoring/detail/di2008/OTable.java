package org.talsalor.scoring.detail.di2008;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dalvibex.swing.EnumEditor;
import org.dalvibex.swing.EnumRenderer;
import org.dalvibex.swing.ValidatedTable;
import org.talsalor.scoring.Navigator;

/**
 *	The main table in the interface - it displays a <code>Obstacles</code> object
 *  and allows editing.
 */
public class OTable extends JTable
	implements ValidatedTable
{
	/** The table model */
	protected OTableModel model;
	
	/** Whether the table may be edited */
	private boolean modifiable;
	
	/** Combo box used to edit obstacle cells */
	private JComboBox obBox = new JComboBox(Obstacle.values());
	
	/** Text field used to hold data for editing an obstacle attempt */
	private JTextField atBox = new JTextField(1);
	
	/** Editor used for Obstacle cells */
	private EnumEditor<Obstacle> obEditor;
	
	/** Editor used for Attempt cells */
	private EnumEditor<Attempt> atEditor;
	
	/** Renderer used for Obstacle cells */
	private EnumRenderer<Obstacle> obRenderer;
	
	/** Renderer used for Attempt cells */
	private EnumRenderer<Attempt> atRenderer;
	
	/** Right aligned, bold labels for the row headers */
	private TableCellRenderer rowHeaderRenderer = createRenderer(SwingConstants.RIGHT, false, false);
	
	/** Renderer used for everything else */
	private TableCellRenderer	normalRenderer = createRenderer(SwingConstants.CENTER, true, false);
	
	/**
	 * Constructor.
 	 */
	public OTable(Obstacles ob, boolean modifiable)
	{
		setModel(model = new OTableModel(ob));
		this.modifiable = modifiable;
		
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(true);
		setAutoCreateColumnsFromModel(true);
		getTableHeader().setReorderingAllowed(false);
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// force the table to be big enough that each column has
		// enough room for its data
		TableColumnModel colModel = getColumnModel();
		JLabel label = new JLabel(" ");
		label.setFont(label.getFont().deriveFont(Font.BOLD));
	
		obRenderer = new EnumRenderer<Obstacle>(SwingConstants.CENTER, Obstacle.values())
				{
				public void setComponentColors(Component comp, Object value, boolean isSelected, 
						boolean hasFocus, int row, int column)
				{
					OTable.this.setRendererColors(comp, value, isSelected, hasFocus, row, column);
				}
			};
			obRenderer.setFontBold(true);

		atRenderer = new EnumRenderer<Attempt>(SwingConstants.CENTER, Attempt.values())
				{
				public void setComponentColors(Component comp, Object value, boolean isSelected, 
						boolean hasFocus, int row, int column)
				{
					OTable.this.setRendererColors(comp, value, isSelected, hasFocus, row, column);
				}
			};
		atRenderer.setFontBold(true);
		
		obEditor = new EnumEditor<Obstacle>(Obstacle.values())
		{
			public void setComponentColors(Component comp, Object value, boolean isSelected, 
						boolean hasFocus, int row, int column)
				{
					OTable.this.setRendererColors(comp, value, isSelected, hasFocus, row, column);
				}
			};
		obEditor.setFontBold(true);
		
		atEditor = new EnumEditor<Attempt>(Attempt.values())
		{
			public void setComponentColors(Component comp, Object value, boolean isSelected, 
						boolean hasFocus, int row, int column)
				{
					OTable.this.setRendererColors(comp, value, isSelected, hasFocus, row, column);
				}
			};
		setPreferredScrollableViewportSize(getPreferredSize());
		atEditor.setFontBold(true);
		
		getTableHeader().setDefaultRenderer(createRenderer(SwingConstants.CENTER, false, true));

		for (int i = 0; i < getColumnCount(); i++)
		{
			TableColumn col = colModel.getColumn(i);
			int width = 20;
			for (String s : model.getStringsForColumn(i))
			{
				label.setText(s);
				width = Math.max(width, label.getPreferredSize().width);
			}
			col.setPreferredWidth(width + 5);
		}
		Navigator.setupDefaultNavigator(this);
		Navigator.resetEnterNavigator(this, true);
		findFirstModifiable();
	}
	
	public OTableModel getOModel()
	{
		return model;
	}
	
	/**
	 *  Allows only modifiable obstacles (i.e. those which are defined) to be
	 *  changed.  This does not handle the logic of whether the cell really is
	 *  modifiable - this has to be done on the attempt side.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if (modifiable == false) return false;
		return model.isCellEditable(row, column);
	}
	
	/**
	 *  Get the appropriate renderer based on the data in this cell.
	 */
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		Object obj = getValueAt(row, column);
		if (obj instanceof Obstacle)
			return obRenderer;
		if (obj instanceof Attempt)
			return atRenderer;
		if (column == OTableModel.HEADER_COL)
			return rowHeaderRenderer;
	
		return normalRenderer;
	}
	
	/**
	 *  Gets the editor used for this cell
	 */
	public TableCellEditor getCellEditor(int row, int column)
	{
		Object obj = getValueAt(row, column);
		if (obj instanceof Obstacle)
			return obEditor;
		if (obj instanceof Attempt)
			return atEditor;

		return null;
	}
	
	/**
	 *  Creates a label renderer with the given alignment; header cells and
	 *  totals are bold, and an optional line border can be added.
	 */
	private TableCellRenderer createRenderer(final int alignment, final boolean isCell, 
			final boolean addBorder)
	{
		return new DefaultTableCellRenderer()
		{
			public void setFontBold(JLabel label, boolean bold)
			{
				label.setFont(label.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN));
			}
			
			public Component getTableCellRendererComponent(JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int column)
			{			
				Component comp = super.getTableCellRendererComponent(table, value, 
							isSelected, hasFocus, row, column);
				
				if (comp instanceof JLabel)
				{
					JLabel label = (JLabel)comp;
					boolean isTotal = value.toString().trim().equals(OTableModel.totalStr);
					
					
					if (column == OTableModel.HEADER_COL || isTotal)
						label.setHorizontalAlignment(SwingConstants.RIGHT);
					else
						label.setHorizontalAlignment(alignment);
					
					boolean useHeaderFont = (isCell == false);
					if (isCell && column == OTableModel.TOTAL_COL)
						useHeaderFont = true;
					if (isCell && isTotal)
						useHeaderFont = true;
					setFontBold(label, useHeaderFont);
					setRendererColors(label, value, isSelected, hasFocus, row, column);
					
					if (addBorder)
					{
						label.setBorder(BorderFactory.createLineBorder(Color.black));
					}

				}
				return comp;
			}
		};
	}
	
	/**
	 *  Sets the colors for <code>comp</code> based on the values from
	 *  the current UI and whether this is a Trip score line.
	 */
	public void setRendererColors(Component comp, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color bg;
		Color fg;
		
		if (isSelected || hasFocus)
		{
			bg = UIManager.getColor("Table.selectionBackground");
			fg = UIManager.getColor("Table.selectionForeground");
		}
		else if (OTableModel.isTripScore(row))
		{
			bg = UIManager.getColor("control");
			fg = UIManager.getColor("controlText");
		}
		else
		{
			bg = UIManager.getColor("controlLtHighlight");
			fg = UIManager.getColor("controlText");
		}
		comp.setForeground(fg);
		comp.setBackground(bg);
	}
	
	public boolean doValidate(int row, int col)
	{
		return true;
	}

	public void setCurrentCell(int row, int col)
	{
		if (isEditing())
			getCellEditor().stopCellEditing();
		changeSelection(row, col, false, false);
		scrollRectToVisible(getCellRect(row, col, true));
		editCellAt(row, col);
	}

	public boolean anyFieldsModifiable()
	{
		return true;
	}

	public JTable getJTable()
	{
		return this;
	}

	public void findFirstModifiable()
	{
		for (int col = 0; col < model.getColumnCount(); col++)
		{
			for (int row = 0; row < model.getRowCount(); row++)
			{
				if (isCellEditable(row, col))
				{
					setCurrentCell(row, col);
					return;
				}
			}
		}
	}
	
}
