/*
 * Draws a string wrapped to a fixed width and reports where the text ended. Unlike
 * SingleReport.wrapTextNoLF, it does not split text across pages.
 */
package org.dalvibex.print;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class PrintUtils {


    /**
     * y is the top of the first line; each line adds its ascent to reach the baseline, then
     * descent and leading. The returned value is the y below the last line, and it equals y when
     * text is empty. pen is an int Point, so each float increment is truncated before it is
     * stored.
     */
    public static int wrapString(Graphics2D g2d, String text, int x, int y, int width) {
        float wrappingWidth = width;
        FontRenderContext frc = g2d.getFontRenderContext();
        AttributedString as = new AttributedString(text, g2d.getFont().getAttributes());
        AttributedCharacterIterator styledText = as.getIterator();

        Point pen = new Point(x, y);

        LineBreakMeasurer measurer = new LineBreakMeasurer(styledText, frc);

        while (measurer.getPosition() < text.length()) {
            TextLayout layout = measurer.nextLayout(wrappingWidth);

            pen.y += layout.getAscent();
            // Right-to-left lines are shifted so that their right edge meets the wrapping width.
            float dx = layout.isLeftToRight() ?
                0 : (wrappingWidth - layout.getAdvance());

            layout.draw(g2d, pen.x + dx, pen.y);
            pen.y += (layout.getDescent() + layout.getLeading());
        }

        return pen.y;
    }

    public static void main(String[] args) {
    }
}
