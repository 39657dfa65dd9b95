/*
 * A modal dialog that edits a calculated score. It copies the score field's tape and value into
 * lastCalc and lastTotal and lets the user replace them from the popup calculator or clear them.
 * setDisplay shows the working copy. Only OK writes it back to the ScoreField; Cancel just hides
 * the dialog.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.dalvibex.calc.CalcEntry;
import org.dalvibex.calc.Calculator;
import org.dalvibex.calc.InvalidCalculationException;
import org.dalvibex.calc.Tape;
import org.dalvibex.swing.BoxPanel;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.scores.ScoreField;

public class CalcScoreDialog extends JDialog {
	private ScoreDescription sdesc;
	private ScoreField scoreField;
	private Tape tap;
	private JLabel total;

	private CalcEntry[] lastCalc = null;
	private double lastTotal = 0.0d;
	/**
	 * Shown above the tape, this switches to "New value:" once Change or Delete alters the working
	 * copy.
	 */
	private String header = "Currently:";

	public CalcScoreDialog(final ScoreDescription sdesc, final ScoreField sfield) {
		super((JFrame) null, "Calculated Score");

		// The constructor builds the dialog without showing it. Being modal, a later
		// setVisible(true) waits until OK or Cancel hides it again.
		this.setModal(true);
		this.setVisible(false);
		this.sdesc = sdesc;
		this.scoreField = sfield;

		JPanel mainP = new JPanel(new BorderLayout());
		JPanel infoP = new JPanel(new BorderLayout());
		JPanel flowP = new JPanel(new FlowLayout(FlowLayout.CENTER));
		BoxPanel buttonsP = BoxPanel.createVerticalBox();
		JPanel gridP = new JPanel(new GridLayout(0, 1));
		ButtonPanel bp = new ButtonPanel();

		// North
		JLabel label = new JLabel(sdesc.getName(), SwingConstants.CENTER);
		label.setBorder(BorderFactory.createRaisedBevelBorder());
		infoP.add(label, BorderLayout.NORTH);

		lastCalc = scoreField.getTape();
		lastTotal = scoreField.getScoreValue();
		tap = new Tape();
		flowP.add(tap);
		infoP.add(flowP, BorderLayout.CENTER);

		BoxPanel box = BoxPanel.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		box.add(new JLabel("Total:"));
		box.add(Box.createHorizontalStrut(10));
		box.add(total = new JLabel(scoreField.getDisplayValue()));
		box.add(Box.createHorizontalGlue());
		// This must run after tap and total exist, since setDisplay writes to both. It replaces
		// the label text just set with the formatted lastTotal.
		setDisplay();
		infoP.add(box, BorderLayout.SOUTH);

		mainP.add(infoP, BorderLayout.CENTER);

		JButton calcButton = new JButton("Change");
		calcButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// When popupCalculator returns false or throws InvalidCalculationException,
					// the working copy stays as it was.
					if (Calculator.popupCalculator()) {
						lastCalc = Calculator.getTape();
						lastTotal = Calculator.getTotal();
						header = "New value:";
						setDisplay();
					}
				} catch (InvalidCalculationException ice) {
				}
			}
		});

		JButton deleteButton = new JButton("Delete");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (Utils.showConfirmDialog("Confirm removal of calculation.")) {
					// Only a stored tape is cleared; a total with no tape stays even after
					// confirming.
					if (lastCalc != null) {
						lastCalc = null;
						lastTotal = 0;
						header = "New value:";
						setDisplay();
					}
				}
			}
		});

		gridP.add(calcButton);
		gridP.add(new JLabel(" "));
		gridP.add(deleteButton);
		buttonsP.add(Box.createVerticalGlue());
		buttonsP.add(gridP);
		buttonsP.add(Box.createVerticalGlue());
		buttonsP.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
		infoP.add(buttonsP, BorderLayout.WEST);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scoreField.setScoreValue(lastTotal);
				scoreField.setTape(lastCalc);
				// A cleared calculation, with no tape and a zero total, also marks the field as
				// not entered.
				if (lastCalc == null && lastTotal == 0.0d)
					scoreField.setEntered(false);
				setVisible(false);
			}
		});
		bp.addButton(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		bp.addButton(cancelButton);
		bp.setBorder(BorderFactory.createRaisedBevelBorder());
		mainP.add(bp, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(okButton);
		setContentPane(mainP);
		pack();
		Utils.fixWindow(this);

	}

	/**
	 * Refreshes both labels from the working copy, formatting the total through the score field.
	 */
	private final void setDisplay() {
		tap.setTape(header, lastCalc);
		total.setText(scoreField.formatValue(lastTotal));
	}


}
