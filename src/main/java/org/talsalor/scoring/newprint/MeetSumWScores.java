/*
 * Checks every problem division before printing the meet summary with scores. The first division
 * whose score() returns true stops the process with a warning naming it; otherwise the summary
 * sheet is created.
 */
package org.talsalor.scoring.newprint;

import org.dalvibex.swing.Utils;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.ProbDiv;

/** Print the meet summary with scores, once every problem division is finished */
public class MeetSumWScores {

    public MeetSumWScores() {
        ProbDiv[] allPds = ProbDiv.getAllProbDivs();
        int numPds = allPds.length;

        for (int pdIndex = 0; pdIndex < numPds; pdIndex++) {
            ProbDiv p = allPds[pdIndex];
            if (p.score()) {
                Utils.showWarningMessage("Not all teams are finished in " + p.getName());
                return;
            }
        }
        new MeetSumWScoresSheet(Master.getTitle());
    }
}
