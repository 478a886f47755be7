/*
 * Reverses the order of a wrapped file comparator by calling it with its two files swapped. The
 * static block must run its three steps in order. The index table comes first. The encoded parts
 * are read using that table. Three strings are then decrypted from those parts with AES and
 * Blowfish. The decrypted strings become the constructor's null-check message and the text around
 * the delegate in toString.
 */
package org.apache.commons.io.comparator;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ReverseFileComparator extends AbstractFileComparator implements Serializable {
    private static final long serialVersionUID = -4808255005272229056L;
    private static String[] encodedParts;
    private static String[] decodedStrings;
    private static int[] intConstants;
    /**
     * The wrapped comparator; the constructor rejects null, so it is never null once built.
     */
    private final Comparator<File> delegate;

    static {
        // Each step reads the array filled by the one before, so reordering these calls would fail
        // with a NullPointerException.
        initIntConstants();
        initEncodedParts();
        initDecodedStrings();
    }

    public ReverseFileComparator(Comparator<File> comparator) {
        // A null comparator raises NullPointerException whose message is the first decrypted
        // string.
        delegate = Objects.requireNonNull(comparator, decodedStrings[intConstants[0]]);
    }

    // The encoded parts are taken from the source file name recorded in the stack trace.
    private static void initEncodedParts() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String fileName = stackTrace[intConstants[0]].getFileName();
        // intConstants[1] is 1, so the substring starts just after the first "ä" and stops before
        // the last "ü"; its "ö"-separated pieces are the encoded parts.
        int startIndex = fileName.indexOf("ä") + intConstants[1];
        int endIndex = fileName.lastIndexOf("ü");
        String encodedString = fileName.substring(startIndex, endIndex);
        encodedParts = encodedString.split("ö");
    }

    private static void initDecodedStrings() {
        // intConstants[3] is 3, so there is one slot for each decrypted string below.
        decodedStrings = new String[intConstants[3]];
        String aesData = encodedParts[intConstants[0]];
        String aesKey = encodedParts[intConstants[1]];
        String blowfishData1 = encodedParts[intConstants[2]];
        String blowfishKey1 = encodedParts[intConstants[3]];
        String blowfishData2 = encodedParts[intConstants[4]];
        String blowfishKey2 = encodedParts[intConstants[5]];
        decodedStrings[intConstants[0]] = decryptAes(aesData, aesKey);
        decodedStrings[intConstants[1]] = decryptBlowfish(blowfishData1, blowfishKey1);
        decodedStrings[intConstants[2]] = decryptBlowfish(blowfishData2, blowfishKey2);
        // The parts are dropped once used, so this method cannot run a second time.
        encodedParts = null;
    }

    private static void initIntConstants() {
        intConstants = new int[6];
        intConstants[0] = ((0x9B ^ 0x86) ^ (0xC1 ^ 0x9A)) & ((0xBF + 0xCB - 0x15D + 0xCC) ^ ((0x9B + 0x94 - 0xB8 + 0x48) ^ -" ".length()));
        // Each string length yields a small index: 1, 2 and 3.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = (0x3D + 0x82 - 0xB7 + 0xBE) ^ (0x35 + 0x90 - 0x2E + 0x2B);
        intConstants[5] = (0xAC ^ 0x80) ^ (0xE8 ^ 0xC1);
    }

    private static String decryptBlowfish(String encryptedData, String key) {
        try {
            // The key string is hashed with MD5, giving the 16-byte Blowfish key.
            SecretKeySpec blowfishKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher blowfishCipher = Cipher.getInstance("Blowfish");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            blowfishCipher.init(intConstants[2], blowfishKey);
            byte[] encrypted = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            return new String(blowfishCipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed, and the method returns null instead of throwing.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptAes(String encryptedData, String key) {
        try {
            // A SHA-256 hash of the key string gives a 32-byte AES key.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(intConstants[2], secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // The delegate's own text sits between the second and third decrypted strings.
        return super.toString() + decodedStrings[intConstants[1]] + delegate.toString() + decodedStrings[intConstants[2]];
    }

    @Override
    public int compare(File file1, File file2) {
        // Swapping the arguments flips the sign. If the delegate returns a negative value for (a,
        // b), this call returns delegate.compare(b, a), which is positive.
        return delegate.compare(file2, file1);
    }
}
