/*
 * Modal dialog that lets the user pick one ProbDiv from a combo box and returns it, or null on
 * cancel. The sorted ProbDiv array is cached in a static field and loaded into the combo box only
 * when that cache is empty. pdListChanged empties the cache so the next showDialog reloads it. The
 * OK and Cancel buttons record the choice in okHit and hide the dialog, which releases the blocked
 * setVisible call in showDialog.
 */
package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;

/***************************************************************************************/
public class PDSelector extends JDialog
{
	/***********************************************************************************/
	// instance variables
	/***********************************************************************************/
	ProbDiv lastProbDiv;

	JComboBox comboBox;

	/**
	 * True only when OK hid the dialog; showDialog reads it after setVisible returns.
	 */
	boolean okHit;

	/**
	 * Static cache shared by every PDSelector; null means the next showDialog must reload it.
	 */
	static ProbDiv[] probDivList = null;

	/***********************************************************************************/
	// public methods
	/***********************************************************************************/
	public PDSelector(JFrame parent)
	{
		super(parent);
		setVisible(false);
		// Modal, so setVisible(true) in showDialog blocks until a button hides the dialog.
		setModal(true);
		setTitle("No Title!!!");

		// Placeholder entry, replaced on the first showDialog that loads data.
		comboBox = new JComboBox(new String[]{"Not Initialized!"});
		okHit = false;

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					okHit = true;
					setVisible(false);
				}
			});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					okHit = false;
					setVisible(false);
				}
			});
		GridPanel panel = new GridPanel();
		panel.addLine(new JComponent[]{new JLabel("Select the challenge and level")});
		panel.addLine(new JComponent[]{new JLabel("desired from the list below:")});
		panel.addLine(new JComponent[]{comboBox});
		panel.addSeparator();
		JButton blist[] =
			{okButton, cancelButton};
		panel.addLine(new ButtonPanel(blist, ButtonPanel.CENTER));
		setContentPane(panel);
		pack();
	}

	/***********************************************************************************/
	public ProbDiv showDialog(String action)
	{
		setTitle("Action: "+action);
		List pdList;
		if (probDivList == null)
		{
			ProbDiv.sortAllProbDivs();
			probDivList = ProbDiv.getAllProbDivs();
			// With no ProbDivs the dialog is not shown and null is returned.
			if (probDivList == null || probDivList.length == 0) return null;

			comboBox.removeAllItems();
			pdList = Arrays.asList(probDivList);
			Iterator iter = pdList.iterator();
			while (iter.hasNext())
			{
				comboBox.addItem(iter.next());
			}
		}
		else
		{
			pdList = Arrays.asList(probDivList);
		}
		pack();
		Utils.centerWindow(this);
		// closing the dialog without a button counts as cancel
		okHit = false;
		// Blocks here until OK or Cancel hides the dialog.
		setVisible(true);
		// The combo box was filled from the same array in order, so its selected index picks the
		// matching ProbDiv.
		if (okHit) return (ProbDiv) pdList.get(comboBox.getSelectedIndex());
		else return null;
	}

	/***********************************************************************************/
	public static void pdListChanged()
	{
		// The next showDialog re-sorts, reloads and refills the combo box.
		probDivList = null;
	}

	/***********************************************************************************/
}
