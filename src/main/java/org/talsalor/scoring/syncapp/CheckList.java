/*
 * Builds a grid with one row for each problem/division whose sync code is worth showing, and keeps
 * each row's code and Selector so the user's import choices can be read back. The constructor adds
 * the header, addLine adds rows, and getCode copies checkbox states into the stored code. The grid
 * has three columns when one challenge type is scored and four when both are. Every row-adding
 * method adds exactly that many cells, so the columns stay aligned.
 */
package org.talsalor.scoring.syncapp;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.dalvibex.swing.FlexGridLayout;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.ProbDiv;

/**
 * This panel shows the status of appraisers and scores about to be
 * imported.  Each problem/division gets one row, holding a selector
 * whose checkboxes let the user choose whether to import the
 * appraisers, followed by check marks for the found, existing and
 * already-scored states.
 */
public class CheckList extends JPanel implements SyncConstants {
    
    /**
     * These header labels are static, so every CheckList shares one set. The static block pads
     * each of them with headerBorder.
     */
    public static JLabel foundLabel1 = new JLabel("Found", JLabel.CENTER);
    public static JLabel foundLabel2 = new JLabel("Apparaisers?", JLabel.CENTER);
    public static JLabel existingLabel1 = new JLabel("Appraisers", JLabel.CENTER);
    public static JLabel existingLabel2 = new JLabel("Already Entered?", JLabel.CENTER);
    public static JLabel scoresLabel1 = new JLabel("Scores", JLabel.CENTER);
    public static JLabel scoresLabel2 = new JLabel("Already Entered?", JLabel.CENTER);
    static {
        foundLabel1.setBorder(headerBorder);
        foundLabel2.setBorder(headerBorder);
        existingLabel1.setBorder(headerBorder);
        existingLabel2.setBorder(headerBorder);
        scoresLabel1.setBorder(headerBorder);
        scoresLabel2.setBorder(headerBorder);
    }
    
    /**
     * Constructor.
     */
    public CheckList() {
        // The column count is 3 when a single challenge type is scored, because the Found column
        // is left out, and 4 when both are.
        super(new FlexGridLayout(0, ((ScoringModes.isScoringSingle()) ? 3 : 4),
                checkListMargin, checkListMargin));
        addHeader();
    }
    
    /**
     * Decides whether a prob/div gets a row. With both types scored, any of TC found, IC found or
     * IC challenges differing qualifies. In single TC mode only TC found counts, and in single IC
     * mode IC found or differing counts. For example, a code with only IC_APPRAISERS_FOUND set
     * gives false in single TC mode.
     */
    public boolean isInterestingCode(BitSet code) {
        if (!ScoringModes.isScoringSingle()) {
            if (!code.get(TC_APPRAISERS_FOUND) && !code.get(IC_APPRAISERS_FOUND) && !code.get(IC_CHALLENGES_DIFFER)) {
                return false;
            }
        }
        else {
            if (ScoringModes.isScoringTC()) {
                if (!code.get(TC_APPRAISERS_FOUND))
                    return false;
            }
            else if (ScoringModes.isScoringIC()) {
                if (!code.get(IC_APPRAISERS_FOUND) && !code.get(IC_CHALLENGES_DIFFER))
                    return false;
            }
        }
        return true;
    }
    
    /**
     * Writes the default selection bits into the caller's BitSet before filtering, so the code
     * changes even when no row is added. TC is preselected only if it was found and neither TC
     * appraisers nor TC scores exist yet; for example, found=true, exists=false, scores=true gives
     * false.
     */
    public void addLine(ProbDiv pd, BitSet code) {
        // default is to import apprs only for prob/divs where they
        // have been found, and they haven't been entered already
        code.set(TC_APPRAISERS_SELECTED, code.get(TC_APPRAISERS_FOUND) &&
                !code.get(TC_APPRAISERS_ALREADY_EXIST) && !code.get(TC_SCORES_ENTERED));
        // IC is also preselected when the challenges differ but no appraisers were found; for
        // example, found=false, differ=true, exists=false, scores=false gives true.
        code.set(IC_APPRAISERS_SELECTED,
                (code.get(IC_APPRAISERS_FOUND) || code.get(IC_CHALLENGES_DIFFER)) &&
                !code.get(IC_APPRAISERS_ALREADY_EXIST)  && !code.get(IC_SCORES_ENTERED));
        // Codes that are not interesting get neither a row nor a map entry, so iterator and
        // getCode never see them.
        if (!isInterestingCode(code)) { return; }
        
        Selector sel = new Selector(pd.getShortName(), code);
        add(sel);
        codeMap.put(pd, code);
        selMap.put(pd, sel);
        
        if (!ScoringModes.isScoringSingle()) {
            add(new IcTcCheckMark(code.get(TC_APPRAISERS_FOUND), code.get(IC_APPRAISERS_FOUND)));
        }
        
        add(new IcTcCheckMark(code.get(TC_APPRAISERS_ALREADY_EXIST),
                code.get(IC_APPRAISERS_ALREADY_EXIST)));
        add(new IcTcCheckMark(code.get(TC_SCORES_ENTERED), code.get(IC_SCORES_ENTERED)));
    }
    
