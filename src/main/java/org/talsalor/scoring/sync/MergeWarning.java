/*
 * Shows a modal dialog listing merge issues in a WarningTable built from the given changes, so the
 * user can set each row's Allow value. Approve All and Reject All push one Allow value into every
 * table row through setAll, while OK and Cancel both hide the dialog. Only OK sets okHit. Because
 * the dialog is modal and made visible at the end of the constructor, construction blocks until OK
 * or Cancel hides it.
 */
package org.talsalor.scoring.sync;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Utils;

public class MergeWarning extends JDialog {

	private WarningTable table;
	private boolean okHit=false;
	Vector<MergeChange> changes=new Vector<MergeChange>();

	//***************************************************************************
	//**** "Structors"
	//***************************************************************************

	/**
	 * Create a MergeWarning dialog with a list of warnings for the user
	 * @param parent the GUI which owns this dialog
	 * @param changes The list of eligible changes
	 */
	private MergeWarning(MergeGUI parent, List<MergeChange> changes){
		super(parent, "Merge Warnings");
		this.setVisible(false);
		// Modality must be set before setVisible(true) below, so that call blocks until a button
		// hides the dialog.
		this.setModal(true);
		JPanel mainP=new JPanel(new MigLayout("",  "",  "" ));

		mainP.add(new JLabel("The following issues were encountered during the merge:",
				JLabel.LEFT),
			"span, left, gaptop 5px, gapbottom 5px, wrap");

		table=new WarningTable(changes);
		JScrollPane sp=new JScrollPane(table);
		mainP.add(sp, "span, gapright 5px, gapleft 5px, growx, growy, wrap");

		mainP.add(new JSeparator(JSeparator.HORIZONTAL), "span, growx, wrap");

		JButton b=new JButton("Approve All");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { setAll(Allow.ALLOW); } });
		// "split, span" puts all four buttons in one row; the two bulk buttons share size group
		// "allow", and OK and Cancel share "btn".
		mainP.add(b, "split, span, sg allow, tag left");
		b=new JButton("Reject All");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { setAll(Allow.REJECT); } });
		mainP.add(b, "sg allow, tag left");
		b=new JButton("OK");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doOK(); } });
		mainP.add(b, "sg btn, tag left");
		b=new JButton("Cancel");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { doCancel(); } });
		mainP.add(b, "sg btn, tag left");

		// Reset before display so only a later doOK() can leave it true.
		okHit=false;
		this.setContentPane(mainP);
		this.pack();
		Utils.fixWindow(this);
		this.setVisible(true);
	}

	//***************************************************************************
	//**** Public methods
	//***************************************************************************

	// Set the "allow" prop on all values
	public void setAll(Allow allow){
		// Walks every current table row; an empty table leaves nothing changed.
		for(int i=0;i<table.getRowCount();i++){
			table.setAllow(i, allow);
		}
	}

	// OK button hit
	public void doOK(){
		okHit=true;
		this.setVisible(false);
	}

	// Cancel button hit
	public void doCancel(){
		// okHit stays false, which tells Cancel apart from OK once the modal call returns.
		this.setVisible(false);
	}
}
