/*
 * Sets up a log sheet for one division, titled for instant or team challenge, and orders teams by
 * time using the same flag. Print copies the current division name into the second title line
 * before printing.
 */
package org.talsalor.scoring.newprint;

import org.talsalor.scoring.ProbDiv;

public class TCLogSheet extends PSheet {

	boolean icSort;
	
	public TCLogSheet (ProbDiv pd,boolean ics) {
		super(pd, false);
		title = new String[2];
		icSort = ics;
		if (icSort) {
			title[0] = "Instant Challenge Log Sheet";
		} else {
			title[0] = "Team Challenge Log Sheet";
		}
		title[1] = pd.getName();
		headerTitleSize = 18;
	}
	

	@Override
	boolean ready() {
		return true;
	}
	
	@Override
	void sortTeams(int[] orderedTeam) {
		pd.sortByTime(orderedTeam , icSort);
	}	
	
	@Override
	public void doPrint() {
		// The row printer gets the same flag used for sorting.
		pt = new TCLogSheetTeam(g2, pageWidth, this, icSort);
		super.doPrint();
	}
	
	/** 
	 * this is where we're going to reset the title
	 */
	@Override
	public void print () {
		title[1] = pd.getName();
		super.print();
	}
	
}
