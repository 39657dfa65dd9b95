/*
 * Boolean input shown as a Yes/No radio pair in one ButtonGroup; the state is whether Yes is
 * selected, and a click on either button notifies the registered ChangeListeners.
 */
package org.dalvibex.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class YesNoButtons extends JPanel
{
	private JRadioButton yesButton = new JRadioButton("Yes");
	private JRadioButton noButton = new JRadioButton("No");
	private ButtonGroup bgroup = new ButtonGroup();
	private ArrayList changeListeners = new ArrayList();
	
	public YesNoButtons(boolean initial) 
	{
		super(new GridLayout(1, 0, 5, 5));

		add(yesButton = new JRadioButton("Yes"));
		add(noButton = new JRadioButton("No"));

		ButtonGroup bgroup = new ButtonGroup();
		bgroup.add(yesButton);
		bgroup.add(noButton);

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				 ChangeEvent ce = new ChangeEvent(this);
				 // Calls the listeners newest first; the event source is this anonymous
				 // ActionListener, not the panel.
				 for (int i = changeListeners.size()-1; i>=0; i--)
				 {
					 ChangeListener cl = (ChangeListener)changeListeners.get(i);
					 cl.stateChanged(ce);
				 }
			}
		};		
		yesButton.addActionListener(al);
		noButton.addActionListener(al);
		
		// setState selects the buttons directly, which fires no action events, so listeners hear
		// only user clicks, not this initial state or later setState calls.
		setState(initial); 
    }

	public boolean getState() { return yesButton.isSelected(); }
	public void setState(boolean state) { 
		yesButton.setSelected(state);
		noButton.setSelected(!state);
	}

	public void addChangeListener(ChangeListener cl) 
	{
		changeListeners.add(cl);
	}

	public void removeChangeListener(ChangeListener cl) 
	{
		changeListeners.remove(cl);
	}	
}
