package org.talsalor.scoring.newprint;

import java.awt.Graphics2D;

/** Print a problem division of teams for a Team Challenge or Instant Challenge log sheet. Format is landscape.
 */
class LandTCLogSheetTeam extends CheckSheetTeam {

    /** Log Sheet Team sheet; ic selects Instant Challenge instead of Team Challenge */
    LandTCLogSheetTeam(Graphics2D g2, int w, PSheet s, boolean ic) {
        super(g2, w, s);
        cells = 6;
        titles = new String[6];
        titles[0] = "In";
        titles[1] = "Out";
        titles[2] = "In 2";
        titles[3] = "Out 2";
        titles[4] = "Notes";
        titles[5] = "Notes";
        tcMode = !ic;
        landscape = true;
        // Uses init(10), unlike the IC sheets. tcMode is true for Team Challenge and false when ic
        // is set.
        init(10);
    }

}
