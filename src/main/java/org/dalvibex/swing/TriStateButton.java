/*
 * Button that shows a tri-state check icon beside its text and keeps its state in a TriStateModel
 * installed as the button's model. Each state change goes through setTriState, which updates the
 * model and then picks the shared icon for the model's resulting state, so the icon and model stay
 * in step. The boolean setters map true to FULL and false to NONE, so PARTIAL can only be reached
 * through the TriState overloads or constructor.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A {@link TriStateComponent} based on JButton. */
public class TriStateButton extends JButton implements TriStateComponent
{
	public TriStateButton(String text)
	{
		this(text, TriState.NONE);
	}
	
	public TriStateButton(String text, boolean selected)
	{
		this(text, selected ? TriState.FULL : TriState.NONE);
	}

	public TriStateButton(String text, TriState triState)
	{
		// Passing a null Icon selects the text-and-icon constructor; the real icon and the model
		// are set just after.
		super(text, (Icon) null);
		setIcon(TriStateIcon.getIcon(triState));
		// Replaces the default model so that the cast in getTriStateModel holds from here on; the
		// state is set only after the swap so that it goes into the new model.
		setModel(new TriStateModel());
		getTriStateModel().setTriState(triState);
	}
	
	public final TriStateModel getTriStateModel() { return (TriStateModel) getModel(); }
	
	public void setTriState(TriState triState)
	{
		getTriStateModel().setTriState(triState);
		// Reads the state back from the model instead of using the argument, so the icon shows
		// whatever the model stored.
		setIcon(TriStateIcon.getIcon(getTriState()));
		revalidate();
	}
	
	public void setTriState(boolean selected)
	{
		setTriState(selected ? TriState.FULL : TriState.NONE);
	}
	
	public TriState getTriState() { return getTriStateModel().getTriState(); }
	
	/** Sets the state to TriState.FULL if the argument is true, or
	to TriState.NONE if the argument is false.
	@param selected true for TriState.FULL, false for TriState.NONE. */
	public void setSelected(boolean selected) { setTriState(selected); }
	
	/** Returns true if this component's state is other than TriState.NONE. */
	public boolean isSelected() { return getTriStateModel().isSelected(); }

	public String toString()
	{
		return "TriStateButton[" + getTriStateModel().getTriState() + ";" + super.toString();
	}
	
	/**
	 * Demo frame with one button per starting state. Clicking toggles a button, so "Partial" goes
	 * to NONE on the first click, because PARTIAL counts as selected, and to FULL on the second.
	 */
	public static void main(String[] args)
	{
		JFrame f = new JFrame("TriStateButton Test");
		JPanel p = new JPanel(new BorderLayout());
		JPanel b = new JPanel(new GridLayout(1, 0));
		
		p.add(new JLabel("TriStateButton Test"), BorderLayout.CENTER);
		JButton btn = new TriStateButton("Full", TriState.FULL);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				TriStateButton tsb = (TriStateButton) e.getSource();
				tsb.setSelected(! tsb.isSelected());
			}
		});
		b.add(btn);
		btn = new TriStateButton("Partial", TriState.PARTIAL);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				TriStateButton tsb = (TriStateButton) e.getSource();
				tsb.setSelected(! tsb.isSelected());
			}
		});
		b.add(btn);
		btn = new TriStateButton("None", TriState.NONE);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				TriStateButton tsb = (TriStateButton) e.getSource();
				tsb.setSelected(! tsb.isSelected());
			}
		});
		b.add(btn);
		
		p.add(b, BorderLayout.EAST);
		
		btn = new JButton("OK");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				System.exit(0);
			}
		});
		p.add(btn, BorderLayout.SOUTH);
		
		f.setContentPane(p);
		f.pack();
		f.setVisible(true);
		return;
	}
}
