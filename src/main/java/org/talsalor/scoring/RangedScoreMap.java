/*
 * Maps a numeric input to a score through an ordered list of rules read from RangedScoreMap XML
 * tags. Each rule compares the input against one limit (Unary), or against two limits joined by Or
 * or And, using one of five comparisons. A rule yields its value when it matches. The static
 * lookupScore walks the array in order and returns the first match's value, and it throws an Error
 * when none match. Instances come only from a Tag: parseXML checks names and numbers, the private
 * constructor range-checks the codes, and copy fills the fields.
 */
package org.talsalor.scoring;

import org.dalvibex.miniXML.Tag;
import org.dalvibex.swing.Catcher;

/**
 * This class allows a numerical input value to be mapped to a score, using a set of parameters which make it possible to
 * describe data such as the following:
 * <p>
 * Score=100 if num_items > 0; 120 if num_items > 5; 200 if num_items <19; 220 elsif num_items <29;
 * <p>
 * In essence, zero or more of these objects are used, in a specific order, to compute each score result. The score
 * awarded is based on the FIRST match. If no match can be found, an exception is thrown. The following criteria are
 * supported:
 * <p>
 * Match1 only: match1=value Match1 or Match2: match1=value, match2=value Match1 and Match2: match1=value, match2=value
 */
public final class RangedScoreMap {
    /**
     * Codes index combineStrings: 1 Or, 2 And, 3 Unary; 0 remains only when parsing a Tag fails
     * with an Exception.
     */
    private int combineCriteria = 0;
    /**
     * Codes index matchTypeStrings, from 1 to 5; matchType2 and limit2 stay 0 for Unary rules.
     */
    private int matchType1 = 0;
    private int matchType2 = 0;

    private double limit1 = 0.0;
    private double limit2 = 0.0;
    private double value = 0.0;

    /**
     * COMBINE_MIN shares 1 with COMBINE_OR and COMBINE_MAX shares 3 with COMBINE_UNARY; the
     * constructor uses COMBINE_MAX as its upper bound.
     */
    private static final int COMBINE_ERROR = 0;
    private static final int COMBINE_MIN = 1;
    private static final int COMBINE_OR = 1;
    private static final int COMBINE_AND = 2;
    private static final int COMBINE_UNARY = 3;
    private static final int COMBINE_MAX = 3;

    private static final int MATCH_TYPE_ERROR = 0;
    private static final int MATCH_TYPE_MIN = 1;
    private static final int MATCH_TYPE_GTR = 1;
    private static final int MATCH_TYPE_GEQ = 2;
    private static final int MATCH_TYPE_EQL = 3;
    private static final int MATCH_TYPE_LEQ = 4;
    private static final int MATCH_TYPE_LSS = 5;
    private static final int MATCH_TYPE_MAX = 5;

    private static final String[] combineStrings = { "ERROR", "Or", "And", "Unary" };
    private static final String[] matchTypeStrings = { "ERROR", "Gtr", "Geq", "Eql", "Leq", "Lss" };

    // Special return value, used to indicate no match found
    private static final double NO_RESULT = -3.14159265358979;

    private static final boolean DEBUG = true;

    /**
     * The no-argument constructor always throws, so every instance is built from a Tag.
     */
    public RangedScoreMap() {
        throw new Error("Illegal use of default RangedScoreMap constructor.");
    }

    private RangedScoreMap(int cc, int mt1, int mt2, double lim1, double lim2, double v) {
        // The order of checks decides the message: the combine code first, then matchType1, then
        // matchType2 only for rules that are not Unary.
        if (cc <= COMBINE_ERROR || cc > COMBINE_MAX) {
            throw new Error("RangedScoreMap(): Illegal combineCriteria");
        } else if (mt1 <= MATCH_TYPE_ERROR || mt1 > MATCH_TYPE_MAX) {
            throw new Error("RangedScoreMap(): Illegal matchType1");
        } else if (cc != RangedScoreMap.COMBINE_UNARY && (mt2 <= MATCH_TYPE_ERROR || mt2 > MATCH_TYPE_MAX)) {
            // NOTE that for UNARY, matchType2 is not used
            throw new Error("RangedScoreMap(): Illegal matchType2");
        } else {
            combineCriteria = cc;
            matchType1 = mt1;
            matchType2 = mt2;
            limit1 = lim1;
            limit2 = lim2;
            value = v;
        }
    }

    // Not yet implemented.
    public Tag createTag() {
        throw new Error("RangedScoreMap.createTag() is not yet implemented!");
    }

    public void copy(RangedScoreMap src) {
        this.combineCriteria = src.combineCriteria;
        this.matchType1 = src.matchType1;
        this.matchType2 = src.matchType2;
        this.limit1 = src.limit1;
        this.limit2 = src.limit2;
        this.value = src.value;
    }

