package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.dalvibex.util.Encryptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ProblemSetTest {
	@TempDir
	File dir;

	@Test
	public void encryptedFileOpensOnlyWithItsProblemSetPassword() throws Exception {
		byte[] original = "<ScoreDescription version=\"2026-03-01\"/>\n".getBytes("UTF-8");
		File plain = new File(dir, "Tech.xml");
		Files.write(plain.toPath(), original);
		File enc = new File(dir, "Tech.xml.enc");
		// as EncryptUtility writes it and the update download reads it
		Encryptor.encryptFile(new ProblemSet("DI2026:secret").getPassword(), plain, enc);

		File right = new File(dir, "right.xml");
		Encryptor.decryptFile(new ProblemSet("DI2026:secret").getPassword(), enc, right);
		assertArrayEquals(original, Files.readAllBytes(right.toPath()));

		File wrong = new File(dir, "wrong.xml");
		try {
			// A wrong key either fails on padding or decrypts to other bytes. Both outcomes pass,
			// but the original text must never come back.
			Encryptor.decryptFile(new ProblemSet("DI2026:guess").getPassword(), enc, wrong);
			// a wrong key seldom gives valid padding; the checksum then refuses the file
			assertFalse(Arrays.equals(original, Files.readAllBytes(wrong.toPath())));
		} catch (BadPaddingException e) {
			// reported by the update as a wrong Problem Set value
		}
	}
}
