/*
 * Request interceptor that, for requests with an entity, sets a header to the current date from
 * HttpDateGenerator when another named header is absent. Header names and the argument message are
 * not literals: the static initializer fills the index table, reads encoded text out of the
 * class's recorded source file name, turns it into plain strings by base64 plus XOR or by DES, and
 * only then creates INSTANCE. Every string that process uses comes from that table.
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
import org.apache.hc.core5.util.Args;

@Contract(threading = ThreadingBehavior.SAFE)
public class RequestDate implements HttpRequestInterceptor {

    /**
     * Plain strings built once by initStrings; process reads them through indexes from ints.
     */
    private static String[] strings;
    /**
     * Index table used by every other static method, so it must be filled before anything else
     * runs.
     */
    private static int[] ints;
    /**
     * Raw text split from the file name, holding encoded values and keys in alternating slots; set
     * to null once initStrings has used it.
     */
    private static String[] encodedStrings;
    public static final HttpRequestInterceptor INSTANCE;

    public RequestDate() {
    }

    @Override
    public void process(final HttpRequest request, final EntityDetails entity,
                        final HttpContext context) throws HttpException, IOException {
        Args.notNull(request, strings[ints[0]]);
        "".length();
        // The ternary maps containsHeader to 1 or 0, so isZero is true only when the header is
        // missing. Example: entity present and header missing gives isZero(0) true, and setHeader
        // writes the date, replacing any header of that name; a null entity skips it.
        if ((isNotNull(entity)) && isZero(((request.containsHeader(strings[ints[1]]))) ? 1 : 0))
            request.setHeader(strings[ints[2]], HttpDateGenerator.INSTANCE.getCurrentDate());
    }

    private static void initIntConstants() {
        int constants[] = ints = new int[7];
        constants[0] = (0x22 ^ 0x1b) & ~(0x28 ^ 0x11);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x44 ^ 0x40;
        constants[5] = 0xea ^ 0x9f ^ (0xe3 ^ 0x93);
        constants[6] = 0x80 ^ 0x88;
    }

    private static void initStrings() {
        // Each plain string comes from one value/key pair of encodedStrings, and the table is
        // published by a single assignment at the end.
        String[] strings = new String[ints[3]];
        strings[ints[0]] = decodeXorString(encodedStrings[ints[0]], encodedStrings[ints[1]]);
        strings[ints[1]] = decodeXorString(encodedStrings[ints[2]], encodedStrings[ints[3]]);
        strings[ints[2]] = decryptDes(encodedStrings[ints[4]], encodedStrings[ints[5]]);
        RequestDate.strings = strings;
        encodedStrings = null;
    }

    private static void loadEncodedStrings() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        // The chosen stack frame gives the source file name recorded in the class file, which is
        // where the encoded data is read from.
        String fileName = stackTrace[ints[0]].getFileName();
        // Takes the text after the first ä (adding ints[1] skips the marker) up to the last ü,
        // then splits it on ö.
        String base64Data = fileName.substring(fileName.indexOf("ä") + ints[1], fileName.lastIndexOf("ü"));
        encodedStrings = base64Data.split("ö");
    }

    private static String decodeXorString(String base64Encrypted, String secret) {
        // Base64 is decoded to UTF-8 text before XOR, so the key works on chars, not raw bytes.
        base64Encrypted = new String(Base64.getDecoder().decode(base64Encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] secretChars = secret.toCharArray();
        int keyIndex = ints[0];
        char[] stringToDecodeChars = base64Encrypted.toCharArray();
        int length = stringToDecodeChars.length;
        int index = ints[0];
        while (isLessThan(index, length)) {
            char c = stringToDecodeChars[index];
            // The key cycles by modulo: with a 3-char key, index 4 uses key char 1; an empty key
            // makes the modulo throw ArithmeticException.
            decoded.append((char) (c ^ secretChars[keyIndex % secretChars.length]));
            "".length();
            ++keyIndex;
            ++index;
            "".length();
            if (-(0xdc ^ 0x95 ^ (134 + 61 - -1 + 42 ^ 87 + 10 - 60 + 114)) >= 0) return null;
        }
        return String.valueOf(decoded);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // MD5 gives 16 bytes; Arrays.copyOf trims or zero-pads them to the length in ints[6]
            // for the DES key.
            byte[] paddedKey = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]);
            SecretKeySpec secretKey = new SecretKeySpec(paddedKey, "DES");
            // With no mode or padding named, the default provider applies ECB with PKCS5 padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKey);
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: the loaders and decoders index ints, and INSTANCE is created only after
        // strings is ready.
        initIntConstants();
        loadEncodedStrings();
        initStrings();
        INSTANCE = new RequestDate();
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static boolean isLessThan(int i, int length) {
        return i < length;
    }

}
