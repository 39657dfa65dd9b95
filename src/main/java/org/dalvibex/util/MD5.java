package org.dalvibex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5 checksums of files, as listed in the component manifests.
 */
public class MD5 {

    private MD5() {
    }

    /**
     * @param f         the file to sum.
     * @param upperCase true for upper-case hex digits, false for lower case.
     * @return the MD5 checksum of the file's bytes as 32 hex digits, or
     *         "" if the file cannot be read.
     */
    public static String checksum(File f, boolean upperCase) {
        try {
            return checksum(new FileInputStream(f), upperCase);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads the stream to its end and closes it.
     *
     * @param in        the bytes to sum.
     * @param upperCase true for upper-case hex digits, false for lower case.
     * @return the MD5 checksum of the bytes as 32 hex digits, or "" if
     *         the stream cannot be read.
     */
    public static String checksum(InputStream in, boolean upperCase) {
        try (InputStream is = in) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            String hex = HexFormat.of().formatHex(md.digest());
            return upperCase ? hex.toUpperCase() : hex;
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /* end MD5 */
}
