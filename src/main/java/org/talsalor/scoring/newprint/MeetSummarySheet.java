/*
 * Prints every division one after another on shared pages, with teams ordered by
 * sortForPublication and title lines explaining the T and G marks.
 */
package org.talsalor.scoring.newprint;

import org.talsalor.scoring.Advancement;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.ProbDiv;

public class MeetSummarySheet extends PSheet {
    private static int numPlaceOrder = 0;

    MeetSummarySheet(String meetName) {
	super(ProbDiv.getAllProbDivs(), true);
	concatPages = true;
	if (Advancement.someTeamsAdvance()) {
	    title = new String[3];
	    title[2] = "\"G\" indicates team goes to next level of competition";
	}
	else
	    title = new String[2];
	title[0] = meetName + " Summary";
	title[1] = "\"T\" indicates teams are tied";
	// Kept static so MeetSummarySheetTeam can read it when doPrint creates that formatter.
	numPlaceOrder = Master.getNbrTeamsToRank();
	headerTitleSize = 18;
	startPrint("MeetSummary");
    }

    public static int getNumPlaceOrder() {
	return numPlaceOrder;
    }

    public void doPrint() {
	pt = new MeetSummarySheetTeam(g2, pageWidth, this);
	super.doPrint();
    }

    boolean ready() {
	if (pd.score())
	    return false;
	return true;
    }

    /**
     * Tests room for the 20-pixel gap, the division header and two team lines by advancing vpos
     * and then undoing it, so vpos ends unchanged.
     */
    public boolean shouldStartPd() {
	int needed = 20 + getPdHeaderFontHeight();
	needed += 2 * pt.getFontHeight();
	boolean room = willItFit(needed);
	willItFit(-needed);
	return room;
    }

    void sortTeams(int[] orderedTeam) {
	pd.sortForPublication(orderedTeam, numPlaceOrder);
    }

}
