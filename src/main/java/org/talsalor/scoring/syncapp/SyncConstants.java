package org.talsalor.scoring.syncapp;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Shared values for score sync.  The index constants are indices into
 * a {@link java.util.BitSet} that summarizes, for every
 * problem/division, the following conditions:
 * <ul>
 * <li>Whether a file of team challenge appraisers was found for the
 * particular problem/division
 * <li>Same thing for an instant challenge file
 * <li>Whether any scores seem already to have been entered from a
 * file of team challenge scores
 * <li>Whether any scores seem already to have been entered from a
 * file of instant challenge scores
 * <li>Whether any appraisers already seem to have been entered for
 * team challenges for the problem/division
 * <li>Whether any appraisers already seem to have been entered for
 * instant challenges for the problem/division
 * <li>Whether the team challenge appraisers are selected for
 * importing, on a per problem/division basis
 * <li>Whether the instant challenge appraisers are selected for
 * importing, on a per problem/division basis
 * <li>Whether the instant challenges indicated in the scores file
 * differ from those indicated in the appraisers file
 * </ul>
 * These values can be used to index into the BitSet to see whether
 * any of these conditions were true.
 */  
public interface SyncConstants {
    // Indices into the BitSet for all the boolean config values
    public static final int TC_APPRAISERS_FOUND = 0;
    /**
     * Each index chains from the one before, giving 0 through 8. Inserting a constant shifts every
     * index after it.
     */
    public static final int IC_APPRAISERS_FOUND = TC_APPRAISERS_FOUND + 1;
    public static final int TC_SCORES_ENTERED = IC_APPRAISERS_FOUND + 1;
    public static final int IC_SCORES_ENTERED = TC_SCORES_ENTERED + 1;
    public static final int TC_APPRAISERS_ALREADY_EXIST = IC_SCORES_ENTERED + 1;
    public static final int IC_APPRAISERS_ALREADY_EXIST = TC_APPRAISERS_ALREADY_EXIST + 1;
    public static final int TC_APPRAISERS_SELECTED = IC_APPRAISERS_ALREADY_EXIST + 1;
    public static final int IC_APPRAISERS_SELECTED = TC_APPRAISERS_SELECTED + 1;
    public static final int IC_CHALLENGES_DIFFER = IC_APPRAISERS_SELECTED + 1;
    public static final int BITSET_MAX = 16;
    
    // layout config
    public static final int checkBoxMargin = 10;
    /**
     * Used as both the horizontal and vertical gap of the CheckList grid.
     */
    public static final int checkListMargin = 0;
    
    // borders
    public static final Border detailBorder = BorderFactory.createEmptyBorder(1,9,1,9);
    public static final Border headerBorder = BorderFactory.createEmptyBorder(0,8,0,8);
}
