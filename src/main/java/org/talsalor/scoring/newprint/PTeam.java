package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.dalvibex.util.FontFactory;
import org.talsalor.scoring.Team;

// "Abstract" parent class for routines that print a team.
abstract class PTeam {
    Graphics2D g2;
    Font f;
    FontMetrics fm;
    int fontAscent;
    int fontDescentLeading;
    int fontHeight;
    int right;

    PTeam(Graphics2D g, int r) {
	g2 = g;
	right = r;
    }

    /**
     * Must be called before print; fontHeight is max ascent plus max descent plus leading.
     */
    void setUpFont (int style, int size) {
	f = FontFactory.getFont("SansSerif", style, size);
	fm = g2.getFontMetrics(f);
	fontAscent  = fm.getMaxAscent();
	fontDescentLeading = fm.getMaxDescent() + fm.getLeading();
	fontHeight = fontAscent + fontDescentLeading;
    }

    public int getFontHeight() {
	return fontHeight;
    }

    // Returns true if it fits (used by PSheet to start a new page)
    public boolean print(Team t, int startPos, boolean printingHighestIc) {
	if (printingHighestIc)
	    throw new Error("Printing Highest IC not supported in this form.");
	return print(t, startPos);
    }

    // Returns true if it fits (used by PSheet to start a new page)
    public abstract boolean print(Team t, int startPos);
}
