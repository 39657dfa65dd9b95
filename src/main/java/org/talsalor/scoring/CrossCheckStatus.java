/*
 * Holds cross-check flags in a BitSet of SIZE bits, with one flag for skipped unentered scores.
 * The static test is true only when the preference is set and the tournament is incomplete.
 */
package org.talsalor.scoring;

import java.util.BitSet;

public class CrossCheckStatus
{
	private BitSet states = null;
	
	// NEVER CHANGE POSITION OF SIZE AND LAST!!!!
	private static final int UNENTERED_SCORES_SKIPPED = 0;
	private static final int LAST = 0;
	/**
	 * SIZE is LAST + 1, so a new flag needs its own index, and LAST must be moved to that index.
	 */
	private static final int SIZE = LAST + 1;

	public CrossCheckStatus()
	{
		states = new BitSet(SIZE);
	}
	
	public void setUnenteredScoresSkipped()
	{
		states.set(UNENTERED_SCORES_SKIPPED);
	}
	
	public boolean getUnenteredScoresSkipped()
	{
		return states.get(UNENTERED_SCORES_SKIPPED);
	}

	public static boolean crossCheckOnlyShowScoreDifferences()
	{
		return Prefs.getBooleanProperty(PrefName.CROSS_CHECK_ONLY_SHOW_SCORE_DIFFERENCES)
				&& ProbDiv.isTournamentIncomplete();
	}
}
