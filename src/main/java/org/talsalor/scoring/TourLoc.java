/*
 * Edits the tournament name and location in two text fields tied to Master's title and location;
 * setValues copies the text back with no check.
 */
package org.talsalor.scoring;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TourLoc extends PrefsPanel {
	
	private JTextField tName = null;
	private JTextField tLoc = null;
	
	public TourLoc() {
		
		setLayout(new FlowLayout(FlowLayout.CENTER));
		
		// Two one-column grids with equal gaps keep each label level with its field.
		JPanel p1 = new JPanel(new GridLayout(0, 1, 5, 5));
		JPanel p2 = new JPanel(new GridLayout(0, 1, 5, 5));
		p1.add(new JLabel("Tournament Name:", JLabel.RIGHT));
		p1.add(new JLabel("Location:", JLabel.RIGHT));
		p2.add(tName = new JTextField(15));
		p2.add(tLoc = new JTextField(15));
		
		Box b = Box.createHorizontalBox();
		b.add(p1);
		b.add(Box.createHorizontalStrut(5));
		b.add(p2);
		
		add(b);
		
		// Filled from Master at construction, so the fields show the saved values at once.
		revertValues();
		
	}

	public void revertValues() {
		tName.setText(Master.getTitle());
		tLoc.setText(Master.getLocation());
	}

	public void setValues() {
		Master.setTitle(tName.getText());
		Master.setLocation(tLoc.getText());
	}

	public void checkValues() throws Exception {
	}

	 public static void main(String[] args) {
        JDialog d = new JDialog((JFrame)null, "Test TourLoc");
        TourLoc tp = new TourLoc();
        d.setModal(true);
        d.setContentPane(tp);
        d.pack();
        d.show();
        System.exit(0);
    }
	
}
