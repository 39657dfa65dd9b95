package org.dalvibex.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The AddRemoveButton class is a JPanel with two small buttons in a tab-like format. One contains a
 * '+' sign used for adding, and the other a '-' sign used for removing. This results in an "add
 * this" button that has a "remove this" button right next to it that does the opposite.
 *  
 */

public class AddRemoveButton extends JPanel implements SwingConstants
{
	JButton plus;
	JButton minus;
	Vector listeners = new Vector();

	public final static String ADD = "add";
	public final static String REMOVE = "remove";

	////////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Creates the button pair with a vertical orientation.
	 */
	public AddRemoveButton()
	{
		this(VERTICAL);
	}

	@SuppressWarnings("unchecked")
	public AddRemoveButton(int orientation)
	{
		if (orientation == VERTICAL)
			setLayout(new GridLayout(0, 1, 0, 0));
		else if (orientation == HORIZONTAL)
			setLayout(new GridLayout(1, 0, 0, 0));
		else
			throw new IllegalArgumentException("Orientation must be VERTICAL or HORIZONTAL");

		plus = new JButton(Utils.loadImageIcon("amber3/plus.gif"));
		plus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectAdd();
			}
		});
		setButtonProperties(plus, "Add");
		add(plus);

		minus = new JButton(Utils.loadImageIcon("amber3/minus.gif"));
		minus.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectRemove();
			}
		});
		setButtonProperties(minus, "Remove");
		add(minus);
	}

	private void setButtonProperties(JButton b, String tip)
	{
		b.setToolTipText(tip);
		b.setVerticalAlignment(JButton.CENTER);
		b.setHorizontalAlignment(JButton.CENTER);
		b.setOpaque(false);
		b.setBorder(null);
	}

	private void firePropertyChangeListeners(boolean add)
	{
		plus.setSelected(add);
		minus.setSelected(!add);
		if (add)
			addSelected();
		else
			removeSelected();
		PropertyChangeEvent e = new PropertyChangeEvent(this, add ? ADD : REMOVE, !add, add);
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
		{
			PropertyChangeListener pcl = (PropertyChangeListener)iter.next();
			pcl.propertyChange(e);
		}
		firePropertyChange(e.getPropertyName(), !add, add);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Selects a value
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Programmatically selects an entry (ADD or REMOVE).
	 * 
	 * @param button	Event to fire (ADD or REMOVE)
	 */
	public void select(String button)
	{
		if (ADD.equals(button))
			firePropertyChangeListeners(true);
		else if (REMOVE.equals(button))
			firePropertyChangeListeners(false);
		else
			throw new IllegalArgumentException("select string must be " + ADD + " or " + REMOVE);
	}

	/**
	 * Selects the ADD button
	 */
	public final void selectAdd()
	{
		firePropertyChangeListeners(true);
	}

	/**
	 * Selects the REMOVE button
	 */
	public final void selectRemove()
	{
		firePropertyChangeListeners(false);
	}

	/**
	 * Do something upon add click
	 */
	public void addSelected()
	{
	}

	/**
	 * Do something upon remove click
	 */
	public void removeSelected()
	{
	}
}
