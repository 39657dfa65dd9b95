package org.talsalor.scoring.syncapp;

import java.util.BitSet;
import java.util.List;

import org.talsalor.scoring.ProbDiv;

/**
 * A simple container for a list of TeamAppraisers, plus a description
 * of the problem/division they pertain to, plus a cryptic bit vector
 * that summarizes the results.
 */
public class ApprResults implements SyncConstants
{
    /**
     * Simple constructor.
     * @param probDiv ProbDiv (problem/division) these results apply to
     * @param code Bit vector indicating results of sync operation
     * @param appraisers List of TeamAppraisers imported for this prob/div
     */
    public ApprResults(ProbDiv probDiv, BitSet code, List appraisers)
    {
        // Stores the arguments by reference. The caller's BitSet and list are shared with this
        // object, not copied.
        this.probDiv = probDiv;
        this.code = code;
        this.appraisers = appraisers;
    }
    /**
     * Leaves every field null. It can be called only from inside this class.
     */
    private ApprResults() {}

    // ------------------------------------------------------------------
    // accessors
    // ------------------------------------------------------------------

    public final List getAppraisers() {
        return appraisers;
    }
    public final void setAppraisers(List appraisers) {
        this.appraisers = appraisers;
    }
    public final BitSet getCode() {
        return code;
    }
    public final void setCode(BitSet code) {
        this.code = code;
    }
    public final ProbDiv getProbDiv() {
        return probDiv;
    }
    public final void setProbDiv(ProbDiv probDiv) {
        this.probDiv = probDiv;
    }

    // instance fields
    private ProbDiv probDiv;               // the prob/div the appraisers apply to
    /**
     * Bits are indexed by the SyncConstants indices, for example TC_APPRAISERS_FOUND.
     */
    private BitSet code;                   // the cryptic bit summary of the import execution
    private List appraisers;               // list of TeamAppraisers imported for this prob/div
}
