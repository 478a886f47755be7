package org.apache.hc.core5.http.impl.nio;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.http.HttpVersion;
import org.apache.hc.core5.http.ProtocolVersion;
import org.apache.hc.core5.net.InetAddressUtils;

/**
 * Default implementation of an I/O event handler for fully asynchronous server side of the {@code HTTP/1.1}
 * protocol.
 */
public class ServerHttp1IOEventHandler extends AbstractHttp1IOEventHandler {

    /**
     * Both arrays are filled only during class initialisation. lookupParts is cleared once
     * decodedStrings holds the three decoded strings that toString appends.
     */
    private static String[] lookupParts, decodedStrings;
    private static int[] lookupConstants;

    /**
     * Creates an instance of ServerHttp1IOEventHandler with the given
     * {@link ServerHttp1StreamDuplexer}.
     *
     * @param streamListener the stream duplexer of the connection.
     */
    public ServerHttp1IOEventHandler(final ServerHttp1StreamDuplexer streamListener) {
        super(streamListener);
    }

    /**
     * If no protocol version has been set the default value HTTP/1.1 is assumed.
     */
    @Override
    public ProtocolVersion getProtocolVersion() {
        final ProtocolVersion protocolVersion = super.getProtocolVersion();
        return protocolVersion != null ? protocolVersion : HttpVersion.HTTP_1_1;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        InetAddressUtils.formatAddress(buf, getRemoteAddress());
        // Decoded string 0 goes between the remote and local address. Strings 1 and 2 go before
        // and after the duplexer state.
        buf.append(decodedStrings[lookupConstants[0]]);
        InetAddressUtils.formatAddress(buf, getLocalAddress());
        buf.append(decodedStrings[lookupConstants[1]]);
        streamDuplexer.appendState(buf);
        buf.append(decodedStrings[lookupConstants[2]]);
        return buf.toString();
    }

    /**
     * Entry 6 is 8, the DES key length in bytes. desDecrypt uses it to cut the MD5 digest down to
     * size.
     */
    private static void initConstants() {
        lookupConstants = new int[7];
        lookupConstants[0] = 0;
        lookupConstants[1] = 1;
        lookupConstants[2] = 2;
        lookupConstants[3] = 3;
        lookupConstants[4] = 4;
        lookupConstants[5] = 5;
        lookupConstants[6] = 8;
    }

    private static void initLookupParts() {
        // Frame 0 of a fresh exception is this method, so its file name is this class's source
        // file. The inputs are the text after the first "ä" and before the last "ü", split on "ö".
        // initDecodedStrings reads six parts, so fewer fails class initialisation.
        lookupParts = new Exception().getStackTrace()[lookupConstants[0]].getFileName().substring(
                new Exception().getStackTrace()[lookupConstants[0]].getFileName().indexOf("ä")
                        + lookupConstants[1],
                new Exception().getStackTrace()[lookupConstants[0]].getFileName().lastIndexOf("ü")
        ).split("ö");
    }

    private static void initDecodedStrings() {
        decodedStrings = new String[lookupConstants[3]];
        // Parts come in ciphertext/key pairs: 0–1 are XOR, 2–3 are DES, 4–5 are AES.
        decodedStrings[lookupConstants[0]] = xorDecode(lookupParts[lookupConstants[0]], lookupParts[lookupConstants[1]]);
        decodedStrings[lookupConstants[1]] = desDecrypt(lookupParts[lookupConstants[2]], lookupParts[lookupConstants[3]]);
        decodedStrings[lookupConstants[2]] = aesDecrypt(lookupParts[lookupConstants[4]], lookupParts[lookupConstants[5]]);

        lookupParts = null;
    }

    static {
        // The order is required. Both later initialisers index through lookupConstants, and
        // initDecodedStrings reads the lookupParts that initLookupParts sets.
        initConstants();
        initLookupParts();
        initDecodedStrings();
    }

    private static String xorDecode(String xorEncryptedString, String xorDecodeKey) {
        // The input is Base64 of UTF-8 text, so the XOR runs over decoded chars rather than raw
        // bytes.
        xorEncryptedString = new String(java.util.Base64.getDecoder().decode(xorEncryptedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder xorString = new StringBuilder();
        final char[] xorDecodeKeyCharArray = xorDecodeKey.toCharArray();
        for (int i = lookupConstants[0], j = lookupConstants[0], n = xorEncryptedString.toCharArray().length; isLessThan(i, n); i++, j++) {
            // The key repeats cyclically. With a 3-char key, char 4 uses key char 1 (4 % 3).
            xorString.append((char) (xorEncryptedString.toCharArray()[i] ^ xorDecodeKeyCharArray[j % xorDecodeKeyCharArray.length]));
        }

        return xorString.toString();
    }

    private static String desDecrypt(String desEncryptedString, String desDecodeKey) {
        try {
            // DES needs an 8-byte key, so only the first 8 of MD5's 16 digest bytes are used.
            final SecretKeySpec desSecretKeySpec = new SecretKeySpec(
                    java.util.Arrays.copyOf(java.security.MessageDigest.
                            getInstance("MD5").
                            digest(desDecodeKey.getBytes(StandardCharsets.UTF_8)),
                            lookupConstants[6]),
                    "DES"
            );

            final Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, desSecretKeySpec);
            return new String(desCipher.doFinal(java.util.Base64.getDecoder().decode(desEncryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            // On any failure the result is null, and toString then appends the text "null".
            ex.printStackTrace();
            return null;
        }
    }

    private static String aesDecrypt(String aesEncryptedString, String aesDecodeKey) {
        try {
            // SHA-256 gives 32 bytes, so this makes a 256-bit AES key.
            SecretKeySpec aesSecretKeySpec = new SecretKeySpec(
                    java.security.MessageDigest.
                            getInstance("SHA-256").
                            digest(aesDecodeKey.getBytes(StandardCharsets.UTF_8)),
                    "AES"
            );

            final Cipher aesCipher = Cipher.getInstance("AES");

            aesCipher.init(Cipher.DECRYPT_MODE, aesSecretKeySpec);
            return new String(aesCipher.
                    doFinal(java.util.Base64.getDecoder().decode(aesEncryptedString.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(final int i, int n) {
        return i < n;
    }
}
