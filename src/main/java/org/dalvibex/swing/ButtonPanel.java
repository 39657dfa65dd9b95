/*
 * Lays out buttons in one row of equal-width cells with 5-pixel gaps. The row is held in an inner
 * panel, and the outer FlowLayout aligns that whole group left, centre or right. Buttons added,
 * removed or cleared always go to the inner panel.
 */
package org.dalvibex.swing;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {
	
	public static int CENTER = FlowLayout.CENTER;
	public static int LEFT = FlowLayout.LEFT;
	public static int RIGHT = FlowLayout.RIGHT;

	/**
	 * The inner grid panel, added as the only child of the outer panel.
	 */
	private JPanel panel = new JPanel(new GridLayout(1,0,5,5));
	
	public ButtonPanel(int align)
	{
		super(new FlowLayout(align));
		add(panel);
	}
	
	
	public ButtonPanel(AbstractButton[] buttons, int align)
	{
		this(align);
		// A null array leaves the panel empty instead of failing.
		if(buttons != null)
		{
			for(int i = 0; i < buttons.length; i++)
				addButton(buttons[i]);
		}
	}
	
	
	public ButtonPanel(final AbstractButton[] buttons) {
		this(buttons, CENTER);
	}

	public ButtonPanel(AbstractButton button, int align)
	{
		this(align);
		addButton(button);
	}
	
	
	public ButtonPanel(final AbstractButton button) {
		this(CENTER);
		addButton(button);
	}
	
	
	public ButtonPanel() {
		this(CENTER);
	}
	
	
	public void addButton(final AbstractButton btn) {
		panel.add(btn);
	}
	
	
	public void removeButton(final AbstractButton btn) {
		panel.remove(btn);
	}
	
	
	@Override
	public void removeAll() {
		// Clears only the buttons; the inner grid panel stays attached, so buttons can be added
		// again afterwards.
		panel.removeAll();
	}
	
	
}
