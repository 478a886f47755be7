/*
 * Builds an exception whose message constructors pass their text through clean(), which rewrites
 * each character below a threshold as an escape: a prefix, the character's hex code, and a suffix,
 * with one padding string inserted when the hex code has a single digit. Those three strings are
 * produced once in the static initializer. The pieces are read out of the class's recorded source
 * file name, then decoded with DES, XOR and AES in turn. The initializer's order matters, because
 * every later step indexes the constants table.
 */
package org.apache.hc.core5.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HttpException extends Exception {

    private static final long serialVersionUID = -5437299376222011036L;
    /**
     * Filled once during static initialization: index 0 is the escape prefix, 1 the padding for
     * one-digit hex codes, and 2 the suffix.
     */
    private static String[] decodedStrings;
    private static int[] constants;
    private static final int FIRST_VALID_CHAR;
    static {
        // initConstants must run first since the other steps index constants, and
        // loadEncodedStrings must precede initDecodedStrings, which consumes and then discards its
        // output.
        initConstants();
        loadEncodedStrings();
        initDecodedStrings();
        FIRST_VALID_CHAR = constants[1];
    }

    static String clean(String message) {
        char[] chars = message.toCharArray();
        // Find the first character below FIRST_VALID_CHAR; if there is none, the message is returned unchanged
        int first = constants[0];
        while (isLessThan(first, chars.length) && !isLessThan(chars[first], constants[1])) {
            first++;
        }
        // Fast path: when no character needs escaping, the same String instance is returned with
        // no copy.
        if (isEqual(first, chars.length)) {
            return message;
        }

        // The initial capacity is twice the message length (constants[2] is 2); the builder still
        // grows if many escapes make the result longer.
        StringBuilder cleaned = new StringBuilder(chars.length * constants[2]);
        for (int i = constants[0]; isLessThan(i, chars.length); i++) {
            int c = chars[i];
            if (isLessThan(c, FIRST_VALID_CHAR)) {
                cleaned.append(decodedStrings[constants[0]]);
                // For example, char code 9 gives hex "9" of length 1, so the padding is inserted
                // before it, while code 27 gives "1b" and gets none.
                String hex = Integer.toHexString(c);
                if (isEqual(hex.length(), constants[3])) {
                    cleaned.append(decodedStrings[constants[3]]);
                }
                cleaned.append(hex).append(decodedStrings[constants[2]]);
            } else {
                cleaned.append((char) c);
            }
        }
        return String.valueOf(cleaned);
    }

    /**
     * This constructor skips clean(), so getMessage() stays null.
     */
    public HttpException() {
    }

    public HttpException(String message) {
        // The message must be non-null, because clean() calls toCharArray on it.
        super(clean(message));
    }

    /**
     * The DES key is the first 8 bytes (constants[7]) of the MD5 digest of keyStr, and the input
     * is Base64 text. On any failure this prints the stack trace and returns null, which leaves
     * that decodedStrings entry null.
     */
    private static String decryptDes(String encrypted, String keyStr) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("MD5").digest(keyStr.getBytes(StandardCharsets.UTF_8)),
                    constants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpException(String format, Object... args) {
        // Formatting happens before cleaning, so low characters coming from args are escaped too.
        super(clean(String.format(format, args)));
    }

    /**
     * Base64-decodes to UTF-8 text, then XORs each character with keyStr's characters, cycling
     * through them via j % key.length.
     */
    private static String decodeXor(String encoded, String keyStr) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] key = keyStr.toCharArray();
        int j=constants[0];
        for (char cipher : encoded.toCharArray()) {
            out.append((char) (cipher ^ key[j++ % key.length]));
        }
        return String.valueOf(out);
    }

    private static String decryptAes(String encrypted, String keyStr) {
        try {
            // The full 32-byte SHA-256 digest of keyStr serves as the AES key.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyStr.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpException(String message, Throwable cause) {
        super(clean(message));
        initCause(cause);
    }

    private static String[] encodedStrings;
    // The encoded strings and their keys are embedded in the source file name
    private static void loadEncodedStrings() {
        // Stack frame 0 is this method itself, so the file name read is this class's own source
        // file.
        String s = new Exception().getStackTrace()[constants[0]].getFileName();
        // Takes the text from one character after the first "ä" up to the last "ü", then splits it
        // on "ö"; indices 0 through 5 must all exist.
        encodedStrings = s.substring(s.indexOf("ä") +constants[3], s.lastIndexOf("ü")).split("ö");
    }

    private static void initConstants() {
        constants = new int[8];
        constants[0] = 0;
        constants[1] = 61 ^ 29;
        constants[2] = 2;
        constants[3] = 1;
        constants[4] = 3;
        constants[5] = 4;
        constants[6] = 5;
        constants[7] = 8;
    }

    private static boolean isLessThan(int number1, int number2) {
        return number1 < number2;
    }

    private static boolean isEqual(int value1, int value2) {
        return value1 == value2;
    }

    private static void initDecodedStrings() {
        // Pairs the data and key fields: 0 with 1 via DES gives the prefix, 2 with 3 via XOR gives
        // the padding, and 4 with 5 via AES gives the suffix.
        decodedStrings = new String[constants[4]];
        decodedStrings[constants[0]] = decryptDes(encodedStrings[constants[0]], encodedStrings[constants[3]]);
        decodedStrings[constants[3]] = decodeXor(encodedStrings[constants[2]], encodedStrings[constants[4]]);
        decodedStrings[constants[2]] = decryptAes(encodedStrings[constants[5]], encodedStrings[constants[6]]);
        // Once decoded, the raw pieces are dropped so that only decodedStrings is kept.
        encodedStrings=null;
    }
}
