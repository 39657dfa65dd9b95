package org.dalvibex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MD5Test {

    @Test
    public void checksumIsLowerCaseHexOfTheBytes(@TempDir File dir) throws Exception {
        byte[] bytes = "abc".getBytes("US-ASCII");
        File f = new File(dir, "Components.xml");
        Files.write(f.toPath(), bytes);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.checksum(new ByteArrayInputStream(bytes), false));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.checksum(f, false));
    }
}
