/*
 * Supplies a fixed set of HTTP header-name constants whose values are computed when the class is
 * loaded rather than written as literals. The static initializer first fills constantIndices, a
 * table of small integers that the other methods use for array positions, sizes and the cipher
 * mode. It then cuts this class's source file name into encodedParts, and initHeaderNames turns
 * pairs of those parts into strings with one of four decoding methods, storing them in
 * headerNames. Each public constant is then copied out of headerNames by position, so the three
 * init calls must run in exactly that order.
 */
package org.apache.hc.core5.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Constants enumerating the HTTP headers.
 * <ul>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCEPT}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCEPT_CHARSET}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCEPT_ENCODING}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCEPT_LANGUAGE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCEPT_RANGES}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#AGE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ALLOW}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#AUTHORIZATION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CACHE_CONTROL}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONNECTION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_ENCODING}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_LANGUAGE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_LENGTH}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_LOCATION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_MD5}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_RANGE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_TYPE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#CONTENT_DISPOSITION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#COOKIE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#DATE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#DAV}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#DEPTH}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#DESTINATION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ETAG}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#EXPECT}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#EXPIRES}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#FROM}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#HOST}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#IF}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#IF_MATCH}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#IF_MODIFIED_SINCE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#IF_NONE_MATCH}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#IF_RANGE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#IF_UNMODIFIED_SINCE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#KEEP_ALIVE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#LAST_MODIFIED}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#LINK}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#LOCATION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#LOCK_TOKEN}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#MAX_FORWARDS}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#OVERWRITE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#PRAGMA}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#PROXY_AUTHENTICATE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#PROXY_AUTHORIZATION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#PROXY_CONNECTION}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#RANGE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#REFERER}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#RETRY_AFTER}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#SERVER}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#SET_COOKIE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#STATUS_URI}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#TE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#TIMEOUT}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#TRAILER}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#TRANSFER_ENCODING}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#UPGRADE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#USER_AGENT}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#VARY}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#VIA}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#WARNING}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#WWW_AUTHENTICATE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_ALLOW_ORIGIN}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_EXPOSE_HEADERS}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_MAX_AGE}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_ALLOW_CREDENTIALS}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_ALLOW_METHODS}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_ALLOW_HEADERS}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_REQUEST_METHOD}</li>
 *  <li>{@link org.apache.hc.core5.http.HttpHeaders#ACCESS_CONTROL_REQUEST_HEADERS}</li>
 * </ul>
 */
public final class HttpHeaders {

    /**
     * Like each of the 69 constants below, this is assigned once in the static block from
     * headerNames[constantIndices[k]], where k is the constant's position in this list (0 here).
     * It is therefore null whenever the decoder for that slot returned null.
     */
    public static final String LOCK_TOKEN;

    public static final String TRANSFER_ENCODING;

    public static final String CONTENT_LENGTH;

    public static final String PRAGMA;

    public static final String PROXY_AUTHENTICATE;

    public static final String DATE;

    public static final String KEEP_ALIVE;

    public static final String IF_NONE_MATCH;

    public static final String CONTENT_LOCATION;

    public static final String CONTENT_LANGUAGE;

    public static final String EXPIRES;

    public static final String LOCATION;

    public static final String WARNING;

    public static final String ACCEPT_CHARSET;

    public static final String LINK;

    public static final String MAX_FORWARDS;

    public static final String ACCESS_CONTROL_MAX_AGE;

    public static final String REFERER;

    public static final String HOST;

    public static final String ACCESS_CONTROL_REQUEST_HEADERS;

    public static final String ACCEPT_LANGUAGE;

    public static final String PROXY_AUTHORIZATION;

    public static final String ACCEPT_ENCODING;

    public static final String ACCESS_CONTROL_ALLOW_ORIGIN;

    public static final String CONTENT_DISPOSITION;

    public static final String CONTENT_RANGE;

    public static final String EXPECT;

    public static final String CONTENT_MD5;

    public static final String SERVER;

    public static final String CONTENT_ENCODING;

    public static final String CONTENT_TYPE;

    public static final String UPGRADE;

    public static final String ACCESS_CONTROL_ALLOW_CREDENTIALS;

    public static final String COOKIE;

    public static final String USER_AGENT;

    public static final String AGE;

    public static final String PROXY_CONNECTION;

    public static final String IF;

    public static final String WWW_AUTHENTICATE;

    public static final String VIA;

    public static final String IF_UNMODIFIED_SINCE;

    public static final String ACCESS_CONTROL_ALLOW_HEADERS;

    public static final String STATUS_URI;

    public static final String ACCESS_CONTROL_ALLOW_METHODS;

    public static final String RANGE;

    public static final String CONNECTION;

    public static final String DESTINATION;

    public static final String IF_RANGE;

    public static final String ACCESS_CONTROL_EXPOSE_HEADERS;

    public static final String LAST_MODIFIED;

    public static final String ALLOW;

    public static final String TIMEOUT;

    public static final String ACCESS_CONTROL_REQUEST_METHOD;

    public static final String FROM;

    public static final String VARY;

    public static final String AUTHORIZATION;

    public static final String DEPTH;

    public static final String ACCEPT;

    public static final String RETRY_AFTER;

    public static final String ACCEPT_RANGES;

    public static final String TE;

    public static final String CACHE_CONTROL;

    public static final String IF_MODIFIED_SINCE;

    public static final String ETAG;

    public static final String IF_MATCH;

    public static final String TRAILER;

    public static final String SET_COOKIE;

    public static final String OVERWRITE;

    public static final String DAV;


    /**
     * Pieces cut from the source file name by initEncodedParts. initHeaderNames reads them two at
     * a time, as message and secret, and then sets this field to null, so it is only populated
     * during class initialization.
     */
    private static String[] encodedParts;


    /**
     * Decoded strings indexed by constant position. The array is sized from constantIndices[69],
     * which evaluates to 0x5E ^ 0x1B = 0x45 = 69, one slot per constant. A slot stays null when
     * its decoder fails.
     */
    private static String[] headerNames;

    /**
     * Holds 70 ints built from XOR and arithmetic expressions. Every entry traced in
     * initConstantIndices evaluates to its own index. Every other method indexes through this
     * table, for array positions, the headerNames size, the Cipher mode and the DES key length, so
     * it must be filled before anything else runs.
     */
    private static int[] constantIndices;

    static {
        // The order matters: initEncodedParts and initHeaderNames both index through
        // constantIndices, and initHeaderNames reads encodedParts. Swapping any two of these calls
        // would hit a null array and make class loading fail with ExceptionInInitializerError.
        initConstantIndices();
        initEncodedParts();
        initHeaderNames();
        // Java requires each static final field to be definitely assigned exactly once in this
        // block. An uncaught exception in any init call above stops the block before these
        // assignments, and the class cannot be used afterwards.
        LOCK_TOKEN = headerNames[constantIndices[0]];
        TRANSFER_ENCODING = headerNames[constantIndices[1]];
        CONTENT_LENGTH = headerNames[constantIndices[2]];
        PRAGMA = headerNames[constantIndices[3]];
        PROXY_AUTHENTICATE = headerNames[constantIndices[4]];
        DATE = headerNames[constantIndices[5]];
        KEEP_ALIVE = headerNames[constantIndices[6]];
        IF_NONE_MATCH = headerNames[constantIndices[7]];
        CONTENT_LOCATION = headerNames[constantIndices[8]];
        CONTENT_LANGUAGE = headerNames[constantIndices[9]];
        EXPIRES = headerNames[constantIndices[10]];
        LOCATION = headerNames[constantIndices[11]];
        WARNING = headerNames[constantIndices[12]];
        ACCEPT_CHARSET = headerNames[constantIndices[13]];
        LINK = headerNames[constantIndices[14]];
        MAX_FORWARDS = headerNames[constantIndices[15]];
        ACCESS_CONTROL_MAX_AGE = headerNames[constantIndices[16]];
        REFERER = headerNames[constantIndices[17]];
        HOST = headerNames[constantIndices[18]];
        ACCESS_CONTROL_REQUEST_HEADERS = headerNames[constantIndices[19]];
        ACCEPT_LANGUAGE = headerNames[constantIndices[20]];
        PROXY_AUTHORIZATION = headerNames[constantIndices[21]];
        ACCEPT_ENCODING = headerNames[constantIndices[22]];
        ACCESS_CONTROL_ALLOW_ORIGIN = headerNames[constantIndices[23]];
        CONTENT_DISPOSITION = headerNames[constantIndices[24]];
        CONTENT_RANGE = headerNames[constantIndices[25]];
        EXPECT = headerNames[constantIndices[26]];
        CONTENT_MD5 = headerNames[constantIndices[27]];
        SERVER = headerNames[constantIndices[28]];
        CONTENT_ENCODING = headerNames[constantIndices[29]];
        CONTENT_TYPE = headerNames[constantIndices[30]];
        UPGRADE = headerNames[constantIndices[31]];
        ACCESS_CONTROL_ALLOW_CREDENTIALS = headerNames[constantIndices[32]];
        COOKIE = headerNames[constantIndices[33]];
        USER_AGENT = headerNames[constantIndices[34]];
        AGE = headerNames[constantIndices[35]];
        PROXY_CONNECTION = headerNames[constantIndices[36]];
        IF = headerNames[constantIndices[37]];
        WWW_AUTHENTICATE = headerNames[constantIndices[38]];
        VIA = headerNames[constantIndices[39]];
        IF_UNMODIFIED_SINCE = headerNames[constantIndices[40]];
        ACCESS_CONTROL_ALLOW_HEADERS = headerNames[constantIndices[41]];
        STATUS_URI = headerNames[constantIndices[42]];
        ACCESS_CONTROL_ALLOW_METHODS = headerNames[constantIndices[43]];
        RANGE = headerNames[constantIndices[44]];
        CONNECTION = headerNames[constantIndices[45]];
        DESTINATION = headerNames[constantIndices[46]];
        IF_RANGE = headerNames[constantIndices[47]];
        ACCESS_CONTROL_EXPOSE_HEADERS = headerNames[constantIndices[48]];
        LAST_MODIFIED = headerNames[constantIndices[49]];
        ALLOW = headerNames[constantIndices[50]];
        TIMEOUT = headerNames[constantIndices[51]];
        ACCESS_CONTROL_REQUEST_METHOD = headerNames[constantIndices[52]];
        FROM = headerNames[constantIndices[53]];
        VARY = headerNames[constantIndices[54]];
        AUTHORIZATION = headerNames[constantIndices[55]];
        DEPTH = headerNames[constantIndices[56]];
        ACCEPT = headerNames[constantIndices[57]];
        RETRY_AFTER = headerNames[constantIndices[58]];
        ACCEPT_RANGES = headerNames[constantIndices[59]];
        TE = headerNames[constantIndices[60]];
        CACHE_CONTROL = headerNames[constantIndices[61]];
        IF_MODIFIED_SINCE = headerNames[constantIndices[62]];
        ETAG = headerNames[constantIndices[63]];
        IF_MATCH = headerNames[constantIndices[64]];
        TRAILER = headerNames[constantIndices[65]];
        SET_COOKIE = headerNames[constantIndices[66]];
        OVERWRITE = headerNames[constantIndices[67]];
        DAV = headerNames[constantIndices[68]];
    }

    /**
     * Private so the class cannot be instantiated; it only carries static members.
     */
    private HttpHeaders() {
    }


    /**
     * Builds headerNames by calling a decoder for each of the 69 slots. The cipher-based decoders
     * catch their own exceptions and return null, so a failing slot leaves a null constant rather
     * than stopping initialization. decodeXor and out-of-range reads of encodedParts are not
     * caught, however, and abort class loading.
     */
    private static void initHeaderNames() {
        headerNames = new String[constantIndices[69]];
        // With identity values in constantIndices, slot k reads encodedParts[2k] as the message
        // and encodedParts[2k+1] as the secret. For example, slot 3 below uses parts 6 and 7 with
        // decryptDefaultCipher. The decoder differs from slot to slot, so each call must stay
        // paired with the method that produced its data.
        headerNames[constantIndices[0]] = decryptAes(encodedParts[constantIndices[0]], encodedParts[constantIndices[1]]);
        headerNames[constantIndices[1]] = decryptDes(encodedParts[constantIndices[2]], encodedParts[constantIndices[3]]);
        headerNames[constantIndices[2]] = decodeXor(encodedParts[constantIndices[4]], encodedParts[constantIndices[5]]);
        headerNames[constantIndices[3]] = decryptDefaultCipher(encodedParts[constantIndices[6]], encodedParts[constantIndices[7]]);
        headerNames[constantIndices[4]] = decryptAes(encodedParts[constantIndices[8]], encodedParts[constantIndices[9]]);
        headerNames[constantIndices[5]] = decodeXor(encodedParts[constantIndices[10]], encodedParts[constantIndices[11]]);
        headerNames[constantIndices[6]] = decryptAes(encodedParts[constantIndices[12]], encodedParts[constantIndices[13]]);
        headerNames[constantIndices[7]] = decryptDefaultCipher(encodedParts[constantIndices[14]], encodedParts[constantIndices[15]]);
        headerNames[constantIndices[8]] = decryptDefaultCipher(encodedParts[constantIndices[16]], encodedParts[constantIndices[17]]);
        headerNames[constantIndices[9]] = decodeXor(encodedParts[constantIndices[18]], encodedParts[constantIndices[19]]);
        headerNames[constantIndices[10]] = decodeXor(encodedParts[constantIndices[20]], encodedParts[constantIndices[21]]);
        headerNames[constantIndices[11]] = decryptDes(encodedParts[constantIndices[22]], encodedParts[constantIndices[23]]);
        headerNames[constantIndices[12]] = decryptAes(encodedParts[constantIndices[24]], encodedParts[constantIndices[25]]);
        headerNames[constantIndices[13]] = decryptAes(encodedParts[constantIndices[26]], encodedParts[constantIndices[27]]);
        headerNames[constantIndices[14]] = decodeXor(encodedParts[constantIndices[28]], encodedParts[constantIndices[29]]);
        headerNames[constantIndices[15]] = decryptAes(encodedParts[constantIndices[30]], encodedParts[constantIndices[31]]);
        // From this slot onward the arguments are string literals rather than entries of
        // encodedParts. These results therefore do not depend on the file name, and the literal
        // pairs alone decide what each decoder returns or throws.
        headerNames[constantIndices[16]] = decryptDes("", "");
        headerNames[constantIndices[17]] = decodeXor("", "");
        headerNames[constantIndices[18]] = decryptDes("", "");
        headerNames[constantIndices[19]] = decryptDes("", "");
        headerNames[constantIndices[20]] = decodeXor("", "");
        headerNames[constantIndices[21]] = decodeXor("", "");
        headerNames[constantIndices[22]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[23]] = decryptDes("", "");
        headerNames[constantIndices[24]] = decryptAes("", "");
        headerNames[constantIndices[25]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[26]] = decryptDes("", "");
        headerNames[constantIndices[27]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[28]] = decodeXor("", "");
        headerNames[constantIndices[29]] = decodeXor("", "");
        headerNames[constantIndices[30]] = decodeXor("", "");
        headerNames[constantIndices[31]] = decodeXor("", "");
        headerNames[constantIndices[32]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[33]] = decryptDes("", "");
        headerNames[constantIndices[34]] = decodeXor("", "");
        headerNames[constantIndices[35]] = decodeXor("", "");
        headerNames[constantIndices[36]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[37]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[38]] = decryptDes("", "");
        headerNames[constantIndices[39]] = decryptDes("", "");
        headerNames[constantIndices[40]] = decryptAes("", "");
        headerNames[constantIndices[41]] = decodeXor("", "");
        headerNames[constantIndices[42]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[43]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[44]] = decodeXor("", "");
        headerNames[constantIndices[45]] = decodeXor("", "");
        headerNames[constantIndices[46]] = decryptDes("", "");
        headerNames[constantIndices[47]] = decryptAes("", "");
        headerNames[constantIndices[48]] = decryptAes("", "");
        headerNames[constantIndices[49]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[50]] = decryptDes("", "");
        headerNames[constantIndices[51]] = decryptAes("", "");
        headerNames[constantIndices[52]] = decryptDes("", "");
        headerNames[constantIndices[53]] = decryptDes("", "");
        headerNames[constantIndices[54]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[55]] = decryptDes("", "");
        headerNames[constantIndices[56]] = decodeXor("", "");
        headerNames[constantIndices[57]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[58]] = decodeXor("", "");
        headerNames[constantIndices[59]] = decryptDes("", "");
        headerNames[constantIndices[60]] = decryptDes("", "");
        headerNames[constantIndices[61]] = decodeXor("", "");
        headerNames[constantIndices[62]] = decodeXor("", "");
        headerNames[constantIndices[63]] = decryptDes("", "");
        headerNames[constantIndices[64]] = decryptDefaultCipher("", "");
        headerNames[constantIndices[65]] = decodeXor("", "");
        headerNames[constantIndices[66]] = decryptDes("", "");
        headerNames[constantIndices[67]] = decryptDes("", "");
        headerNames[constantIndices[68]] = decodeXor("", "");
        // Drops the parts once every slot has been decoded. Any later code that reads encodedParts
        // gets null, so this assignment must stay after the last call above.
        encodedParts = null;
    }


    // The encoded parts are taken from this class's source file name in the stack trace.
    private static void initEncodedParts() {
        // Frame constantIndices[0], which is 0, is the top of the stack, which is this method
        // itself. Its file name is therefore the one recorded for this class. If that debug
        // attribute is absent, StackTraceElement.getFileName returns null and the next line throws
        // NullPointerException during class initialization.
        final String fileName = new Exception().getStackTrace()[constantIndices[0]].getFileName();
        // The substring bounds, with constantIndices[1] (1) added to the start, and the split
        // pattern come from the string arguments here. The number and order of the resulting parts
        // decide which indices initHeaderNames may read. Too few parts makes it throw
        // ArrayIndexOutOfBoundsException while the class loads.
        encodedParts = fileName.substring(fileName.indexOf("") + constantIndices[1], fileName.lastIndexOf("")).split("");
    }


    /**
     * Base64-decodes the message and decrypts it with AES, using a key derived from the secret,
     * then returns the plaintext as UTF-8. It returns null after printing the stack trace on any
     * failure, whether from the digest lookup, the key, the Base64 input or padding.
     */
    private static String decryptAes(final String encryptedMessage, final String secret) {
        try {
            // The raw key bytes are the digest of the secret's UTF-8 bytes, so the key length
            // equals the digest length. AES accepts only 16, 24 or 32 bytes, otherwise init throws
            // and the method returns null.
            final SecretKeySpec key = new SecretKeySpec((MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8))), "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            // constantIndices[2] evaluates to 2, which is the value of Cipher.DECRYPT_MODE, so the
            // cipher is set up to decrypt.
            cipher.init(constantIndices[2], key);
            // The Base64 decoding must happen before doFinal because the ciphertext is stored as
            // Base64 text. Malformed Base64 throws IllegalArgumentException, which the catch below
            // turns into a null result.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // This catch covers every checked and runtime exception in the block. The stack trace
            // goes to standard error and control falls through to return null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fills the 70-entry table with values computed from constant expressions. The computed value,
     * not the written form, is what the rest of the class depends on, so a changed expression
     * silently shifts every array index that uses that slot.
     */
    private static void initConstantIndices() {
        constantIndices = new int[70];
        // 0xA3 ^ 0x8E = 0x2D and 0x30 ^ 0x1D = 0x2D, and x & ~x is always 0, so this slot is 0.
        constantIndices[0] = (0xA3 ^ 0x8E) & ~(0x30 ^ 0x1D);
        // The lengths of literals with one, two and three spaces give 1, 2 and 3 for slots 1 to 3.
        constantIndices[1] = " ".length();
        constantIndices[2] = "  ".length();
        constantIndices[3] = "   ".length();
        constantIndices[4] = 0xB4 ^ 0xB0;
        // 0x7F ^ 0x57 = 0x28 and 0xB0 ^ 0x9D = 0x2D, and 0x28 ^ 0x2D = 0x05, so this slot is 5.
        constantIndices[5] = (0x7F ^ 0x57) ^ (0xB0 ^ 0x9D);
        constantIndices[6] = (0xFE ^ 0xB2) ^ (0x59 ^ 0x13);
        constantIndices[7] = (0x3E ^ 0x1) ^ (0xAA ^ 0x92);
        constantIndices[8] = 0x7E ^ 0x76;
        constantIndices[9] = 0x6 ^ 0xF;
        constantIndices[10] = 0x1F ^ 0x15;
        constantIndices[11] = 0x38 ^ 0x33;
        // Decimal form: 176 + 184 - 181 + 25 = 204 and 114 + 87 - 63 + 54 = 192, and 204 ^ 192 =
        // 12.
        constantIndices[12] = (176 + 184 - 181 + 25) ^ (114 + 87 - 63 + 54);
        constantIndices[13] = (0x28 ^ 0x7E) ^ (0x4D ^ 0x16);
        // 0xBD ^ 0xB3 = 0x0E and 0x66 ^ 0x68 = 0x0E, so the masked part is 0. XORing with 0x1C ^
        // 0x12 = 0x0E then gives 14.
        constantIndices[14] = ((0xBD ^ 0xB3) & ~(0x66 ^ 0x68)) ^ (0x1C ^ 0x12);
        constantIndices[15] = (0xF6 ^ 0x90) ^ (0xF2 ^ 0x9B);
        // The three-space literal gives 3, and 0x32 ^ 0x21 = 0x13 = 19, so 3 ^ 19 = 16.
        constantIndices[16] = "   ".length() ^ (0x32 ^ 0x21);
        constantIndices[17] = 0x8 ^ 0x19;
        constantIndices[18] = (142 + 31 - 152 + 160) ^ (106 + 34 - 14 + 41);
        constantIndices[19] = 0x72 ^ 0x61;
        constantIndices[20] = 0x93 ^ 0x87;
        constantIndices[21] = 0x24 ^ 0x31;
        constantIndices[22] = (0xE0 ^ 0x80) ^ (0x27 ^ 0x51);
        constantIndices[23] = 0x58 ^ 0x4F;
        constantIndices[24] = (0x7F ^ 0x2) ^ (0x2E ^ 0x4B);
        constantIndices[25] = (0x67 ^ 0x4C) ^ (0xAE ^ 0x9C);
        constantIndices[26] = (45 + 79 - 17 + 32) ^ (111 + 59 - 150 + 125);
        constantIndices[27] = (155 + 18 - 90 + 138) ^ (6 + 39 - 23 + 176);
        constantIndices[28] = 0x69 ^ 0x75;
        constantIndices[29] = 0x95 ^ 0x88;
        constantIndices[30] = 0xA8 ^ 0xB6;
        constantIndices[31] = 0xBB ^ 0xA4;
        constantIndices[32] = 0x72 ^ 0x52;
        constantIndices[33] = 0xA3 ^ 0x82;
        // A double minus adds, so 66 + 30 + 6 + 25 = 127. With 0x6F ^ 0x32 = 0x5D = 93, this gives
        // 127 ^ 93 = 34.
        constantIndices[34] = (66 + 30 - -6 + 25) ^ (0x6F ^ 0x32);
        constantIndices[35] = 0x3D ^ 0x1E;
        constantIndices[36] = 0x1F ^ 0x3B;
        constantIndices[37] = 0x13 ^ 0x36;
        constantIndices[38] = 0xBB ^ 0x9D;
        constantIndices[39] = 0x90 ^ 0xB7;
        constantIndices[40] = 0x58 ^ 0x70;
        constantIndices[41] = 0xF ^ 0x26;
        constantIndices[42] = 0xA6 ^ 0x8C;
        constantIndices[43] = (90 + 104 - 145 + 82) ^ (11 + 81 - 15 + 91);
        constantIndices[44] = (0xB9 ^ 0x9D) ^ (0x3D ^ 0x35);
        constantIndices[45] = 0xB0 ^ 0x9D;
        constantIndices[46] = (0x6C ^ 0x42) ^ ((0xAA ^ 0xA5) & ~(0x2F ^ 0x20));
        constantIndices[47] = (12 + 35 - -95 + 5) ^ (94 + 68 - -22 + 4);
        constantIndices[48] = 0x1C ^ 0x2C;
        constantIndices[49] = (0xD1 ^ 0xA2) ^ (0x81 ^ 0xC3);
        constantIndices[50] = 0x2 ^ 0x30;
        constantIndices[51] = 0x7A ^ 0x49;
        constantIndices[52] = 0x58 ^ 0x6C;
        constantIndices[53] = (109 + 5 - -7 + 30) ^ (149 + 96 - 193 + 110);
        constantIndices[54] = (0x7F ^ 0x5D) ^ (0x4A ^ 0x5E);
        constantIndices[55] = 0x74 ^ 0x43;
        constantIndices[56] = 0x90 ^ 0xA8;
        constantIndices[57] = 0x82 ^ 0xBB;
        constantIndices[58] = 0x68 ^ 0x52;
        constantIndices[59] = (0xAE ^ 0xA9) ^ (0x46 ^ 0x7A);
        constantIndices[60] = 0x77 ^ 0x4B;
        constantIndices[61] = (3 + 39 - 14 + 117) ^ (61 + 119 - 135 + 127);
        constantIndices[62] = (0x30 ^ 0x34) ^ (0x37 ^ 0xD);
        constantIndices[63] = (23 + 42 - 62 + 146) ^ (15 + 16 - -112 + 27);
        constantIndices[64] = (53 + 59 - 63 + 84) ^ (35 + 173 - 71 + 60);
        constantIndices[65] = (203 + 116 - 133 + 41) ^ (100 + 127 - 209 + 144);
        constantIndices[66] = (56 + 107 - 147 + 116) ^ (179 + 47 - 145 + 117);
        constantIndices[67] = (0xBF ^ 0xBB) ^ (0x6C ^ 0x2B);
        constantIndices[68] = (0x8C ^ 0x86) ^ (0x3D ^ 0x73);
        // This last slot is not a constant position but the headerNames length: 0x5E ^ 0x1B = 0x45
        // = 69.
        constantIndices[69] = 0x5E ^ 0x1B;
    }


    /**
     * Base64-decodes the message to a UTF-8 string and XORs each of its chars with the secret's
     * chars, repeating the secret cyclically. Unlike the cipher methods it catches nothing:
     * malformed Base64 throws IllegalArgumentException, and a non-empty decoded message with an
     * empty secret makes the modulo divide by zero and throw ArithmeticException.
     */
    private static String decodeXor(final String message, final String secret) {
        final String decoded = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] keyChars = secret.toCharArray();
        // The key position starts at constantIndices[0], which is 0, so the first char pairs with
        // the first key char.
        int i = constantIndices[0];
        for (final char c : decoded.toCharArray()) {
            // Worked case: with a three-char secret, the char at position 4 is XORed with
            // keyChars[4 % 3], which is keyChars[1]. The result is cast back to char, so only the
            // 16-bit char value is kept.
            stringBuilder.append((char) (c ^ keyChars[((i++) % keyChars.length)]));
        }
        return stringBuilder.toString();
    }


    /**
     * Has the same flow and failure handling as decryptAes, but the digest, key algorithm and
     * cipher transformation all come from the literal arguments here rather than being fixed to
     * AES. Whether it succeeds therefore depends entirely on what those names resolve to in the
     * installed providers.
     */
    private static String decryptDefaultCipher(final String encryptedMessage, final String secret) {
        try {
            final SecretKeySpec key = new SecretKeySpec((MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8))), "");
            final Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE, as in the other cipher methods.
            cipher.init(constantIndices[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Decrypts with DES rather than AES. Apart from the key handling it follows the same
     * Base64-then-doFinal path and the same catch-all null result as decryptAes.
     */
    private static String decryptDes(final String encryptedMessage, final String secret) {
        try {
            // DES keys are 8 bytes, so the digest is cut to constantIndices[8], which is 8 bytes.
            // Arrays.copyOf would instead pad with zero bytes if the digest were shorter.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), constantIndices[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constantIndices[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Strict comparison: returns false when n equals n2.
     */
    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

}
