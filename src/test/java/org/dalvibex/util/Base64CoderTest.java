package org.dalvibex.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class Base64CoderTest {

    /**
     * Encryptor writes the IV lines and then the data lines; decryptFile
     * reads the first line back as the IV, and the encrypted files on the
     * server have lines of 76 characters.
     */
    @Test
    public void linesRoundTripInTheFormatOfTheEncryptedFiles() {
        String nl = System.getProperty("line.separator");
        assertEquals("AAAAAAAAAAAAAAAAAAAAAA==" + nl, Base64Coder.encodeLines(new byte[16]));

        byte[] data = new byte[61];
        String lines = Base64Coder.encodeLines(data);
        assertEquals("A".repeat(76) + nl + "AAAAAA==" + nl, lines);
        assertArrayEquals(data, Base64Coder.decodeLines(lines));
    }
}
