/*
 * Builds a preferences panel for how tournament results are written as HTML: the output file name,
 * how many places to list, and four report flags. revertValues copies values in from the inherited
 * master data, checkValues validates them, and setValues writes them back. setValues depends on
 * the rank text having passed checkValues first, because it parses that text again without
 * catching errors.
 */
package org.talsalor.scoring;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.dalvibex.swing.GridPanel;
import org.dalvibex.util.UserInputWarning;

public class TourResults extends PrefsPanel {
	
	private static final long serialVersionUID = 1L;
	
	private JTextField htmlFile = null;
	private JTextField rankField = null;
	/**
	 * Holds the rank as last loaded or saved, and is updated on each revert and each write-back.
	 */
	private int rank = 0;
	private JCheckBox highICBox = null;
	private JCheckBox scoresBox = null;
	private JCheckBox noCountingBox = null;
	private JCheckBox splitBox = null;
	
	public TourResults() {
		
		GridPanel gp = new GridPanel();
		
		// inited here, altered in revertValues()
		htmlFile = new JTextField(20);
		rankField = new JTextField("", 4);
		rankField.setHorizontalAlignment(SwingConstants.RIGHT);

		// various report flags
		highICBox = new JCheckBox("Report High IC Team in Final Results");
		scoresBox=new JCheckBox("Put Scores in HTML File");
		splitBox=new JCheckBox("Split HTML Into Multiple Files by Challenge");
		noCountingBox=new JCheckBox("Suppress raw weight, laps, balls, etc.");
		
		Component[] row1 = { new JLabel("Results HTML File Name:", SwingConstants.RIGHT),
					htmlFile = new JTextField(20) };
		gp.addLine(row1, new boolean[]{true, false});
		
		Component[] row2 = { new JLabel("Nbr. Places to Print in Place Order:", SwingConstants.RIGHT), rankField };
		gp.addLine(row2, new boolean[]{true, false});

		gp.addLine(new JLabel(" "));

		JPanel p=new JPanel(new GridLayout(0,1));
		p.add(highICBox);
		p.add(scoresBox);
		p.add(noCountingBox);
		p.add(splitBox);
		JPanel fp=new JPanel(new FlowLayout(FlowLayout.CENTER));

		fp.add(p);

		gp.addLine(fp);
		
		add(gp);
		
		// Fills the widgets from master so the panel opens showing the stored settings.
		revertValues();
		
	}

	public void revertValues() {

		htmlFile.setText(master.getHtmlFile());
		rank = master.getNbrTeamsToRank();
		rankField.setText(String.valueOf(rank));
		highICBox.setSelected(master.isHighIC());
		scoresBox.setSelected(master.getScoresInSummary());
		noCountingBox.setSelected(master.wantsSuppressCountingScores());
		splitBox.setSelected(master.isSplitHtmlOutput());
		
	}

	public void checkValues() throws UserInputWarning {
		try {
			// Only checks that the text parses, and the parsed value is discarded. "10" and "-3"
			// pass, while "", " 10" and "10.5" fail.
			Integer.parseInt(rankField.getText());
		} catch (NumberFormatException e) {
			// Focus moves to the bad field so the user can correct it at once.
			rankField.requestFocusInWindow();
			throw new UserInputWarning("Nbr. Places to Print must be a whole number: " + rankField.getText());
		}
	}

	public void setValues() {

		repopulateMaster(master);

	}

	/**
	 * Copies every widget value into the given master, which need not be the inherited one.
	 */
	public void repopulateMaster(MasterData master) {
		master.setHtmlFile(htmlFile.getText());
		// Throws NumberFormatException on unparsable text, so checkValues must succeed before this
		// runs.
		rank = Integer.parseInt(rankField.getText());
		master.setNbrTeamsToRank(rank);
		master.setHighIC(highICBox.isSelected());
		master.setScoresInSummary(scoresBox.isSelected());
		master.setSuppressCountingScores(noCountingBox.isSelected());
		master.setSplitHtmlOutput( splitBox.isSelected());
		
	}

    public static void main(String[] args) {
        JDialog d = new JDialog((JFrame)null, "Test TourResults");
        TourResults tp = new TourResults();
        // The dialog is modal, so setVisible blocks until it closes, and then the test run exits.
        d.setModal(true);
        d.setContentPane(tp);
        d.pack();
        d.setVisible(true);
        System.exit(0);
    }

}
