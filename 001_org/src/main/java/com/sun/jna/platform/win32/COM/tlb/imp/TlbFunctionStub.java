/*
 * Builds the Java source stub for one COM function described in a type library. When the class
 * loads, the static initializer fills an index table, splits a list of encoded texts out of the
 * file name in its own stack frame, and turns each text into a template piece with a Base64
 * routine (XOR, DES, AES or Blowfish). The constructor reads the function's documentation and
 * names, builds the parameter list and the variable list, and writes them with the other function
 * data into the template through the inherited replaceVariable.
 */
package com.sun.jna.platform.win32.COM.tlb.imp;

import com.sun.jna.platform.win32.COM.TypeInfoUtil;
import com.sun.jna.platform.win32.COM.TypeLibUtil;
import com.sun.jna.platform.win32.OaIdl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TlbFunctionStub extends TlbAbstractMethod {

	/**
	 * Raw pieces split from the stack-frame file name; kept only until decodeStrings has read
	 * them, then set to null.
	 */
	private static String[] encodedStrings;

	/**
	 * Every array index and loop start in this class is read from here, so this table must be
	 * filled before anything else runs.
	 */
	private static int[] intConstants;
	/**
	 * Template keys, separators and the class template, read by the constructor and
	 * getClassTemplate; an entry is null if its routine failed.
	 */
	private static String[] decodedStrings;

	static {
		// The order is required: loadEncodedStrings and decodeStrings index through intConstants,
		// and decodeStrings reads encodedStrings, so any other order throws a
		// NullPointerException.
		initIntConstants();
		loadEncodedStrings();
		decodeStrings();
	}

	private static void initIntConstants() {
		// Sized to cover the highest index that decodeStrings reads from encodedStrings.
		intConstants = new int[22];
		intConstants[0] = " ".length();
		intConstants[1] = (9 ^ 3 ^ (0x9C ^ 0xBE))
				& (47 + 5 - -40 + 39 ^ 98 + 15 - -41 + 17 ^ -" ".length());
		intConstants[2] = "  ".length();
		intConstants[3] = "   ".length();
		intConstants[4] = 0xB7 ^ 0xB3;
		intConstants[5] = 0x2B ^ 0x2E;
		intConstants[6] = 0x9C ^ 0x9A;
		intConstants[7] = 0x1B ^ 0x59 ^ (0xF2 ^ 0xB7);
		intConstants[8] = 125 + 128 - 230 + 150 ^ 154 + 161 - 151 + 1;
		intConstants[9] = 0xA8 ^ 0x84 ^ (0x1C ^ 0x39);
		intConstants[10] = 177 + 142 - 199 + 86 ^ 68 + 141 - 60 + 47;
		intConstants[11] = 0x8E ^ 0x85;
		intConstants[12] = 57 + 48 - 3 + 30 ^ 62 + 62 - 10 + 22;
		intConstants[13] = 0x64 ^ 0x15 ^ (0x3B ^ 0x47);
		intConstants[14] = 0x2B ^ 0x25;
		intConstants[15] = 87 + 129 - 13 + 1 ^ 154 + 146 - 120 + 15;
		intConstants[16] = 0x9A ^ 0x8A;
		intConstants[17] = 0x8E ^ 0x8B ^ (0x1C ^ 0x08);
		intConstants[18] = 1 ^ 0x53 ^ (3 ^ 0x43);
		intConstants[19] = 0xA0 ^ 0xB3;
		intConstants[20] = 4 ^ 0x36 ^ (6 ^ 0x20);
		intConstants[21] = 0xBD ^ 0xA8;
	}

	/**
	 * Constructor
	 * 
	 * @param index
	 *            Index of the function
	 * @param typeLib
	 *            TLB type library
	 * @param funcDesc
	 *            Function description
	 * @param typeInfo
	 *            TLB type information
	 */
	public TlbFunctionStub(int index, final TypeLibUtil typeLib, OaIdl.FUNCDESC funcDesc,
			final TypeInfoUtil typeInfo) {
		// paramCount, methodparams, methodvariables, returnType, vtableId and memberid are not
		// declared here; they are read after this call.
		super(index, typeLib, funcDesc, typeInfo);
		// Get documentation for function
		final TypeInfoUtil.TypeInfoDoc doc = typeInfo.getDocumentation(funcDesc.memid);
		final String name = doc.getName();
		final String docString = doc.getDocString();
		// Get names of function and parameters
		final String[] names = typeInfo.getNames(funcDesc.memid, paramCount + intConstants[0]);
		// Create parameters
		if (isPositive(paramCount)) {
			// The variable list is reset only when there are parameters; with zero parameters it
			// keeps its earlier value.
			methodvariables = decodedStrings[intConstants[1]];
		}
		for (int paramIndex = intConstants[1]; isLess(paramIndex, paramCount); ) {
			// Build parameters
			OaIdl.ELEMDESC elemDesc = funcDesc.lprgelemdescParam.elemDescArg[paramIndex];
			// The same lowercased name goes into both lists, but only the parameter-list copy
			// passes through replaceJavaKeyword.
			String paramName = names[paramIndex + intConstants[0]].toLowerCase();
			methodparams += getType(elemDesc.tdesc) + decodedStrings[intConstants[0]]
					+ replaceJavaKeyword(paramName);
			// Build variable overview
			methodvariables += paramName;
			// Separators are added after every parameter but the last, so three parameters give
			// two separators in each list.
			if (isLess(paramIndex, paramCount - intConstants[0])) {
				methodparams += decodedStrings[intConstants[2]];
				methodvariables += decodedStrings[intConstants[3]];
			}
			paramIndex++;
		}
		// Replace variables in the template
		replaceVariable(decodedStrings[intConstants[4]], docString);
		replaceVariable(decodedStrings[intConstants[5]], returnType);
		replaceVariable(decodedStrings[intConstants[6]], name);
		replaceVariable(decodedStrings[intConstants[7]], methodparams);
		replaceVariable(decodedStrings[intConstants[8]], String.valueOf(vtableId));
		replaceVariable(decodedStrings[intConstants[9]], String.valueOf(memberid));
	}

	private static boolean isPositive(final int i) {
		return i > 0;
	}

	@Override
	protected String getClassTemplate() {
		// Returns null if the AES decoding of this entry failed during class loading.
		return decodedStrings[intConstants[10]];
	}

	// Base64-decodes the value, then XORs it with the key characters in turn
	private static String xorDecode(String obfuscatedValue, final String key) {
		// The Base64 bytes are read back as UTF-8 text, so the XOR works on chars, not on raw
		// bytes.
		obfuscatedValue = new String(Base64.getDecoder().decode(obfuscatedValue.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		final StringBuilder decoded = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		int index = intConstants[1];
		for (final char c : obfuscatedValue.toCharArray()) {
			// The key repeats cyclically: with a three-char key, the fifth char uses keyChars[4 %
			// 3], which is keyChars[1].
			decoded.append((char) (c ^ keyChars[index % keyChars.length]));
			index++;
		}
		return String.valueOf(decoded);
	}

	// The encoded strings are carried in the source file name recorded in the stack trace
	private static void loadEncodedStrings() {
		// Takes the file name of the frame picked by intConstants[1], keeps the text between the
		// first ä and the last ü, and splits it on ö.
		String fileName = new Exception().getStackTrace()[intConstants[1]].getFileName();
		fileName = fileName.substring(fileName.indexOf("\u00E4") + intConstants[0],
				fileName.lastIndexOf("\u00FC"));
		encodedStrings = fileName.split("\u00F6");
	}

	private static void decodeStrings() {
		// Each decoded entry uses two neighbouring encoded pieces, the data followed by its key.
		decodedStrings = new String[intConstants[11]];
		decodedStrings[intConstants[1]] = desDecrypt(encodedStrings[intConstants[1]], encodedStrings[intConstants[0]]);
		decodedStrings[intConstants[0]] = xorDecode(encodedStrings[intConstants[2]], encodedStrings[intConstants[3]]);
		decodedStrings[intConstants[2]] = blowfishDecrypt(encodedStrings[intConstants[4]],
				encodedStrings[intConstants[5]]);
		decodedStrings[intConstants[3]] = desDecrypt(encodedStrings[intConstants[6]], encodedStrings[intConstants[7]]);
		decodedStrings[intConstants[4]] = xorDecode(encodedStrings[intConstants[8]], encodedStrings[intConstants[9]]);
		decodedStrings[intConstants[5]] = xorDecode(encodedStrings[intConstants[10]],
				encodedStrings[intConstants[11]]);
		decodedStrings[intConstants[6]] = xorDecode(encodedStrings[intConstants[12]],
				encodedStrings[intConstants[13]]);
		decodedStrings[intConstants[7]] = aesDecrypt(encodedStrings[intConstants[14]], encodedStrings[intConstants[15]]);
		decodedStrings[intConstants[8]] = xorDecode(encodedStrings[intConstants[16]],
				encodedStrings[intConstants[17]]);
		decodedStrings[intConstants[9]] = xorDecode(encodedStrings[intConstants[18]],
				encodedStrings[intConstants[19]]);
		decodedStrings[intConstants[10]] = aesDecrypt(encodedStrings[intConstants[20]],
				encodedStrings[intConstants[21]]);
		// The encoded pieces are no longer needed once decoded.
		encodedStrings = null;
	}

	private static boolean isLess(final int i, final int j) {
		return i < j;
	}

	/**
	 * The key is the MD5 digest of the key text; any failure prints the stack trace and returns
	 * null.
	 */
	private static String blowfishDecrypt(final String encrypted, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			final Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(intConstants[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The key is the SHA-256 digest of the key text; on failure it prints the stack trace and
	 * returns null.
	 */
	private static String aesDecrypt(final String encrypted, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
			final Cipher cipher = Cipher.getInstance("AES");
			cipher.init(intConstants[2], secretKey);
			return new String(
					cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * The DES key is the MD5 digest of the key text cut to the length held in intConstants[8].
	 */
	private static String desDecrypt(final String encrypted, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)),
							intConstants[8]),
					"DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
