package org.talsalor.scoring.newprint;

import java.awt.Graphics2D;

/** Print a problem division of teams for Instant Challenge check-in.<p>
 * Format is portrait.
 */
class ICCheckSheetTeam extends CheckSheetTeam {

	/** Instant Challenge Team sheet */
    ICCheckSheetTeam(Graphics2D g2, int w, PSheet sheet) {
    	super(g2, w, sheet);
        cells = 3;
    	rows = 2;
    	rowsLabel = new String[rows];
        rowsLabel[0] = "in";
        rowsLabel[1] = "check";
        titles = new String[3];
        titles[0] = "IC Sco";
        titles[1] = "Deduct";
        titles[2] = "Initial";
        tcMode = false;
        // Called last, because init() must see cells, rows, rowsLabel and titles already set. Keep
        // these assignments above it.
        init();
    }

}
