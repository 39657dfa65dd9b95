package org.talsalor.scoring.teamview;

import java.awt.Color;

// Specify view to link to which Attribute, if any, is to be removed
public enum ViewType {
    /**
     * Each type names the attribute whose fields are dropped from its views: TC views lose IC
     * fields and IC views lose TC fields. ALL drops nothing, which is why TeamView skips removal
     * for ALL. The colors are only for display.
     */
    ALL(null, Color.black, Color.white), TC(TeamAttribute.IC_FIELD, Color.black, Color.cyan), IC(TeamAttribute.TC_FIELD, Color.black, Color.magenta);

    private TeamAttribute attr = null;
    private Color fg; // foreground color for FrameView
    private Color bg; // background color for FrameView

    ViewType(TeamAttribute attr, Color fg, Color bg) { this.attr = attr; this.fg = fg; this.bg = bg; }
    public final TeamAttribute getAttributeToRemove() { return attr; }
    public final Color getForeground() { return fg; }
    public final Color getBackground() { return bg; }
}
