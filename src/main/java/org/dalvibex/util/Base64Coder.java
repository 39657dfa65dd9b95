package org.dalvibex.util;

import java.util.Base64;

/**
 * Base64 text in lines, as in the encrypted files of Encryptor.
 */
public class Base64Coder {
    private static final String lineSeparator = System.getProperty("line.separator");
    private static final int lineLength = 76;

    private Base64Coder() {
    }

    /**
     * Encodes bytes as Base64 lines of 76 characters.  Every line, the
     * last one too, ends with the system line separator.
     */
    public static String encodeLines(byte[] in) {
        String s = Base64.getEncoder().encodeToString(in);
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); i += lineLength) {
            buf.append(s, i, Math.min(s.length(), i + lineLength));
            buf.append(lineSeparator);
        }
        return buf.toString();
    }

    /**
     * Decodes Base64 text, skipping line breaks, spaces and tabs.
     *
     * @throws IllegalArgumentException if s is not valid Base64.
     */
    public static byte[] decodeLines(String s) {
        return Base64.getDecoder().decode(s.replaceAll("[ \t\r\n]", ""));
    }

    /* end Base64Coder */
}
