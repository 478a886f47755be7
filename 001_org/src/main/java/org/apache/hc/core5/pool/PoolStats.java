/*
 * Keeps an immutable snapshot of four pool counters and renders it as text. Class loading runs
 * three static steps in a fixed order. The int table comes first, since every later step indexes
 * it. Next, text cut from the source-file name of a fresh stack trace is split into pieces. Last,
 * the pieces are decoded in pairs into five labels and then dropped. toString interleaves those
 * labels with the counters.
 */
package org.apache.hc.core5.pool;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.annotation.Contract;
import org.apache.hc.core5.annotation.ThreadingBehavior;

/**
 * Snapshot statistics of a connection pool.
 */
@Contract(threading = ThreadingBehavior.IMMUTABLE)
public class PoolStats implements Serializable {

    private static final long serialVersionUID = -2807686144795228544L;

    private final int leased;
    private final int pending;
    private final int available;
    private final int max;

    private static String[] encodedParts;

    /**
     * Holds the five labels that toString places around the counters; an entry is null when its
     * decoding failed.
     */
    private static String[] decodedStrings;

    private static int[] intConstants;

    static {
        initIntConstants();
        initEncodedParts();
        initDecodedStrings();
    }

    /**
     * DES-decrypts Base64 text, keyed by the MD5 digest of key cut to intConstants[8] bytes by
     * Arrays.copyOf; any failure is printed and returns null.
     */
    private static String decryptDes(final String cipherText, final String key) {
        try {
            final byte[] keyBytes = Arrays.copyOf(
                    MessageDigest.getInstance("MD5")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                    intConstants[8]);

            final SecretKeySpec secretKey =
                    new SecretKeySpec(keyBytes,
                            "DES");
            final Cipher cipher =
                    Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKey);
            final byte[] decrypted =
                    cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getMax() {
        return this.max;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // Labels alternate with the counters, so new PoolStats(2, 0, 3, 10) gives label0, 2,
        // label1, 0, label2, 3, label3, 10, label4, and a null label appears as "null".
        buffer.append(decodedStrings[intConstants[0]])
                .append(this.leased);
        "".length();
        buffer.append(decodedStrings[intConstants[1]])
                .append(this.pending);
        "".length();
        buffer.append(decodedStrings[intConstants[2]])
                .append(this.available);
        "".length();
        buffer.append(decodedStrings[intConstants[3]])
                .append(this.max);
        "".length();
        buffer.append(decodedStrings[intConstants[4]]);
        return String.valueOf(buffer);
    }

    private static void initEncodedParts() {
        // Frame zero is this method itself, so this reads the class's own recorded source-file
        // name.
        final String fileName = new Exception()
                .getStackTrace()[intConstants[0]]
                .getFileName();

        // Keeps the text from one character after the first "ä" up to the last "ü"; without a "ü",
        // lastIndexOf yields -1, substring throws and class initialization fails.
        final String content = fileName.substring(
                fileName.indexOf("\u00e4") + intConstants[1],
                fileName.lastIndexOf("\u00fc")
        );

        // Pieces are separated by "ö" and are read in cipher-text/key pairs.
        encodedParts = content.split("\u00f6");
    }

    public int getPending() {
        return this.pending;
    }

    /**
     * free is stored as available; no counter is checked, so any values are kept as given.
     */
    public PoolStats(final int leased, final int pending, final int free, final int max) {
        this.leased = leased;
        this.pending = pending;
        this.available = free;
        this.max = max;
    }

    public int getLeased() {
        return this.leased;
    }

    private static boolean isLessThan(final int left, final int right) {
        return left < right;
    }

    private static void initIntConstants() {
        intConstants = new int[10];
        // The left operand is ANDed with its own complement (an XOR with -1), so this is zero.
        intConstants[0] = (((0x2d ^ 0x35) ^ (0x9e ^ 0xac)) & (((0xf5 ^ 0xaf) ^ (0x10 ^ 0x60)) ^ (-" ".length())));
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = (((0xa7 ^ 0x9c) ^ (0x80 ^ 0xbf)));
        intConstants[5] = (((0x57 ^ 0x52)));
        intConstants[6] = (((40 + 157 - 191 + 169) ^ (140 + 82 - 113 + 60)));
        intConstants[7] = (((0xbe ^ 0xb9)));
        intConstants[8] = (((120 + 149 - 185 + 75) ^ (48 + 88 - -6 + 9)));
        intConstants[9] = (((0x79 ^ 0x70)));
    }

    public int getAvailable() {
        return this.available;
    }

    /**
     * Works like decryptDes but uses AES, keyed by the full 32-byte SHA-256 digest of key; errors
     * are printed and return null.
     */
    private static String decryptAes(final String cipherText, final String key) {
        try {
            final byte[] keyBytes = MessageDigest
                    .getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8));

            final SecretKeySpec secretKey =
                    new SecretKeySpec(keyBytes, "AES");
            final Cipher cipher =
                    Cipher.getInstance("AES");
            cipher.init(intConstants[2], secretKey);
            final byte[] decrypted =
                    cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initDecodedStrings() {
        decodedStrings = new String[intConstants[5]];
        // Each even piece is Base64 cipher text and the odd piece after it is its key; labels 0
        // and 1 use AES, 2 and 3 use DES, and 4 uses XOR.
        decodedStrings[intConstants[0]] = decryptAes(encodedParts[intConstants[0]], encodedParts[intConstants[1]]);
        decodedStrings[intConstants[1]] = decryptAes(encodedParts[intConstants[2]], encodedParts[intConstants[3]]);
        decodedStrings[intConstants[2]] = decryptDes(encodedParts[intConstants[4]], encodedParts[intConstants[5]]);
        decodedStrings[intConstants[3]] = decryptDes(encodedParts[intConstants[6]], encodedParts[intConstants[7]]);
        decodedStrings[intConstants[4]] = decodeXor(encodedParts[intConstants[8]], encodedParts[intConstants[9]]);
        encodedParts = null;
    }

    /**
     * Base64-decodes encoded to UTF-8 text, then XORs each character with the key character at
     * index modulo key length, so with a three-character key, character 4 uses key character 1; an
     * empty key makes the modulo throw.
     */
    private static String decodeXor(final String encoded, final String key) {
        String string = encoded;
        string = new String(
                Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8
        );

        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int index = intConstants[0];

        final char[] encodedChars = string.toCharArray();
        final int encodedLength = encodedChars.length;

        for (int i = intConstants[0]; isLessThan(i, encodedLength); i++) {
            final char encodedChar = encodedChars[i];
            builder.append((char)(encodedChar ^ keyChars[index % keyChars.length]));
            "".length();
            index++;
        }

        return String.valueOf(builder);
    }

}
