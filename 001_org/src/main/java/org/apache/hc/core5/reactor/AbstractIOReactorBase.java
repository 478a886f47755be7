/*
 * Serves as the base for I/O reactors, handing each outbound connect to a worker from the
 * IOWorkers.Selector that the subclass supplies. Static initialization builds the int table, cuts
 * pieces from this class's source-file name, and Blowfish-decrypts them in pairs into two labels.
 * One label goes to the null check on remoteEndpoint; the other is the message of the shutdown
 * exception. connect refuses to start once the status is ordered after ACTIVE, and shuts the
 * reactor down when a worker reports shutdown.
 */
package org.apache.hc.core5.reactor;

import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.concurrent.FutureCallback;
import org.apache.hc.core5.net.NamedEndpoint;
import org.apache.hc.core5.util.Args;
import org.apache.hc.core5.util.Timeout;

abstract class AbstractIOReactorBase implements ConnectionInitiator, IOReactorService {

    private static String[] encodedParts;
    private static String[] decodedStrings;
    private static int[] intConstants;

    static {
        initIntConstants();
        initEncodedParts();
        initDecodedStrings();
    }

    private static void initIntConstants() {
        intConstants = new int[4];
        // A value ANDed with its own complement, so this is zero.
        intConstants[0] = (" ".length() & ~" ".length() & ~" ".length() & ~" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
    }

    private static void initDecodedStrings() {
        decodedStrings = new String[intConstants[2]];
        decodedStrings[intConstants[0]] = decryptBlowfish(encodedParts[intConstants[0]],
                encodedParts[intConstants[1]]);
        decodedStrings[intConstants[1]] = decryptBlowfish(encodedParts[intConstants[2]],
                encodedParts[intConstants[3]]);
        encodedParts = null;
    }

    /**
     * Keys Blowfish with the 16-byte MD5 digest of key and decrypts in mode intConstants[2], which
     * is 2, Cipher.DECRYPT_MODE; failures are printed and return null.
     */
    private static String decryptBlowfish(final String cipherText, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("MD5")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                    "Blowfish");

            final Cipher cipher =
                    Cipher.getInstance("Blowfish");
            cipher.init(intConstants[2], secretKey);

            final byte[] decrypted = cipher.doFinal(
                    Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8)));

            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isPositive(final int value) {
        return (value > 0 ? true : false);
    }

    private static void initEncodedParts() {
        final String fileName = new Exception()
                .getStackTrace()[intConstants[0]]
                .getFileName();

        final String content = fileName.substring(
                fileName.indexOf("\u00e4") + intConstants[1],
                fileName.lastIndexOf("\u00fc")
        );

        // Pieces are split on "ö"; four are read, as two cipher-text/key pairs.
        encodedParts = content.split("\u00f6");
    }

    abstract IOWorkers.Selector getWorkerSelector();

    @Override
    public final Future<IOSession> connect(
            final NamedEndpoint remoteEndpoint,
            final SocketAddress remoteAddress,
            final SocketAddress localAddress,
            final Timeout timeout,
            final Object attachment,
            final FutureCallback<IOSession> callback) throws IOReactorShutdownException {
        Args.notNull(remoteEndpoint, decodedStrings[intConstants[0]]);
        "".length();

        // Enum compareTo gives the ordinal difference, so any status declared after ACTIVE is
        // positive and rejected, while ACTIVE itself gives 0 and proceeds.
        if (isPositive(getStatus().compareTo(IOReactorStatus.ACTIVE))) {
            throw new IOReactorShutdownException(decodedStrings[intConstants[1]]);
        }

        try {
            // Each call asks the selector for the next worker, which does the actual connect.
            return getWorkerSelector().next().connect(
                    remoteEndpoint, remoteAddress, localAddress, timeout, attachment, callback);
        } catch (IOReactorShutdownException ex) {
            // A worker that is already shut down triggers shutdown of the whole reactor before the
            // same exception is rethrown to the caller.
            initiateShutdown();
            throw ex;
        }
    }

}