    /**
     * Adds one separator per column, three or four, so the next row starts in the first column.
     */
    public void addSeparator() {
        add(new JSeparator(SwingConstants.HORIZONTAL));
        if (!ScoringModes.isScoringSingle()) {
            add(new JSeparator(SwingConstants.HORIZONTAL));
        }
        add(new JSeparator(SwingConstants.HORIZONTAL));
        add(new JSeparator(SwingConstants.HORIZONTAL));
    }
    
    /**
     * Removes every component first, so calling this again also drops rows added earlier, while
     * selMap and codeMap keep their entries.
     */
    public void addHeader() {
        removeAll();
        add(new JLabel(" ", JLabel.CENTER));
        if (!ScoringModes.isScoringSingle()) {
            add(foundLabel1);
        }
        add(existingLabel1);
        add(scoresLabel1);
        add(new JLabel("Import?", JLabel.CENTER));
        if (!ScoringModes.isScoringSingle()) {
            add(foundLabel2);
        }
        add(existingLabel2);
        add(scoresLabel2);
    }
    
    /**
     * Walks the ProbDivs that got rows. The keys come from a HashMap, so the order need not match
     * the order in which lines were added.
     */
    public Iterator iterator() {
        return codeMap.keySet().iterator();
    }
    
    public Selector getSelector(ProbDiv pd) {
        return (Selector) selMap.get(pd);
    }
    
    /**
     * Returns the stored BitSet itself, with its two selected bits overwritten from the Selector.
     * A ProbDiv without a row gives a warning and a fresh empty BitSet.
     */
    public BitSet getCode(ProbDiv pd) {
        Selector sel = getSelector(pd);
        BitSet code = (BitSet) codeMap.get(pd);
        
        if (sel == null) {
            Utils.showWarningMessage("Logic error:  No selector set for " + pd.getShortName());
            return new BitSet();
        }
        
        if (code == null) {
            Utils.showWarningMessage("Logic error:  No code set for " + pd.getShortName());
            return new BitSet();
        }
        
        // isSelected returns false for a checkbox that is not built in the current mode, so in
        // single mode the other type's selected bit is cleared here.
        code.set(TC_APPRAISERS_SELECTED, sel.isSelected(true));
        code.set(IC_APPRAISERS_SELECTED, sel.isSelected(false));
        return code;
    }
    
    private static String describeCode(BitSet code) {
        StringBuffer buf = new StringBuffer();
        
        buf.append("tc: ");
        if (code.get(TC_APPRAISERS_FOUND)) { buf.append("app_found "); }
        if (code.get(TC_SCORES_ENTERED)) { buf.append("scores_entered "); }
        if (code.get(TC_APPRAISERS_ALREADY_EXIST)) { buf.append("app_exists "); }
        if (code.get(TC_APPRAISERS_SELECTED)) { buf.append("app_selected "); }
        buf.append("ic:");
        if (code.get(IC_APPRAISERS_FOUND)) { buf.append(" app_found"); }
        if (code.get(IC_SCORES_ENTERED)) { buf.append(" scores_entered"); }
        if (code.get(IC_APPRAISERS_ALREADY_EXIST)) { buf.append(" app_exists"); }
        if (code.get(IC_APPRAISERS_SELECTED)) { buf.append(" app_selected"); }
        
        return buf.toString();
    }
    
    private Map selMap = new HashMap();
    private Map codeMap = new HashMap();
}
