package org.dalvibex.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * A font together with its metrics on the graphics being drawn on.
 * setGraphics must be called before any measuring.
 */
public class FontInfo {
    private Font font;
    private FontMetrics metrics = null;

    public FontInfo(Font f) {
        font = f;
    }

    /**
     * Takes the metrics of the font from the given graphics.
     */
    public void setGraphics(Graphics2D g) {
        metrics = g.getFontMetrics(font);
    }

    public Font getFont() {
        return font;
    }

    public FontMetrics getMetrics() {
        return metrics;
    }

    /**
     * @return the width of s drawn in this font.
     */
    public int width(String s) {
        return metrics.stringWidth(s);
    }

    /**
     * @return the height of a line of text.
     */
    public int getHeight() {
        return metrics.getHeight();
    }

    /**
     * @return the distance from the top of a line to its baseline.
     */
    public int getAscent() {
        return metrics.getAscent();
    }

    /**
     * @return the distance from the baseline to the top of the next
     *         line (descent plus leading).
     */
    public int getAdjust() {
        return metrics.getHeight() - metrics.getAscent();
    }

    /* end FontInfo */
}
