/*
 * Request interceptor whose process adds a header only when a named header is missing, the entity
 * is non-null with a length other than zero, and the context's protocol version is not at or below
 * HTTP/1.0. Its header names, value and argument message come from a strings table that the static
 * initializer builds before INSTANCE exists: it fills the index table, reads encoded text from the
 * class's recorded source file name, and decodes four value/key pairs with AES, DES or base64 plus
 * XOR.
 */
package org.apache.hc.core5.http.protocol;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.annotation.Contract;
import org.apache.hc.core5.annotation.ThreadingBehavior;
import org.apache.hc.core5.http.EntityDetails;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpVersion;
import org.apache.hc.core5.http.ProtocolVersion;
import org.apache.hc.core5.util.Args;

/**
 * Adds a header to requests that carry a non-empty entity, when the header
 * is not yet present and the protocol version is above HTTP/1.0.
 */
@Contract(threading = ThreadingBehavior.IMMUTABLE)
public class RequestExpectContinue implements HttpRequestInterceptor {

    public static final RequestExpectContinue INSTANCE;
    private static String[] strings;
    private static int[] ints;
    private static String[] encodedStrings;

    public RequestExpectContinue() {
    }

    @Override
    public void process(final HttpRequest request, final EntityDetails entity,
                        final HttpContext context) throws IOException, HttpException {
        Args.notNull(request, strings[ints[0]]);
        "".length();
        // containsHeader becomes 1 or 0, so isZero passes only when the header is missing; the
        // null check on entity comes before getContentLength is called.
        if ((isZero(((request.containsHeader(strings[ints[1]]))) ? 1 : 0)) && isNotNull(entity)) {
            ProtocolVersion version = context.getProtocolVersion();
            // compareLong compares with zero, so any length other than 0 passes. Example: an
            // unknown length of -1 gives -1, which is non-zero, so it still qualifies, while 0
            // gives 0 and adds nothing. addHeader appends rather than replaces.
            if (isNonZero(compareLong(entity.getContentLength(), 0L)) && isZero(((version.lessEquals(HttpVersion.HTTP_1_0))) ? 1 : 0))
                request.addHeader(strings[ints[2]], strings[ints[3]]);
        }
    }

    private static String decryptAes(String encrypted, String keyStr) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // SHA-256 always gives 32 bytes, which makes a 256-bit AES key from a key string of
            // any length.
            byte[] keyBytes = sha.digest(keyStr.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            // With no mode or padding named, the default provider applies ECB with PKCS5 padding.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(ints[2], secretKey);
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the error is printed and null is returned, so that entry in strings
            // becomes null.
            e.printStackTrace();
            return null;
        }
    }

    static {
        // initIntConstants must run first, since the loader and every decoder index ints; INSTANCE
        // is created last, once strings is filled.
        initIntConstants();
        loadEncodedStrings();
        initStrings();
        INSTANCE = new RequestExpectContinue();
    }

    private static void initIntConstants() {
        int constants[] = ints = new int[9];
        constants[0] = (0xb ^ 0x12) & ~(0x81 ^ 0x98);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 30 + 5 - 10 + 155 ^ 122 + 73 - 130 + 111;
        constants[5] = 43 + 113 - 20 + 20 ^ 114 + 120 - 161 + 80;
        constants[6] = 0x57 ^ 0x41 ^ (0x3a ^ 0x2a);
        constants[7] = 85 + 11 - 0 + 31 ^ (0x7b ^ 3);
        constants[8] = 0xa8 ^ 0xa0;
    }

    private static void loadEncodedStrings() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String fileName = stackTrace[ints[0]].getFileName();
        String base64Data = fileName.substring(fileName.indexOf("ä") + ints[1], fileName.lastIndexOf("ü"));
        encodedStrings = base64Data.split("ö");
    }

    private static void initStrings() {
        // Each of the four strings uses the next value/key pair of encodedStrings, so changing a
        // decoder or the order breaks the pairing.
        String[] strings = new String[ints[4]];
        strings[ints[0]] = decryptAes(encodedStrings[ints[0]], encodedStrings[ints[1]]);
        strings[ints[1]] = decryptDes(encodedStrings[ints[2]], encodedStrings[ints[3]]);
        strings[ints[2]] = decodeXorString(encodedStrings[ints[4]], encodedStrings[ints[5]]);
        strings[ints[3]] = decryptAes(encodedStrings[ints[6]], encodedStrings[ints[7]]);
        RequestExpectContinue.strings = strings;
        encodedStrings = null;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * Gives -1, 0 or 1 like Long.compare; for example, compareLong(5, 0) gives 1.
     */
    private static int compareLong(long x, long y) {
        return x < y ? -1 : x == y ? 0 : 1;
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The 16-byte MD5 digest is trimmed or zero-padded by Arrays.copyOf to the length in
            // ints[8] for the DES key.
            byte[] paddedKey = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]);
            SecretKeySpec secretKey = new SecretKeySpec(paddedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKey);
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failure is printed and null is returned, leaving a null entry in strings.
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(int i, int length) {
        return i < length;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static String decodeXorString(String base64Encrypted, String secret) {
        // Base64 is decoded to UTF-8 text first, so the XOR works on chars.
        base64Encrypted = new String(Base64.getDecoder().decode(base64Encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] secretChars = secret.toCharArray();
        int keyIndex = ints[0];
        char[] stringToDecodeChars = base64Encrypted.toCharArray();
        int length = stringToDecodeChars.length;
        int index = ints[0];
        while (isLessThan(index, length)) {
            char c = stringToDecodeChars[index];
            // The key repeats by modulo: with a 4-char key, index 5 uses key char 1; an empty key
            // makes the modulo throw ArithmeticException.
            decoded.append((char) (c ^ secretChars[keyIndex % secretChars.length]));
            "".length();
            ++keyIndex;
            ++index;
            "".length();
            if (((0xe5 ^ 0x87) & ~(0xd1 ^ 0xb3)) >= "   ".length()) return null;
        }
        return String.valueOf(decoded);
    }

}
