package org.talsalor.scoring.syncapp;

/**
 * A simple container to hold the indication(s) of whether we're
 * scoring a Team Challenge, an Instant Challenge, or both.
 */
public class ScoringModes 
{
    public static final boolean isScoringTC() { return scoringTC; }
    public static final boolean isScoringIC() { return scoringIC; }
    /**
     * True when exactly one mode is on. With both off this is false, so callers lay out as if both
     * were on.
     */
    public static final boolean isScoringSingle() { return (scoringTC ^ scoringIC); }
    /**
     * Panels read these flags only in their constructors. Changing them later does not alter
     * panels that already exist.
     */
    public static void setScoringModes(boolean tc, boolean ic) {
        scoringIC = ic;
        scoringTC = tc;
    }
    /**
     * The default is team challenge only.
     */
    private static boolean scoringTC = true;
    private static boolean scoringIC = false;
}
