package org.talsalor.scoring.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.dalvibex.text.StringUtils;
import org.talsalor.scoring.Appraiser;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.ScoreDescription;

/**
 * This class describes a change in an appraiser's scoring items.
 */
public class MergeAppraiserChange extends MergeChange {
    /**
     * Null when the appraiser is being added; the constructor rejects oldApp and newApp both being
     * null.
     */
    private Appraiser oldApp = null;
    /**
     * Null when the appraiser is being removed.
     */
    private Appraiser newApp = null;
    /**
     * Keyed by scoring item. True means only newApp scores the item, false means only oldApp does.
     * Items scored by both or by neither are absent.
     */
    private Map<Integer,Boolean> diffs = new HashMap<Integer,Boolean>();

    /**
     * Create a MergeAppraiserChange object describing the difference between two appraisers.
     * 
     * @param pd which ProbDiv
     * @param tc true if we are describing team changes
     * @param oldApp the old appraiser, or null if the appraiser will be added
     * @param newApp the new appraiser, or null if the appraiser will be removed
     */
    public MergeAppraiserChange(ProbDiv pd, boolean tc, Appraiser oldApp, Appraiser newApp) {
        super(pd, tc);
        this.oldApp = oldApp;
        this.newApp = newApp;
        
        //
        // If both appraisers are null, we've got an error.
        //
        if (oldApp == null && newApp == null) {
            // With no appraiser on either side there is nothing to describe or diff.
            throw new RuntimeException("Invalid MergeAppraiserChange: oldApp=null, newApp=null");
        }
        String tcString = tc ? "TC" : "IC";
        if (oldApp == null) {
            setDescription(tcString + " Appraiser " + newApp.getId() + " will be added");
        } else if (newApp == null) {
            setDescription(tcString + " Appraiser " + oldApp.getId() + " will be removed");
        } else {
            // Both appraisers are present here, and the description names the new one.
            setDescription(tcString + " Appraiser " + newApp.getId() + " is scoring different items");
        }
        // Diffs are built for adds and removes too. An added appraiser gets every item mapped to
        // true, and a removed one gets every item mapped to false.
        genDiffs();
        // genLongDescription reads newApp.getId(), so it may only run when newApp is non-null.
        // Adds and removes keep the empty long description.
        if (oldApp != null && newApp != null) {
            setLongDescription(genLongDescription());
        }
    }
    
    private void genDiffs() { 
        Set<Integer> allScoring = new HashSet<Integer>();
        // A missing side counts as scoring nothing, so adds and removes diff against an empty
        // list.
        List<Integer> oldScoring = 
            oldApp == null 
            ? Collections.<Integer>emptyList()
            : oldApp.getScoringItems();
        List<Integer> newScoring = 
            newApp == null
            ? Collections.<Integer>emptyList()
            : newApp.getScoringItems();
        // The union visits each item once, even if it appears in both lists or twice in one.
        allScoring.addAll(oldScoring);
        allScoring.addAll(newScoring);

        diffs.clear();
        
        for (int item : allScoring) {
            boolean inOld = oldScoring.contains(item);
            boolean inNew = newScoring.contains(item);
            // Example: old [1,2] and new [2,3] give {1=false, 3=true}.
            if (inOld != inNew) {
                diffs.put(item, inNew);
            }
        }
    }

    /**
     * Get the differences between oldApp and newApp in the list of questions
     * they are scoring.
     * 
     * @return a map keyed by question number, true if newApp is now scoring
     * the item, or false if newApp is not
     */
    public Map<Integer,Boolean> getDiffs() {
        // Read-only view, so callers cannot alter the diffs.
        return Collections.unmodifiableMap(diffs);
    }

    private String genLongDescription() {
        List<String> list = new ArrayList<String>();
        // TreeSet orders the changed items ascending, so the lines appear in item order.
        Set<Integer> diffKeys = new TreeSet<Integer>();
        ScoreDescription[] sdesc = getProbDiv().getScoreDescription(isTC());
        String name = newApp.getId();

        // sorted copy of the changed items
        diffKeys.addAll(diffs.keySet());

        for (int item : diffKeys) {
            boolean inNew = diffs.get(item).booleanValue();
            if (inNew) {
                // The item number indexes sdesc directly, so it must lie within the score
                // descriptions for this ProbDiv and tc.
                list.add(name + " now scoring " + sdesc[item].getName());
            } else {
                list.add(name + " no longer scoring " + sdesc[item].getName());
            }
        }
        return StringUtils.join(list, "\n");
    }

    /*
     * This returns true if oldApp and newApp differ in the items
     * they are scoring.
     */
    public boolean anyChanges() {
        // This is also false for an added or removed appraiser that scores no items.
        return diffs.size() > 0;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("AppraiserChange [pd=");
        buf.append(getProbDiv().toString());
        buf.append(", tc=");
        buf.append(String.valueOf(isTC()));
        buf.append(", oldApp=");
        if (oldApp == null) {
            buf.append("(null)");
        } else {
            buf.append(oldApp.debugString());
        }
        buf.append(", newApp=");
        if (newApp == null) {
            buf.append("(null)");
        } else {
            buf.append(newApp.debugString());
        }
        buf.append(']');
        return buf.toString();
    }
    
    public int hashCode() {
        // Hash and equality both come from toString, so they stay consistent with each other.
        return toString().hashCode();
    }

    public boolean equals(Object obj) {
        // Equal when the other object's string form matches, i.e. same pd, tc and both appraisers'
        // debug strings.
        return String.valueOf(obj).equals(this.toString());
    }

    /**
     * Get the oldApp.
     * @return Returns the oldApp.
     */
    public Appraiser getOldApp() {
        return oldApp;
    }

    /**
     * Get the newApp
     * @return Returns the newApp.
     */
    public Appraiser getNewApp() {
        return newApp;
    }
}
