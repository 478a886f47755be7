/*
 * A Writer that refuses all output: write and flush always throw IOException, while close does
 * nothing, and one shared INSTANCE is built when the class loads. The exception texts are not
 * literals. The static initializer fills an index table, splits the source file name from the
 * stack trace into encoded parts, and decodes pairs of those parts with XOR, DES, Blowfish or AES
 * into the messages array. write and flush read messages through constants, so both arrays must be
 * ready before any instance method runs.
 */
package org.apache.commons.io.output;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ClosedWriter extends Writer {
	public static final ClosedWriter INSTANCE;
	@Deprecated
	public static final ClosedWriter CLOSED_WRITER;
	private static String[] encodedParts;
	/**
	 * Each entry evaluates to its own index, 0 through 9, and constants[2], which is 2, is the
	 * Cipher.DECRYPT_MODE value passed to Cipher.init.
	 */
	private static int[] constants;
	private static String[] messages;

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		// Messages 1 to 4 are placed around the whole cbuf array turned into a String, then off
		// and len; the array is not sliced by off or len, and nothing is written.
		throw new IOException(
				String.valueOf(new StringBuilder().append(messages[constants[1]]).append(new String(cbuf)).append(messages[constants[2]]).append(off).append(messages[constants[3]]).append(len)
						.append(messages[constants[4]])));
	}

	private static String xorDecode(String input, String key) {
		// The input is Base64 text, and its decoded bytes are read as UTF-8 before the XOR step.
		input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder output = new StringBuilder();

		char[] keyArray = key.toCharArray();
		int keyLength = keyArray.length;
		// The key cycles from its first char, so with a 3-char key input chars 0, 1, 2 and 3 use
		// key chars 0, 1, 2 and 0; an empty key makes the modulo divide by zero.
		int keyIndex = constants[0];

		for (char inputChar : input.toCharArray()) {
			output.append((char) (inputChar ^ keyArray[keyIndex % keyLength]));
			keyIndex++;
		}

		return output.toString();
	}

	@Override
	public void flush() throws IOException {
		// Every flush fails with messages[0], the DES-decoded text.
		throw new IOException(messages[constants[0]]);
	}

	@Override
	public void close() throws IOException {
	}

	// The encoded message parts are carried in the source file name between the marker characters.
	private static void loadEncodedParts() {
		// Frame 0 of a new exception's trace is this method, so the file name is that of the
		// source file holding this class.
		String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
		// constants[1] is 1, so the text starts just past the first ä and ends before the last ü.
		String combinedData = fileName.substring(fileName.indexOf("\u00e4") + constants[1], fileName.lastIndexOf("\u00fc"));
		encodedParts = combinedData.split("\u00f6");
	}

	private static String decryptBlowfish(String input, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The Blowfish key is the 16-byte MD5 digest of the key text's UTF-8 bytes.
			byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(constants[2], secretKey);
			byte[] inputBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(inputBytes);
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as bad Base64 or bad padding, is printed and becomes null, so the
			// message slot holds null and shows as "null" when appended.
			return null;
		}
	}

	private static String decryptDes(String input, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
			// DES takes an 8-byte key, so the 16-byte MD5 digest is cut to its first constants[8]
			// = 8 bytes.
			byte[] truncatedKey = Arrays.copyOf(keyBytes, constants[8]);
			SecretKeySpec secretKey = new SecretKeySpec(truncatedKey, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constants[2], secretKey);
			byte[] inputBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(inputBytes);
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptAes(String input, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// SHA-256 yields 32 bytes, used whole as the AES key.
			byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(constants[2], secretKey);
			byte[] inputBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(inputBytes);
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Each message is decoded from an (encoded text, key) pair of parts.
	private static void initMessages() {
		// There are five slots, and part pairs (0,1), (2,3), (4,5), (6,7) and (8,9) fill slots 0
		// to 4 in order.
		messages = new String[constants[5]];
		messages[constants[0]] = decryptDes(encodedParts[constants[0]], encodedParts[constants[1]]);
		messages[constants[1]] = decryptBlowfish(encodedParts[constants[2]], encodedParts[constants[3]]);
		messages[constants[2]] = xorDecode(encodedParts[constants[4]], encodedParts[constants[5]]);
		messages[constants[3]] = decryptBlowfish(encodedParts[constants[6]], encodedParts[constants[7]]);
		messages[constants[4]] = decryptAes(encodedParts[constants[8]], encodedParts[constants[9]]);
		// Once cleared, a second call would fail with NullPointerException.
		encodedParts = null;
	}

	private static void initConstants() {
		constants = new int[10];
		constants[0] = (0x5D ^ 0x79) & (~(0x5B ^ 0x7F));
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = "   ".length();
		constants[4] = (0x9F ^ 0xB6) ^ (0x36 ^ 0x1B);
		constants[5] = (72 + 116 - 146 + 94) ^ (120 + 19 - 29 + 31);
		constants[6] = 0x10 ^ 0x16;
		constants[7] = 0x66 ^ 0x61;
		constants[8] = 0x18 ^ 0x10;
		constants[9] = 0xF8 ^ 0xA5 ^ (0xC4 ^ 0x90);
	}

	static {
		// Order matters because every helper indexes constants and messages needs encodedParts.
		// INSTANCE is built only after messages are ready.
		initConstants();
		loadEncodedParts();
		initMessages();
		INSTANCE = new ClosedWriter();
		// Both fields name the same object.
		CLOSED_WRITER = INSTANCE;
	}
}
