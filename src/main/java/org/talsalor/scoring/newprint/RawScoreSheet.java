/*
 * Builds a raw score check sheet for one division, listing teams in time order, with leaf score
 * positions mapped to the problem's score items.
 */
package org.talsalor.scoring.newprint;

import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.Team;

public class RawScoreSheet extends PSheet {
    int numScores;
    int numLeafScores;
    Problem p;
    int[] leafMap = null;
    String[] scoreTitles = null;

    private static final int noScore = -1;

    public RawScoreSheet(ProbDiv pd) {
	super(pd, true);
	title = new String[2];
	title[0] = pd.getName();
	title[1] = "Raw score check sheet";
	p = pd.getProblem();
	numScores = p.getScoreItemCount();
	numLeafScores = pd.getLeafCount();
	headerTitleSize = 24;
	leafMap = new int[numLeafScores];
	scoreTitles = new String[numLeafScores];

	ScoreDescription[] sd = p.getAllScoreItems();
	// m counts leaf items only. For example, five items with leaves at 1, 3 and 4 give leafMap {1,
	// 3, 4}, so getScore(1, t) reads main score item 3.
	int m=0;
	for (int n = 0; n < numScores; n++) {
	    if (sd[n].isLeaf(pd.getScoreEntryMode())) {
		leafMap[m] = n;
		scoreTitles[m++] = sd[n].getReportTitle();
		}
	}
    }

    public void doPrint() {
	pt = new RawScoreSheetTeam(g2, pageWidth, this);
	super.doPrint();
    }

    /**
     * It does not check score(), unlike the meet summary sheet.
     */
    boolean ready() {
	return true;
    }

    void sortTeams(int[] orderedTeam) {
	pd.sortByTime(orderedTeam, false);
    }


    public double getScore(int n, Team t) {
	return t.getMainScore(leafMap[n]).getValue();
    }

    public String getScoreTitle(int n) {
	// Slots the loop left unfilled return an empty title.
	if (scoreTitles[n] == null)
	    return "";
	return scoreTitles[n];
    }
}
