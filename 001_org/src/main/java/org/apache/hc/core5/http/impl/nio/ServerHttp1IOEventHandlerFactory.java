/*
 * Builds one server-side HTTP/1.1 event handler per I/O session. createHandler picks the URI
 * scheme, starts a TLS upgrade when a TLS strategy is set and the scheme calls for it, and then
 * wraps a duplexer from the factory in a ServerHttp1IOEventHandler. Class initialisation must
 * finish before any constructor runs, because the constructor's null-check message comes from
 * decodedStrings. That string is read from this class's source file name and decrypted during
 * static initialisation.
 */
package org.apache.hc.core5.http.impl.nio;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.annotation.Contract;
import org.apache.hc.core5.annotation.ThreadingBehavior;
import org.apache.hc.core5.http.URIScheme;
import org.apache.hc.core5.http.nio.ssl.TlsStrategy;
import org.apache.hc.core5.reactor.EndpointParameters;
import org.apache.hc.core5.reactor.IOEventHandler;
import org.apache.hc.core5.reactor.IOEventHandlerFactory;
import org.apache.hc.core5.reactor.ProtocolIOSession;
import org.apache.hc.core5.util.Args;
import org.apache.hc.core5.util.Timeout;

/**
 * Factory for fully asynchronous server side
 * {@link org.apache.hc.core5.reactor.IOEventHandler}
 * implementations for the {@code HTTP/1.1} protocol.
 */
@Contract(threading = ThreadingBehavior.IMMUTABLE_CONDITIONAL)
public class ServerHttp1IOEventHandlerFactory implements IOEventHandlerFactory {

    /**
     * lookupParts lives only through class initialisation. decodedStrings keeps the one decoded
     * message given to Args.notNull.
     */
    private static String[] lookupParts;
    private final ServerHttp1StreamDuplexerFactory streamDuplexerFactory;
    /**
     * When null, createHandler never upgrades, and every handler gets the plain HTTP scheme.
     */
    private final TlsStrategy tlsStrategy;
    private final Timeout handshakeTimeout;
    private static int[] lookupConstants;
    private static String[] decodedStrings;

    /**
     * Only the duplexer factory is checked; tlsStrategy and handshakeTimeout may be null.
     */
    public ServerHttp1IOEventHandlerFactory(
            final ServerHttp1StreamDuplexerFactory streamDuplexerFactory,
            final TlsStrategy tlsStrategy,
            final Timeout handshakeTimeout) {
        // A null duplexer factory is rejected here, with decodedStrings[0] as the message.
        this.streamDuplexerFactory = Args.notNull(streamDuplexerFactory, decodedStrings[lookupConstants[0]]);
        this.tlsStrategy = tlsStrategy;
        this.handshakeTimeout = handshakeTimeout;
    }

    @Override
    public IOEventHandler createHandler(final ProtocolIOSession ioSession, final Object attachment) {
        // This stays the scheme only when tlsStrategy is null.
        String scheme = URIScheme.HTTP.id;
        if (isNotNull(tlsStrategy)) {
            // With endpoint parameters, the endpoint's scheme is used, and TLS starts only when
            // that scheme matches HTTPS.
            if (isNonZero(attachment instanceof EndpointParameters ? 1 : 0)) {
                final EndpointParameters endpoint = (EndpointParameters) attachment;
                scheme = endpoint.getScheme();
                if (isNonZero(URIScheme.HTTPS.same(scheme) ? 1 : 0)) {
                    tlsStrategy.upgrade(
                            ioSession,
                            endpoint,
                            endpoint.getAttachment(),
                            handshakeTimeout,
                            null);
                }
            } else {
                // Any other attachment, null included, is treated as HTTPS and passed to upgrade
                // as is, with no endpoint.
                scheme = URIScheme.HTTPS.id;
                tlsStrategy.upgrade(
                        ioSession,
                        null,
                        attachment,
                        handshakeTimeout,
                        null);
            }
        }
        // The scheme chosen above goes to the duplexer factory, so the duplexer sees HTTPS even
        // while the handshake may still be in progress.
        return new ServerHttp1IOEventHandler(streamDuplexerFactory.create(scheme, ioSession));
    }

    /**
     * The DES key is the first 8 bytes (lookupConstants[2]) of the MD5 digest of the key text. The
     * input is Base64 and the output is read as UTF-8. Any failure prints the stack trace and
     * returns null, so the notNull message can be null.
     */
    private static String desDecrypt(String desEncryptedString, String desDecodeKey) {
        try {
            final SecretKeySpec desSecretKeySpec = new SecretKeySpec(
                    java.util.Arrays.copyOf(java.security.MessageDigest.
                            getInstance("MD5").
                            digest(desDecodeKey.getBytes(StandardCharsets.UTF_8)),
                            lookupConstants[2]),
                    "DES"
            );

            final Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, desSecretKeySpec);
            return new String(desCipher.doFinal(java.util.Base64.getDecoder().decode(desEncryptedString.
                    getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initLookupParts() {
        // Frame 0 is this method, so the file name is this class's source file. If there is no
        // "ä", the start is -1 + 1 = 0. If there is no "ü", substring throws. Fewer than two parts
        // makes initDecodedStrings throw, which fails class initialisation.
        lookupParts = new Exception().getStackTrace()[lookupConstants[0]].getFileName().substring(
                new Exception().getStackTrace()[lookupConstants[0]].getFileName().indexOf("ä") + lookupConstants[1],
                new Exception().getStackTrace()[lookupConstants[0]].getFileName().lastIndexOf("ü")
        ).split("ö");
    }

    private static void initDecodedStrings() {
        // Holds exactly one slot, index 0.
        decodedStrings = new String[lookupConstants[1]];
        decodedStrings[lookupConstants[0]] = desDecrypt(lookupParts[lookupConstants[0]], lookupParts[lookupConstants[1]]);

        lookupParts = null;
    }

    /**
     * Value 8 is the DES key length, and values 0 and 1 are array indexes.
     */
    private static void initConstants() {
        lookupConstants = new int[4];
        lookupConstants[0] = 0;
        lookupConstants[1] = 1;
        lookupConstants[2] = 8;
        lookupConstants[3] = 2;
    }

    static {
        // The order is required. Each later step indexes lookupConstants, and initDecodedStrings
        // consumes and then clears lookupParts.
        initConstants();
        initLookupParts();
        initDecodedStrings();
    }

    private static boolean isNotNull(final Object source) {
        return source != null;
    }

    private static boolean isNonZero(final int i) {
        return i != 0;
    }
}
