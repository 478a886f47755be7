/*
 * Wraps an output stream and adds each n passed to beforeWrite to a running count. The count can
 * be read as a long, or as an int with an overflow check, and can be reset to zero. The count
 * methods synchronize on the instance, so reads, resets and increments do not interleave. The
 * overflow messages are built by the static initializer before any instance exists. It builds an
 * index table, splits the source file name into encoded parts, and decodes pairs of them.
 */
package org.apache.commons.io.output;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CountingOutputStream extends ProxyOutputStream {
	private static String[] encodedParts;
	private static String[] messages;
	private static int[] constants;
	/**
	 * Grows as a long, and only resetByteCount sets it back to zero.
	 */
	private long count;

	@Override
	protected synchronized void beforeWrite(int n) {
		// Runs under the instance lock, like the getters, so concurrent increments are not lost.
		this.count += n;
	}

	public int getCount() {
		// A count of 2147483648, one past Integer.MAX_VALUE, compares as 1, so ArithmeticException
		// is thrown with messages 0 and 1 around the value; exactly Integer.MAX_VALUE still
		// returns.
		long result = this.getByteCount();
		if (isPositive(compareLongsAlt(result, Integer.MAX_VALUE))) {
			throw new ArithmeticException(String.valueOf(new StringBuilder().append(messages[constants[0]]).append(result).append(messages[constants[1]])));
		}

		return (int) result;
	}

	public int resetCount() {
		// The reset happens before the check, so even when this throws the counter is already
		// zero.
		long result = this.resetByteCount();
		if (isPositive(compareLongs(result, Integer.MAX_VALUE))) {
			throw new ArithmeticException(String.valueOf(new StringBuilder().append(messages[constants[2]]).append(result).append(messages[constants[3]])));
		}

		return (int) result;
	}

	public synchronized long getByteCount() {
		return count;
	}

	public synchronized long resetByteCount() {
		// Reading and clearing under one lock means no increment slips in between them.
		long tmp = count;
		this.count = 0L;
		return tmp;
	}

	public CountingOutputStream(OutputStream out) {
		super(out);
	}

	// The encoded message parts are carried in the source file name between the marker characters.
	private static void loadEncodedParts() {
		// Frame 0 is this method, so the name is that of the source file holding this class.
		String fileName = new Exception().getStackTrace()[constants[0]].getFileName();
		// The text runs from just past the first ä to before the last ü, and ö separates the
		// parts.
		String combinedData = fileName.substring(fileName.indexOf("\u00e4") + constants[1], fileName.lastIndexOf("\u00fc"));
		encodedParts = combinedData.split("\u00f6");
	}

	private static void initConstants() {
		constants = new int[8];
		// Each entry evaluates to its own index, 0 through 7, and constants[2] = 2 is
		// Cipher.DECRYPT_MODE when passed to Cipher.init.
		constants[0] = ((36 + 79 - -9 + 110) ^ (63 + 106 - 134 + 101)) & (0x74 ^ 0x6F ^ (0x63 ^ 0x1A) ^ (-" ".length()));
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = "   ".length();
		constants[4] = (0x28 ^ 0x11) ^ (0x5C ^ 0x61);
		constants[5] = (46 + 78 - -5 + 24) ^ (125 + 12 - 34 + 53);
		constants[6] = 0x6C ^ 0x6A;
		constants[7] = 0x44 ^ 0x43;
	}

	private static int compareLongsAlt(long first, long second) {
		// Gives -1, 0 or 1 like Long.compare, and compareLongs gives identical results.
		return first < second ? -1 : (first == second ? 0 : 1);
	}

	private static int compareLongs(long first, long second) {
		return first < second ? -1 : (first == second ? 0 : 1);
	}

	private static String xorDecode(String input, String key) {
		input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder output = new StringBuilder();

		char[] keyArray = key.toCharArray();
		int keyLength = keyArray.length;
		// The key cycles from index 0, so a 2-char key pairs input chars 0, 1, 2 with key chars 0,
		// 1, 0.
		int keyIndex = constants[0];

		for (char inputChar : input.toCharArray()) {
			output.append((char) (inputChar ^ keyArray[keyIndex % keyLength]));
			keyIndex++;
		}

		return output.toString();
	}

	private static boolean isPositive(int value) {
		return value > 0;
	}

	private static String decryptBlowfish(String input, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The key is the 16-byte MD5 digest of the key text.
			byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(constants[2], secretKey);
			byte[] inputBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
			byte[] decryptedBytes = cipher.doFinal(inputBytes);
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the slot gets null, which appends as "null" in the exception text.
			return null;
		}
	}

	private static String decryptAes(String input, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The 32-byte SHA-256 digest is the AES key.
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
		// There are four slots, and pairs (0,1), (2,3), (4,5) and (6,7) fill slots 0 to 3: two by
		// XOR, then AES, then Blowfish.
		messages = new String[constants[4]];
		messages[constants[0]] = xorDecode(encodedParts[constants[0]], encodedParts[constants[1]]);
		messages[constants[1]] = xorDecode(encodedParts[constants[2]], encodedParts[constants[3]]);
		messages[constants[2]] = decryptAes(encodedParts[constants[4]], encodedParts[constants[5]]);
		messages[constants[3]] = decryptBlowfish(encodedParts[constants[6]], encodedParts[constants[7]]);
		encodedParts = null;
	}

	static {
		// Constants come first because loadEncodedParts and every decoder index into them.
		initConstants();
		loadEncodedParts();
		initMessages();
	}
}
