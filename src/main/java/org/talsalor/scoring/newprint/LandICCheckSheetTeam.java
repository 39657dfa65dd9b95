package org.talsalor.scoring.newprint;

import java.awt.Graphics2D;

/** Print a problem division of teams for Instant Challenge check-in. Format is landscape.
 */
class LandICCheckSheetTeam extends CheckSheetTeam {

    /** Instant Challenge Team sheet */
    LandICCheckSheetTeam(Graphics2D g2, int w, PSheet s) {
        super(g2, w, s);
        cells = 6;
        titles = new String[6];
        titles[0] = "In Sco";
        titles[1] = "In Ded";
        titles[2] = "In Init";
        titles[3] = "Ck Sco";
        titles[4] = "Ck Ded";
        titles[5] = "Ck Init";
        tcMode = false;
        landscape = true;
        // Six titles, three "In" and three "Ck". landscape and tcMode must be set before init()
        // reads them.
        init();
    }

}
