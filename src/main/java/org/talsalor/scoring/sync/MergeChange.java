package org.talsalor.scoring.sync;

import org.talsalor.scoring.ProbDiv;

/**
 * A generic change that could be merged
 */
public class MergeChange {
    private ProbDiv pd = null;
    /**
     * Always overwritten by the constructor.
     */
    private boolean tc = true;
    /**
     * Stays PROMPT until setAllow is called.
     */
    private Allow allow = Allow.PROMPT;
    /**
     * Empty rather than null, so callers can use it without a null check unless a subclass sets
     * null.
     */
    private String longDescription = "";
    private String description = "";
    
    /**
     * Base class for all MergeChange classes.
     *
     */
    public MergeChange(ProbDiv pd, boolean tc) {
        this.pd = pd;
        this.tc = tc;
    }

    /**
     * getter for pd.
     * 
     * @return pd.
     */
    public ProbDiv getProbDiv() {
        return pd;
    }

    /**
     * getter for tc.
     * 
     * @return true for a team change, false for an interview change.
     */
    public boolean isTC() {
        return tc;
    }
    
    /**
     * String representation of the change.
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Subclasses override this. MergeAppraiserChange builds equals and hashCode from it.
        return "generic Merge change";
    }

    /**
     * Short note describing change.
     * 
     * @return the description
     */
    public String describe() {
        return description;
    }

    /**
     * Set the short description.
     * 
     * @param desc - the description to set
     */
    protected void setDescription(String desc) {
        this.description = desc;
    }

    /**
     * Get potentially long description of change.
     * 
     * @return the longDescription
     */
    public String getLongDescription() {
        return longDescription;
    }

    /**
     * Set the longDescription.
     * 
     * @param longDescription the longDescription to set
     */
    protected void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * Getter for automatic allow/deny pref for change - defaults to Allow.PROMPT.
     * 
     * @return pref
     */
    public Allow getAllow() {
        return allow;
    }

    /**
     * Set the auto-allow preference.
     * 
     * @param allow the pref to set
     */
    public void setAllow(Allow allow) {
        this.allow = allow;
    }

}
