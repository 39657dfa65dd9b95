package org.dalvibex.util;

import java.awt.Font;
import java.util.HashMap;

/**
 * Hands out fonts, keeping each one made so that the same name, style
 * and size always give back the same Font.
 */
public class FontFactory {

    private static HashMap<String, Font> cache = new HashMap<String, Font>();

    private FontFactory() {
    }

    /**
     * @param name  font name, e.g. "SansSerif".
     * @param style Font.PLAIN, Font.BOLD, Font.ITALIC or BOLD|ITALIC.
     * @param size  point size.
     * @return the font.
     */
    public static synchronized Font getFont(String name, int style, int size) {
        String key = name + "-" + style + "-" + size;
        Font f = cache.get(key);
        if (f == null) {
            f = new Font(name, style, size);
            cache.put(key, f);
        }
        return f;
    }

    /* end FontFactory */
}
