package org.talsalor.scoring.newprint;

import java.awt.BasicStroke;

import org.dalvibex.print.TextStyle;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.Time;

public class ScoreSheet extends PSheet {
	
	int numScores;
	int numReportedScores;
	int mapSize;
	int rowSplit;
	int scoreEntryMode;
	Problem p;
	ScoreDescription[] sdesc;
	
	private int[] reportedScore = null;
	private int[] scoreFracDigits = null;
	private String[] scoreTitle = null;
	
	private boolean firstRow = false;
	private boolean secondRow = false;
	
	private boolean isHa = false;
	
	private static final int noScore = -1;
	
	public ScoreSheet (ProbDiv pd, boolean isHa) {
		super(pd, true);
		headerTitleSize=28;
		footerLines = new String[1];
		footerLines[0] = "Final Scores Report";
		footerLineStyle = new TextStyle();
		footerLineStyle.setAttribute("boundingBoxStroke", new BasicStroke());
		setPd(pd);
		// Head Appraiser mode only applies when the problem has slots reported for it
		this.isHa = pd.getProblem().getHighestReportedSlot(isHa) > 0 && isHa;
	}
	
	public boolean anyToPrint() {
		Team[] teams = pd.getAllTeams();
		for (int i = 0; i < teams.length; i++) {
			if (okToPrintTeam(teams[i])) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setPd (ProbDiv pd) {
		int n, slot;
		this.pd = pd;

		if (isHa) {
			title = new String[2];
			title[1] = "Head Appraiser Copy!";
		} else {
			title = new String[1];
		}
		title[0] = pd.getName();

		// get the layout map of columns
		p = pd.getProblem();
		numScores = p.getScoreItemCount();
		numReportedScores = p.getReportedCount(isHa);   //may be FEWER than numScores

		// look for the highest reported slot, because there can be gaps

		mapSize = p.getHighestReportedSlot(isHa)+1; // don't forget map is 1-based, 0 not used
		
		// split columns into two rows
		rowSplit = (mapSize - 1) / 2;

		// Arrays are indexed by report slot, not by score item. Example: highest slot 7 gives
		// mapSize 8 and rowSplit 3, so slots 1-3 form the first row and 4-7 the second, which can
		// hold one more.
		reportedScore = new int[mapSize];
		scoreFracDigits = new int[mapSize];
		scoreTitle = new String[mapSize];

		sdesc = p.getAllScoreItems();
		scoreEntryMode = pd.getScoreEntryMode();
		
		// slots without a reported score keep reportedScore[n] = noScore
		// and a null title
		
		if (Master.isHighIC() || Master.isGlobals()) {
			highIcTeams = pd.findAndMarkHighestIcTeam();
		}
		// -1 marks an empty slot, because 0 is a valid score item index.
		for (n = 0; n < mapSize; n++) {
			reportedScore[n] = noScore;
			scoreTitle[n] = null;
		}
		for (n = 0; n < numScores; n++) {
			// If two items name the same slot, the later item wins.
			if ((slot = sdesc[n].getReportSlot(isHa)) != 0) {  //0 means not on report
				reportedScore[slot] = n;  	//saving the original score item index, not whether
										//reported in line1  or line2 of the printout
				scoreTitle[slot] = sdesc[n].getReportTitle();
				scoreFracDigits[slot] = sdesc[n].getFractionalDigits();
			}
		}
	
		for (n = 1; n <= rowSplit; n++) {
			if (reportedScore[n] != noScore) {
				firstRow = true;		//something to report on 1st row 
				break;}
		}
		for (n = rowSplit + 1; n < mapSize; n++) {
			if (reportedScore[n] != noScore) {
				secondRow = true;		//something to report on 2nd row 
				break;}
		} 
	}

	public boolean getFirstRow() {
		return firstRow;	
	}

	public boolean getSecondRow() {
		return secondRow;	
	}


	public int getMapSize() {
		return mapSize;
	}
	
	public int getRowSplit() {
		return rowSplit;
	}
	
	@Override
	public void doPrint() {
		pt = new ScoreSheetTeam(g2, pageWidth, this);
		super.doPrint();
		pd.setPrinted(Time.now());
	}


	@Override
	boolean ready() {
		// A true result from pd.score() is taken to mean the division is not finished, and
		// printing is refused.
		if (pd.score()) {
			Utils.showWarningMessage(pd.getName()+ " is not yet finished. Can't print.");
			return false;
		}
		return true;
	}
	
	@Override
	void sortTeams(int[] orderedTeam) {
		// Scores are recomputed before ranking so that rank uses current values.
		pd.score();
		pd.rank(orderedTeam, isHa);
	}

	public boolean isValidScore(int n) {
		return reportedScore[n] != noScore;	
	}
	
	/**
	 * n is a report slot. Call this only where isValidScore(n) holds, or the -1 marker becomes the
	 * item index.
	 */
	public double getScore(int n,Team t) {
		int m = reportedScore[n];
		return t.getMainScore(m).getValue(sdesc[m], scoreEntryMode, true);	
	}

	public int getFracDigits(int n) {
		return scoreFracDigits[n];	
	}
	
	/**
	 * Extra width in digit widths per slot: a value above 1000 adds 1 and a value above 10000 adds
	 * 2. For example, 1500.00 gets one extra.
	 */
	public int[] getExtraScoreWidth() {
		int esw[] = new int[mapSize];
		for (int n = 0; n < mapSize; n++) {
			esw[n] = 0;
		}
		for (Team t: pd.getAllTeams()) {
			for (int n = 0; n < mapSize; n++) {
				if (reportedScore[n] != noScore) {
					double s = t.getMainScoreValue(reportedScore[n]);
					if (s > 10000) {
						esw[n] = Math.max(esw[n], 2);
					} else if (s > 1000){
						esw[n] = Math.max(esw[n], 1);
					}
				} 
			}
		}
		return esw;
	}

	/**
	 * Gap slots give an empty title, which measures and draws as zero width.
	 */
	public String getScoreTitle(int n) {
		if (scoreTitle[n] == null) {
			return "";
		} else {
			return scoreTitle[n];
		}
	}
	
	@Override
	boolean okToPrintTeam(Team t) { // override
		
		// With the preference on, only teams ranked within the first N are printed. anyToPrint
		// uses the same rule.
		if (Prefs.getBooleanProperty(PrefName.ONLY_PRINT_N)) {
			return (t.getRank() <= Prefs.getIntegerProperty(PrefName.NUM_SCORES_TO_PRINT));
		} else {
			return true;
		}
	}
	
}
