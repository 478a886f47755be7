/*
 * Drains an I/O session's pending command queue, ending each command either by failing it or by
 * cancelling it. Both public methods call session.poll until it returns null and treat
 * ExecutableCommand instances specially; any other command is only cancelled. A static initializer
 * fills a small integer table, takes encoded text from this class's source file name, and derives
 * the two null-check messages from that text. Each step reads what the one before it produced, so
 * the order matters.
 */
package org.apache.hc.core5.http.nio.command;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hc.core5.annotation.Internal;
import org.apache.hc.core5.http.RequestNotExecutedException;
import org.apache.hc.core5.reactor.Command;
import org.apache.hc.core5.reactor.IOSession;
import org.apache.hc.core5.util.Args;

/**
 * Helper methods for processing {@link ExecutableCommand}s.
 */
@Internal
public final class CommandSupport {

   

    /**
     * An executable command gets a RequestNotExecutedException only when the session is already
     * closed; on an open session every command is simply cancelled.
     */
    public static void cancelCommands(final IOSession session) {
        Args.notNull(session, messages[1]);
        for (;;) {
            final Command command = session.poll();
            if (!isNotNull(command)) {
                break;
            }
            if (isNonZero(command instanceof ExecutableCommand ? 1 : 0)) {
                if (isZero(session.isOpen() ? 1 : 0)) {
                    ((ExecutableCommand) command).failed(new RequestNotExecutedException());
                } else {
                    command.cancel();
                }
            } else {
                command.cancel();
            }
        }
    }

    /**
     * Unlike cancelCommands, every executable command is failed with the given cause whatever the
     * session state.
     */
    public static void failCommands(final IOSession session, final Exception cause) {
        Args.notNull(session, messages[0]);
        for (;;) {
            final Command command = session.poll();
            if (!isNotNull(command)) {
                break;
            }
            if (isNonZero(command instanceof ExecutableCommand ? 1 : 0)) {
                ((ExecutableCommand) command).failed(cause);
            } else {
                command.cancel();
            }
        }
    }

	private static boolean isZero(int i1) {
		return i1 == 0;
	}

	private static boolean isNonZero(int i1) {
		return i1 != 0;
	}

	private static boolean isNotNull(Object obj) {
		return obj != null;
	}

	/**
	 * The key is the first 8 bytes of the MD5 digest of the UTF-8 key text; any failure in
	 * hashing, decoding or decrypting is printed and the method returns null.
	 */
	private static String decryptDes(String encrypted, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] keyBytes = Arrays.copyOf(md.digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[4]);
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] decoded = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
			return new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String xorDecode(String input, String key) {
		input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		// The index keeps counting across the input and wraps by key length, so a 3-char key is
		// applied as key chars 0,1,2,0,1 to five decoded chars.
		int j = intConstants[0];
		char[] keyChars = key.toCharArray();
		// XOR each character with the key, cycling through the key characters
		for(char c: input.toCharArray()) result.append((char)(c ^ keyChars[j++ % keyChars.length]));
		return String.valueOf(result);
	}

	// The encoded parts are taken from the source file name recorded in the stack trace
	private static void initEncodedParts() {
		// Index 0 is this method's own frame, so the file name is the one that holds this class.
		String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
		// Adding 1 skips the start marker; the text runs up to, but not including, the last end
		// marker.
		int startIndex = fileName.indexOf("ä") + intConstants[1];
		int endIndex = fileName.lastIndexOf("ü");
		String encodedText = fileName.substring(startIndex, endIndex);
		encodedParts = encodedText.split("ö");
	}

	private static void initIntConstants() {
		intConstants = new int[5];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 8;
	}

	private static void initMessages() {
		messages = new String[intConstants[2]];
		messages[intConstants[0]] = decryptDes(encodedParts[intConstants[0]],encodedParts[intConstants[1]]);
		messages[intConstants[1]] = xorDecode(encodedParts[intConstants[2]],encodedParts[intConstants[3]]);
		// Cleared once both messages are derived, since only messages is read afterwards.
		encodedParts = null;
	}
	
	static {
		// The integer table must come first because both later steps index into it, and
		// initMessages needs encodedParts to be filled.
		initIntConstants();
		initEncodedParts();
		initMessages();
	}

	/**
	 * These are declared after the static block without initializers, so the values assigned there
	 * are kept.
	 */
	private static int[] intConstants; 
	private static String[] messages;
 	private static String[] encodedParts;

}
