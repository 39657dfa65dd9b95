package org.dalvibex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for encryption of strings and files.
 * This class uses 128-bit AES encryption in Cipher Block Chaining mode.
 * An initialization vector is used for CBC mode so that encrypting the
 * same data twice with the same key will generate a different encrypted
 * string. For encrypted files, the IV (Initialization Vector) is written
 * ahead of the encrypted data as a Base64 string.
 * <p/>
 * <p> IMPORTANT: The IV must be sent to whatever is decrypting the data.
 */
public class Encryptor {
    private static String cipherInstance = "AES/CBC/PKCS5PADDING";
    /**
     * Public and mutable; encrypt and decrypt read keyLength on every call.
     */
    public static int keyLength = 16;
    public static int ivLength = 16;

    /**
     * Create a decrypted file from an encrypted file.
     *
     * @param key     password used for encryption.
     * @param oldFile file to decrypt.
     * @param newFile new decrypted destination for file.
     * @throws Exception an exception decrypting file or writing to new file.
     */
    public static void decryptFile(String key, File oldFile, File newFile) throws Exception {
        // File layout read here: the first line is the Base64 IV, all later lines the Base64
        // ciphertext.
        BufferedReader in =
          new BufferedReader(new InputStreamReader(
            new FileInputStream(oldFile), "UTF-8"));
        String line, iv;
        // A file with no first line has no IV, so it fails before any decryption.
        if ((iv = in.readLine()) == null) {
            in.close();
            throw new Exception("Unexpected EOF");
        }
        StringBuffer encBuffer = new StringBuffer();
        // Line breaks are dropped; the lines are joined back into one Base64 string.
        while ((line = in.readLine()) != null) {
            encBuffer.append(line);
        }
        in.close();
        // The whole decrypted content is held in memory and written out as raw bytes.
        byte[] decBuffer = decrypt(key, iv, encBuffer.toString());
        FileOutputStream out =
          new FileOutputStream(newFile);
        out.write(decBuffer);
        out.close();
    }

    /**
     * Create an encrypted file from a clear-text file.
     *
     * @param key     password used for encryption.
     * @param oldFile file to encrypt.
     * @param newFile new encrypted destination for file.
     * @throws Exception an exception encrypting file or writing to new file.
     */
    public static void encryptFile(String key, File oldFile, File newFile) throws Exception {
        // A fresh random IV per file, so encrypting the same file twice gives different output.
        String iv = generateIV();
        FileInputStream in = new FileInputStream(oldFile);
        // The whole file is read into memory; its length is cast to int.
        byte[] decBuffer = new byte[(int) oldFile.length()];
        in.read(decBuffer);
        in.close();
        String encBuffer = encrypt(key, iv, decBuffer);
        BufferedWriter out =
          new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(newFile), "UTF-8"));
        // decryptFile takes the first line as the IV, so the encoded IV text must end with a line
        // break before the ciphertext starts.
        out.write(iv);
        out.write(encBuffer);
        out.close();
    }

    /**
     * Encrypt a string.
     *
     * @param key           password used for encryption.
     * @param initVectorB64 the initialization vector, Base64 encoded.
     * @param value         the clear-text value to encrypt.
     * @return a Base64 encoded encrypted string equivalent of the clear-text value.
     */
    public static String encrypt(String key, String initVectorB64, String value) throws Exception {
        // getBytes() uses the platform default charset; decrypt returns bytes, so the reader must
        // decode with that same charset.
        return encrypt(key, initVectorB64, value.getBytes());
    }

    /**
     * Encrypt a byte array.
     *
     * @param key           password used for encryption.
     * @param initVectorB64 the initialization vector, Base64 encoded.
     * @param value         the clear-text value to encrypt.
     * @return a Base64 encoded encrypted string equivalent of the clear-text value.
     */
    public static String encrypt(String key, String initVectorB64, byte[] value) throws Exception {
        // Length is counted in chars, but the key bytes are UTF-8; a 16-char key with non-ASCII
        // characters yields more than 16 bytes.
        if (key.length() != keyLength) {
            throw new Exception("Invalid password length: Must be " + keyLength + " characters long.");
        }
        byte[] initVector;
        initVector = Base64Coder.decodeLines(initVectorB64);
        // Checked after Base64 decoding, so it counts IV bytes; AES in CBC mode takes exactly 16.
        if (initVector.length != keyLength) {
            throw new Exception("Invalid initialization vector length: Must be " + ivLength + " characters long.");
        }
        IvParameterSpec iv = new IvParameterSpec(initVector);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance(cipherInstance);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        // PKCS5 padding rounds up to the next full 16-byte block: the 15-byte "This is a test!"
        // encrypts to 16 bytes, a 16-byte input to 32.
        byte[] encrypted = cipher.doFinal(value);
        return Base64Coder.encodeLines(encrypted);
    }

    /**
     * Decrypt a Base64 encoded encrypted string.
     *
     * @param key           password used for encryption.
     * @param initVectorB64 the initialization vector, Base64 encoded.
     * @param encrypted     the Base64 encoded encrypted string.
     * @return decrypted bytes.
     */
    public static byte[] decrypt(String key, String initVectorB64, String encrypted) throws Exception {
        // Same key and IV rules as encrypt; both must equal the values used to encrypt.
        if (key.length() != keyLength) {
            throw new Exception("Invalid password length: Must be " + keyLength + " characters long.");
        }
        byte[] initVector;
        initVector = Base64Coder.decodeLines(initVectorB64);
        if (initVector.length != keyLength) {
            throw new Exception("Invalid initialization vector length: Must be " + ivLength + " characters long.");
        }
        IvParameterSpec iv = new IvParameterSpec(initVector);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance(cipherInstance);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        // A wrong key normally fails the padding check and throws; a wrong IV only alters the
        // first 16 output bytes.
        byte[] original =
          cipher.doFinal(Base64Coder.decodeLines(encrypted));
        return original;
    }

    /**
     * Generate a random 128-bit initialization vector.
     *
     * @return the Base64 encoded vector.
     */
    public static String generateIV() throws Exception {
        SecureRandom random = new SecureRandom();
        // 16 bytes, the IV size the length checks require.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return Base64Coder.encodeLines(iv);
    }

    public static void main(String[] args) {
        try {
            String iv = Encryptor.generateIV();
            System.out.println("IV: " + iv);
            String s = "This is a test!";
            String key = "somePassword1234";
            System.out.println("Original string: " + s);
            String enc = encrypt(key, iv, s);
            System.out.println("Encrypted string: " + enc);
            byte[] s2 = decrypt(key, iv, enc);
            System.out.println("Decypted string: " + new String(s2));

            BufferedWriter out =
              new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream("test1.txt"), "UTF-8"));
            out.write("This is a test!\n");
            out.write("This is another test!\n");
            out.write("This is a third test!\n");
            out.close();
            // Round trip: test3.txt should end up identical to test1.txt.
            encryptFile(key, new File("test1.txt"), new File("test2.txt"));
            Encryptor.decryptFile(key, new File("test2.txt"),
              new File("test3.txt"));

            Encryptor.encryptFile("password12345678", new File("/Users/sampleuser/Desktop/files/sample.xml"),
              new File("/Users/sampleuser/Desktop/files/sample.xml.enc"));
            Encryptor.decryptFile("password12345678",
              new File("/Users/sampleuser/Desktop/files/sample.xml.enc"),
              new File("/Users/sampleuser/Desktop/files/sample.2.xml"));

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
