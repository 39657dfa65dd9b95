/*
 * Starts the meet summary only when no division's score() returns true; otherwise it shows a
 * warning naming the division and prints nothing.
 */
package org.talsalor.scoring.newprint;

import org.dalvibex.swing.Utils;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.ProbDiv;

public class MeetSummary {
    public MeetSummary() {
	ProbDiv[] allPds = ProbDiv.getAllProbDivs();

	int numPds = allPds.length;
	for (int pdIndex = 0; pdIndex < numPds; pdIndex++) {
	    ProbDiv p = allPds[pdIndex];
	    if (p.score()) {
		Utils.showWarningMessage(
			"Not all teams are finished in " + p.getName());
		return;
	    }
	}
	new MeetSummarySheet(Master.getTitle());
    }
}