    /**
     * Parses into a temporary instance and copies its fields. An Exception, such as a
     * NumberFormatException from a limit, is shown in a dialog and leaves every field 0, while the
     * Errors thrown by the parsers reach the caller.
     */
    public RangedScoreMap(Tag t) {
        RangedScoreMap rsm = null;
        try {
            copy(parseXML(t));
        } catch (Exception e) {
            Catcher.getInstance().showDialog(e);
        }
    }

    private int parseCombineCriteria(String s) {
        // Tries indices 1 to 3 only, so the ERROR name at index 0 is never chosen; matching is
        // exact and case-sensitive, so "And" gives 2 but "and" throws.
        for (int i = 1; i <= 3; i++) {
            if (combineStrings[i].equals(s)) {
                return i;
            }
        }
        throw new Error("RangedScoreMap: Invalid combine criteria \"" + s + "\"");
    }

    private int parseMatchType(String s) {
        // Uses the same scheme for match types: "Geq" gives 2 and "Lss" gives 5.
        for (int i = 1; i <= MATCH_TYPE_MAX; i++) {
            if (matchTypeStrings[i].equals(s)) {
                return i;
            }
        }
        throw new Error("RangedScoreMap: Invalid match type \"" + s + "\"");
    }

    private RangedScoreMap parseXML(Tag t) throws Exception {
        int cc = 0;
        int mt1 = 0;
        int mt2 = 0;

        double lim1 = 0.0;
        double lim2 = 0.0;
        double v = 0.0;

        if (!t.getTag().equals("RangedScoreMap")) {
            throw new Error("Corrupt score description file.\nexpected XML tag \"RangedScoreMap\",\nreceived \""
                    + (t.getTag()) + "\"");
        }

        cc = parseCombineCriteria(t.getMandatoryAttribute("CombineCriteria"));
        mt1 = parseMatchType(t.getMandatoryAttribute("MatchType1"));
        lim1 = Double.valueOf(t.getMandatoryAttribute("Limit1"));

        // Unary rules ignore MatchType2 and Limit2; Or and And rules require both attributes.
        if (cc != COMBINE_UNARY) {
            mt2 = parseMatchType((t.getMandatoryAttribute("MatchType2")));
            lim2 = Double.valueOf((t.getMandatoryAttribute("Limit2")));
        }

        v = Double.valueOf((t.getMandatoryAttribute("Value")));

        return new RangedScoreMap(cc, mt1, mt2, lim1, lim2, v);
    }

    /**
     * Uses exact double comparisons, so for Eql an input of 5.0 matches a limit of 5 but 4.9999
     * does not.
     */
    private static boolean test(double v, int type, double lim) {
        switch (type) {
        case MATCH_TYPE_GTR:
            return (v > lim);
        case MATCH_TYPE_GEQ:
            return (v >= lim);
        case MATCH_TYPE_EQL:
            return (v == lim);
        case MATCH_TYPE_LEQ:
            return (v <= lim);
        case MATCH_TYPE_LSS:
            return (v < lim);
        default:
            throw new Error("Bad match type: " + type + "(value=" + v + "; lim=" + lim + ")");
        }
    }

    /**
     * Example: an And rule with Geq 5, Lss 10 and value 120 returns 120 for 7, but NO_RESULT for
     * 10 because the second test fails.
     */
    private double lookupScore(double in) {
        boolean match1 = test(in, matchType1, limit1);
        boolean match2;

        // Unary returns before matchType2 is read, because that field holds 0 and test would throw
        // on it.
        if (combineCriteria == COMBINE_UNARY) {
            return (match1 ? value : NO_RESULT);
        }

        match2 = test(in, matchType2, limit2);
        boolean match = false;

        switch (combineCriteria) {
        case COMBINE_OR:
            match = (match1 || match2);
            break;
        case COMBINE_AND:
            match = match1 && match2;
            break;
        default:
            throw new Error("Bad combineCriteria!");
        }

        return (match ? value : NO_RESULT);
    }

    /**
     * The first match wins, so narrower rules must come first: with rules [Gtr 5 gives 120, Gtr 0
     * gives 100], input 7 gives 120 and input 3 gives 100, while swapping the rules makes 7 give
     * 100.
     */
    public static double lookupScore(RangedScoreMap[] rsm, double in) {
        double out = NO_RESULT;

        if (DEBUG) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < rsm.length; i++) {
                buf.append(rsm[i].toString());
                buf.append("\n");
            }
        }

        for (int i = 0; i < rsm.length; i++) {
            out = rsm[i].lookupScore(in);
            if (out != NO_RESULT) {
                return out;
            }
        }

        // Reached when the array is empty or no rule matches; callers get an Error, not a default
        // score.
        throw new Error("Unmapped input: " + in);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("CombineCriteria=");
        sb.append(combineCriteria);
        sb.append(", MatchType1=");
        sb.append(matchType1);
        sb.append(", Limit1=");
        sb.append(limit1);
        sb.append(", MatchType2=");
        sb.append(matchType2);
        sb.append(", Limit2=");
        sb.append(limit2);
        sb.append(", Value=");
        sb.append(value);
        return sb.toString();
    }
}
