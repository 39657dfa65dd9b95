/*
 * Chooses the tournament-wide default score entry mode and passes the change on to every problem
 * division that still used the old default. Modes are 1-based numbers labelled by
 * Master.entry_modes, so mode m sits at combo index m - 1.
 */
package org.talsalor.scoring;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;

public class TourScore extends PrefsPanel {
	
	private JComboBox entryMode = null;
	
	public TourScore() {
		
		GridPanel gp = new GridPanel();
		
		boolean hasEnteredScore = Tournament.getInstance().hasEnteredScore();
		entryMode = new JComboBox(Master.entry_modes);
		// The combo can be changed only before any score is entered and only if every division's
		// instant problem is generic; having no divisions at all counts as generic.
		boolean generic = true;
		ProbDiv[] pd = ProbDiv.getAllProbDivs();
		if ( pd != null ) {
			for ( int i=0; i<pd.length; i++ )
				generic = generic && pd[i].getInstantProblem().isGeneric();
		}
		generic = generic || pd == null;
		entryMode.setEnabled(!hasEnteredScore && generic);
		Component[] row1 =	{ new JLabel("Score Entry Mode:", SwingConstants.RIGHT),
							 	entryMode };
		gp.addLine(row1);
		
		add(gp);
		
		revertValues();
		
	}
	
	public void revertValues() {
		entryMode.setSelectedItem(Master.entry_modes[Master.getDefaultScoreEntryMode()-1]);
	}
	
	public void checkValues() {
	}
	
	public void setValues() {
		
		int oldMode = Master.getDefaultScoreEntryMode();
		int newMode = entryMode.getSelectedIndex()+1;
		
		// When the mode is unchanged, there is nothing to pass on.
		if ( oldMode == newMode )
			return;
		
		Master.setDefaultScoreEntryMode(newMode);
		
		ProbDiv[] pds = ProbDiv.getAllProbDivs();
		StringBuffer notDefaultMode = new StringBuffer();
		boolean modeProb = false;
		if ( pds != null ) {
			for ( int i=0; i<pds.length; i++ ) {
				int pdMode = pds[i].getScoreEntryMode();
				// With old mode 1 and new mode 2, a division on mode 1 or 2 moves to 2, while one
				// on mode 3 keeps it and is listed in the message. Every division still gets its
				// appraisers, leaf count and dialogs reset.
				if ( pdMode != oldMode && pdMode != newMode ) {
					notDefaultMode.append("\n");
					notDefaultMode.append(pds[i].getBaseFileName());
					notDefaultMode.append("  ( ");
					notDefaultMode.append(Master.entry_modes[pdMode-1]);
					notDefaultMode.append(" mode )");
					modeProb = true;
				} else
					pds[i].setScoreEntryMode(newMode);
				pds[i].updateAppraisers();
				pds[i].resetLeafCount();
				pds[i].resetDialogs();
			}
			
			if ( modeProb ) {
				StringBuffer msg = new StringBuffer("The following challenge level(s) did not have\n" +
						"score entry mode changed because they\n" +
						"previously had their score entry mode set to\n" +
						"a non-default value:" + notDefaultMode.toString());
				Utils.showInfoMessage(msg.toString());
			}
			
		}
		
	}
	
    public static void main(String[] args) {
    	// A mode is set first so that revertValues has a valid entry to select.
    	Master.setDefaultScoreEntryMode(2);
        JDialog d = new JDialog((JFrame)null, "Test TourScore");
        TourScore tp = new TourScore();
        d.setModal(true);
        d.setContentPane(tp);
        d.pack();
        d.show();
        System.exit(0);
    }
	
}
