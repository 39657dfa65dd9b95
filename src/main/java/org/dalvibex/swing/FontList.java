package org.dalvibex.swing;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

/**
 * The fonts installed on this system, and the text form in which a font
 * is kept in the preferences: "Name-STYLE-size", e.g. "SansSerif-BOLD-12",
 * as read by Font.decode.
 */
public class FontList {

    private FontList() {
    }

    /**
     * @return the names of the installed font families (the logical ones,
     *         such as "SansSerif" and "Monospaced", included), sorted.
     */
    public static String[] getFonts() {
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        Arrays.sort(fonts);
        return fonts;
    }

    /**
     * @param s a font as written by fontToString.
     */
    public static Font stringToFont(String s) {
        return Font.decode(s);
    }

    public static String fontToString(Font f) {
        String style;
        if (f.isBold()) {
            style = f.isItalic() ? "BOLDITALIC" : "BOLD";
        } else {
            style = f.isItalic() ? "ITALIC" : "PLAIN";
        }
        return f.getName() + "-" + style + "-" + f.getSize();
    }
}
