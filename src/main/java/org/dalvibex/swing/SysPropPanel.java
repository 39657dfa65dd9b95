/*
 * Shows the JVM's system properties in a two-column table inside a scroll pane. The constructor
 * builds the table from getProperties, which copies each property into a SysProp holder, sorts the
 * holders by name, and turns them into the row vectors that the JTable constructor expects.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SysPropPanel extends JPanel
{
	/**
	 * Pairs a property name with its value so that the list can be sorted by name through
	 * compareTo.
	 */
	protected class SysProp implements Comparable
	{
		public String name;
		public Object value;
		public SysProp(String name, Object value)
		{
			this.name = name;
			this.value = value;
		}
		public int compareTo(Object o)
		{
			if (! (o instanceof SysProp))
				return 0;
			SysProp sp = (SysProp) o;
			return name.compareTo(sp.name);
		}
		public boolean equals(Object o)
		{
			return false;
		}
	}
	
	protected static String[] names = {"System Property", "Value"};
	/**
	 * Column headers for the JTable; their order matches the row vectors built in getProperties,
	 * name first and value second.
	 */
	protected static Vector colNames = new Vector(Arrays.asList(names));

	public SysPropPanel()
	{
		super(new BorderLayout());
		JTable table = new JTable(getProperties(), colNames);
		JScrollPane sp = new JScrollPane(table);
		TableColumnModel model = table.getColumnModel();
		TableColumn column = model.getColumn(0);
		// Starting widths are 200 and 350 pixels; with AUTO_RESIZE_SUBSEQUENT_COLUMNS, dragging
		// the first column's edge takes width from the value column or gives it back.
		column.setPreferredWidth(200);
		column = model.getColumn(1);
		column.setPreferredWidth(350);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		add(sp, BorderLayout.CENTER);
	}

	/**
	 * Returns one two-element Vector per property, name first and value second, in ascending name
	 * order.
	 */
	private Vector getProperties()
	{
		Vector props = new Vector();
		Properties p = System.getProperties();
		Set keySet = p.keySet();
		Iterator iter = keySet.iterator();
		while (iter.hasNext())
		{
			String name = (String) iter.next();
			String value = System.getProperty(name);
			SysProp sp = new SysProp(name, value);
			props.add(sp);
		}
		// Sorting uses SysProp.compareTo, so rows follow String order of names, with upper case
		// before lower case, e.g. "Z" before "a".
		Collections.sort(props);
		iter = props.iterator();
		Vector tableData = new Vector();
		while (iter.hasNext())
		{
			SysProp sp = (SysProp) iter.next();
			Vector v = new Vector();
			v.add(sp.name);
			v.add(sp.value);
			tableData.add(v);
		}
		return tableData;
	}
}
