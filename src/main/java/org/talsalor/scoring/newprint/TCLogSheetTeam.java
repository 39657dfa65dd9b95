/*
 * Configures the check-sheet row printer with one unlabeled row of three cells titled In, Out and
 * In2.
 */
package org.talsalor.scoring.newprint;

import java.awt.Graphics2D;

class TCLogSheetTeam extends CheckSheetTeam {

	TCLogSheetTeam(Graphics2D g, int r, PSheet s, boolean ic) {
		
		super(g, r, s);
		
		cells = 3;
		rows = 1;
		rowsLabel = new String[rows];
		rowsLabel[0] = "";
		titles = new String[3];
		titles[0] = "In";
		titles[1] = "Out";
		titles[2] = "In2";
		tcMode = !ic;
		init(10);
		setMergeTown(); // town gets no separate field here
	}


}
