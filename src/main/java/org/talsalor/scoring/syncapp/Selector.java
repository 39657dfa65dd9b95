/*
 * Builds the Import? cell of a CheckList row, with one checkbox per scored challenge type, each
 * preset from the matching selected bit of the code; isSelected reads them back. In single mode
 * the lone checkbox is labelled with the prob/div name. With both types, the boxes read TC and IC
 * and the name follows as a separate label.
 */
package org.talsalor.scoring.syncapp;

import java.util.BitSet;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.dalvibex.swing.BoxPanel;

public class Selector extends BoxPanel implements SyncConstants
{
    // ------------------------------------------------------------------
    // public methods
    // ------------------------------------------------------------------
    public Selector(String pdName, BitSet code) {
    	super(BoxPanel.HORIZONTAL);
        if (ScoringModes.isScoringTC()) {
            tcBox = new JCheckBox(ScoringModes.isScoringSingle() ? pdName : "TC");
            tcBox.setSelected(code.get(TC_APPRAISERS_SELECTED));
            add(tcBox);
            if (ScoringModes.isScoringIC()) {
                // A strut separates the TC and IC boxes only when both are built.
                add(Box.createHorizontalStrut(checkBoxMargin));
            }
        }
        if (ScoringModes.isScoringIC()) {
            icBox = new JCheckBox(ScoringModes.isScoringSingle() ? pdName : "IC");
            icBox.setSelected(code.get(IC_APPRAISERS_SELECTED));
            add(icBox);
        }
        if (!ScoringModes.isScoringSingle()) {
        	add(Box.createHorizontalStrut(checkBoxMargin));
        	add(new JLabel(pdName, JLabel.LEFT));
        }
        // Trailing glue takes up the spare width, so the boxes and the name stay at the left.
        add(Box.createHorizontalGlue());
        setBorder(detailBorder);
    }
    
    public boolean isSelected(boolean isTC) {
        JCheckBox ckbox = (isTC) ? tcBox : icBox;
        // A box is null when its type was not being scored at construction, and it then counts as
        // unselected; for example, isSelected(false) is false in single TC mode.
        if (ckbox == null) {
            return false;
        }
        return ckbox.isSelected();   
    }
    
    // ------------------------------------------------------------------
    // instance fields 
    // ------------------------------------------------------------------
    private JCheckBox tcBox;
    private JCheckBox icBox;

	// ------------------------------------------------------------------
    // Static configuration stuff
    // ------------------------------------------------------------------
    private static JLabel foundLabel1 = new JLabel("  Appraisers  ", JLabel.CENTER);
    private static JLabel foundLabel2 = new JLabel("  Found?  ", JLabel.CENTER);
    private static JLabel existingLabel1 = new JLabel("  Appraisers  ", JLabel.CENTER);
    private static JLabel existingLabel2 = new JLabel("  Already Exist?  ", JLabel.CENTER);
    private static JLabel scoresLabel1 = new JLabel("  Scores  ", JLabel.CENTER);
    private static JLabel scoresLabel2 = new JLabel("  Already Entered?  ", JLabel.CENTER);
}
