/*
 * Modal dialog for choosing an instant challenge for a ProbDiv. One shared instance is created on
 * the first show, and its choices come from Problem.getIcProblems at that moment. Later shows only
 * update the two labels. The OK and Cancel buttons and the window close each set the static
 * retValue before hiding the dialog, and show reads retValue afterwards.
 */
package org.talsalor.scoring;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.dalvibex.swing.ButtonPanel;

public class IcChallengeDialog extends JDialog {
	private static JLabel l1, l2;
	private static JComboBox cb = null;
	private static Problem[] icChals = null;
	private static String[] icNames = null;
	private static String retValue = "Cancel";
	private static IcChallengeDialog iccd = null;
	
	/**
	 * Because the dialog is modal, setVisible(true) blocks until a button or the close box hides
	 * it. After OK, the chosen name is looked up again as a Problem.
	 */
	public static Problem show(ProbDiv pd) {
		if (iccd == null) iccd = new IcChallengeDialog(pd);
		l1.setText("Choose Inst. Chal. for: " + pd.getName());
		l2.setText("Currently: " + pd.getInstantProblem().getName());
		iccd.pack();
		iccd.setVisible(true);
		if (retValue.equals("OK")) {
			return Problem.findProblem(icNames[cb.getSelectedIndex()]);
		} else {
			return pd.getInstantProblem();
		}
	}
	
	private JPanel p;
	
	private IcChallengeDialog(ProbDiv pd) {
		super((JFrame)null, true);
		iccd = this;
		p = new JPanel(new GridLayout(0,1));
		setVisible(false);
		l1 = new JLabel(" ");
		l2 = new JLabel(" ");
		p.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(10, 10, 10, 10)));
		p.add(l1);
		p.add(l2);
		icChals = Problem.getIcProblems();
		icNames = new String[icChals.length];
		int i = 0;
		// Inside this loop p is the Problem, which hides the panel field of the same name.
		for (Problem p : icChals) {
			icNames[i] = p.getName();
			i++;
		}
		cb = new JComboBox(icNames);
		// At least one instant challenge is required, because selecting index 0 in an empty combo
		// box throws.
		cb.setSelectedIndex(0);
		p.add(cb);
		p.add(new JSeparator());
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JButton b = (JButton)e.getSource();
				// The button's text, OK or Cancel, is stored and later compared against OK in
				// show.
				retValue = b.getText();
				iccd.setVisible(false);
			}
		};
		JButton b[] = new JButton[2];
		b[0] = new JButton("OK");
		b[1] = new JButton("Cancel");
		b[0].addActionListener(al);
		b[1].addActionListener(al);
		ButtonPanel bp = new ButtonPanel(b);
		p.add(bp);
		setContentPane(p);
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window counts as Cancel.
				retValue = "Cancel";
				iccd.setVisible(false);
			}
		});
	}
}
