/*
 * Converts between java.awt.Color and text, either one of thirteen names or a '#' hex value. A
 * static block fills two maps from the parallel names and colors arrays, so format and parse share
 * one name table.
 */
package org.dalvibex.util;

import java.awt.Color;
import java.util.HashMap;

/**
 * Color parsing/formatting class.
 */
public class ColorParser {
    private static String names[] = {"black", "blue", "cyan", "gray",
      "green", "magenta", "orange", "pink",
      "red", "white", "yellow",
      "darkgray", "lightgray"};
    private static Color colors[] = {Color.black, Color.blue,
      Color.cyan, Color.gray, Color.green, Color.magenta, Color.orange,
      Color.pink, Color.red, Color.white, Color.yellow,
      Color.darkGray, Color.lightGray
    };
    private static HashMap nameMap = new HashMap();
    private static HashMap colorMap = new HashMap();

    static {
        for (int i = 0; i < names.length; i++) {
            nameMap.put(names[i], colors[i]);
            colorMap.put(colors[i], names[i]);
        }
    }

    /* Format color as string. */
    public final static String format(Color c) {
        String s = (String) colorMap.get(c);
        if (s != null) return s;
        // Unnamed colors become hex of getRGB masked with 0x1ffffff; opaque Color(1,2,3) gives
        // 0xff010203, masked to 0x1010203, written "#1010203".
        return "#" + String.valueOf(Integer.toHexString(c.getRGB() &
          0x1ffffff));
    }

    /* Parse color from string. */
    public final static Color parse(String s) throws ColorParseException {
        // A leading '#' means hex; new Color(int) keeps only the low 24 bits, so the result is
        // opaque.
        if (s.charAt(0) == '#') {
            return new Color(Integer.valueOf(s.substring(1), 16).intValue());
        }
        Color c = (Color) nameMap.get(s.toLowerCase());
        if (c == null) {
            throw new ColorParseException("Unknown color name: " + s);
        }
        return c;
    }

    /* end ColorParser */
}
