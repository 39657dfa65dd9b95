/*
 * Builds the meet summary sheet with scores across all problem divisions, feeding PSheet's layout
 * through a MeetSumWScoresTeam row printer. For each division, print() maps report slots to score
 * item indices and titles. The row printer then reads those through getScoreTitle, getScore,
 * isValidScore, getMapSize and getRowSplit. The "G" legend line is added only when some teams
 * advance.
 */
package org.talsalor.scoring.newprint;

import org.talsalor.scoring.Advancement;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.Team;

/** Print the meet summary with scores for all problem divisions */
public class MeetSumWScoresSheet extends PSheet {

    int numScores;
    int numReportedScores;
    int mapSize;
    int rowSplit;
    Problem p;

    private int[] reportedScore = null;
    private String[] scoreTitle = null;
    private static final int noScore = -1;


    MeetSumWScoresSheet(String meetName) {
        super((ProbDiv[])null,true);
        concatPages = true;
        // header and footer
        title = new String[3];
        if(Advancement.someTeamsAdvance()){
            title = new String[3];
            title[2] = "\"G\" indicates team goes to next level of competition";
        } else {
            title = new String[2];
        }
        title[0] = meetName + " Summary";
        title[1] = "\"T\" indicates teams are tied";
        headerTitleSize = 18;
        // need all pds to display
        pds = ProbDiv.getAllProbDivs();
        startPrint("MeetSummaryWithScores");
    }

    public void doPrint(){
        pt = new MeetSumWScoresTeam(g2, pageWidth, this);
        super.doPrint();
    }

    /**
     * Returns per-slot extra width from the current division's teams. A slot gets 2 if any score
     * exceeds 10000, or 1 if any exceeds 1000; for example, a score of 1500 gives 1 and 12000
     * gives 2. It must run after print() has sized mapSize and reportedScore.
     */
    public int[] getExtraScoreWidth() {
        int esw[] = new int[mapSize];
        for (int n = 0; n < mapSize; n++) {
            esw[n] = 0;
        }
        Team[] teams = pd.getAllTeams();
        for (Team t:teams) {
            for (int n = 0; n < mapSize; n++) {
                if (reportedScore[n] != noScore) {
                    double s = t.getMainScoreValue(reportedScore[n]);
                    if (s > 10000)
                        esw[n] = Math.max(esw[n], 2);
                    else if (s > 1000)
                        esw[n] = Math.max(esw[n], 1);
                }
            }
        }
        return esw;
    }

    public void print(){
        p = pd.getProblem();
        // mapSize is the highest report slot plus one. For example, a highest slot of 5 gives
        // mapSize 6 and rowSplit 2.
        mapSize = p.getHighestReportedSlot(false) + 1;
        rowSplit = (mapSize - 1) / 2;
        reportedScore = new int[mapSize];
        scoreTitle = new String[mapSize];
        for (int n = 0; n < mapSize; n++) {
            reportedScore[n] = noScore;
            scoreTitle[n] = null;
        }
        numScores=p.getScoreItemCount();
        for(int n=0; n<numScores; n++){
            ScoreDescription sd=p.getScoreItem(n);
            int slot;
            // Slot 0 means the item is not reported, so index 0 keeps noScore. If two items share
            // a slot, the later item wins.
            if ((slot = sd.getReportSlot(false)) != 0) {
                reportedScore[slot] = n;
                scoreTitle[slot] = sd.getReportTitle();
            }
        }
        super.print();
    }

    int getMapSize() {
        return mapSize;
    }

    int getRowSplit() {
        return rowSplit;
    }

    /**
     * A true result from pd.score() is treated as unfinished, the same test MeetSumWScores uses to
     * refuse printing.
     */
    boolean ready() {
        if (pd.score())
            return false;
        return true;
    }

    public boolean shouldStartPd() {
        // The space needed is 20 plus the division header height plus seven team-font lines.
        // willItFit is immediately called again with the negated amount, and only the first result
        // is returned.
        int needed = 20 + getPdHeaderFontHeight();
        needed += (2 * pt.getFontHeight());
        needed += 5*pt.getFontHeight();
        boolean room = willItFit(needed);
        willItFit(-needed);
        return room;
    }
    

    void sortTeams(int orderedTeam[]) {
        pd.score();
        pd.rank(orderedTeam);
    }

    public String getScoreTitle(int n) {
        return scoreTitle[n];
    }

    /**
     * n must be a slot for which isValidScore is true; otherwise reportedScore[n] is -1.
     */
    public double getScore(int n, Team t) {
        return t.getMainScore(reportedScore[n]).getValue();
    }

    public boolean isValidScore(int n) {
        return reportedScore[n] != noScore;
    }
}
