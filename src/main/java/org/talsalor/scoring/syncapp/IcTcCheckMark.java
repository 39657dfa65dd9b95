/*
 * Builds a MultipleCheckMark for the given TC and IC flags. It shows one mark for the scored type
 * in single mode, and otherwise two, labelled TC and then IC.
 */
package org.talsalor.scoring.syncapp;

import org.dalvibex.swing.MultipleCheckMark;

public class IcTcCheckMark extends MultipleCheckMark implements SyncConstants
{
    public IcTcCheckMark(boolean tc, boolean ic) {
        int count = (ScoringModes.isScoringSingle()) ? 1 : 2;
        String[] legends = new String[count];
        boolean[] values = new boolean[count];
        if (ScoringModes.isScoringSingle()) {
            // When only IC is scored, the IC legend and flag are used and tc is ignored.
            legends[0] = (ScoringModes.isScoringTC()) ? "TC" : "IC";
            values[0] = (ScoringModes.isScoringTC()) ? tc : ic;
        }
        else {
            legends[0] = "TC";
            legends[1] = "IC";
            values[0] = tc;
            values[1] = ic;
        }
        resetAll(legends, values);
        invalidate();
        validate();
        setBorder(detailBorder);
    }
}
