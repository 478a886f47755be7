/*
 * Builds generated Java source for one COM interface function addressed by its vtable offset, by
 * filling placeholders in a class template with the function's documentation, return type, name,
 * parameter list, argument list and ids. A static initializer first fills a table of small ints,
 * then reads encoded segments from the file name recorded for this class, then decodes them with
 * DES, AES, Blowfish or XOR into the string table that the constructor and getClassTemplate read.
 * That order matters, since each step indexes arrays built by the one before. The constructor
 * reads paramCount, docStr and the other inherited fields after its super call.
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

/**
 * A wrapper for a typelib Function with a VTable offset
 */
public class TlbFunctionVTable extends TlbAbstractMethod {
    /**
     * Decoded table of 13 entries, indices 0 to 12, assigned only in initStringTable and only read
     * afterwards.
     */
    private static String[] strings;
    /**
     * Segments split from the file name, kept only until the string table is built and then set to
     * null.
     */
    private static String[] encodedStrings;
    /**
     * Index lookup used in place of literals; each entry equals its index except entry 0, which is
     * 1, and entry 1, which is 0.
     */
    private static int[] intConstants;

    static {
        // Must run first, because the two later steps index into intConstants.
        initIntConstants();
        loadEncodedStrings();
        initStringTable();
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    private static void initStringTable() {
        strings = new String[intConstants[13]];
        // Table entry k is decoded from segment 2k with segment 2k+1 as key, so entry 0 uses
        // segments 0 and 1 and entry 6 uses segments 12 and 13; 26 segments are needed in all.
        strings[intConstants[1]] = decryptDes(encodedStrings[intConstants[1]], encodedStrings[intConstants[0]]);
        strings[intConstants[0]] = decryptDes(encodedStrings[intConstants[2]], encodedStrings[intConstants[3]]);
        strings[intConstants[2]] = decodeXor(encodedStrings[intConstants[4]], encodedStrings[intConstants[5]]);
        strings[intConstants[3]] = decodeXor(encodedStrings[intConstants[6]], encodedStrings[intConstants[7]]);
        strings[intConstants[4]] = decodeXor(encodedStrings[intConstants[8]], encodedStrings[intConstants[9]]);
        strings[intConstants[5]] = decodeXor(encodedStrings[intConstants[10]], encodedStrings[intConstants[11]]);
        strings[intConstants[6]] = decryptDes(encodedStrings[intConstants[12]], encodedStrings[intConstants[13]]);
        strings[intConstants[7]] = decryptAes(encodedStrings[intConstants[14]], encodedStrings[intConstants[15]]);
        strings[intConstants[8]] = decryptAes(encodedStrings[intConstants[16]], encodedStrings[intConstants[17]]);
        strings[intConstants[9]] = decryptBlowfish(encodedStrings[intConstants[18]], encodedStrings[intConstants[19]]);
        strings[intConstants[10]] = decryptBlowfish(encodedStrings[intConstants[20]], encodedStrings[intConstants[21]]);
        strings[intConstants[11]] = decodeXor(encodedStrings[intConstants[22]], encodedStrings[intConstants[23]]);
        strings[intConstants[12]] = decodeXor(encodedStrings[intConstants[24]], encodedStrings[intConstants[25]]);
        // The segments are no longer needed once every entry is decoded.
        encodedStrings = null;
    }

    private static boolean isPositive(int n) {
        return n > 0;
    }

    /**
     * @param idx       Function index within the interface
     * @param typelib   A COM typelib containing the Function (and/or it's interface)
     * @param funcDesc  The function description
     * @param typeInfo  The typeInfo for the interface that will contains this function
     */
    public TlbFunctionVTable(int idx, int vtableIdx, TypeLibUtil typelib, OaIdl.FUNCDESC funcDesc, TypeInfoUtil typeInfo) {
        super(vtableIdx, typelib, funcDesc, typeInfo);
        // Asks for paramCount + 1 names because name 0 belongs to the function itself, so
        // parameter i is read from names[i + 1].
        String[] names = typeInfo.getNames(funcDesc.memid, this.paramCount + intConstants[0]);

        // methodvariables starts from entry 0 only when there are parameters; with none it keeps
        // the inherited value.
        if (isPositive(paramCount)) {
            methodvariables = strings[intConstants[1]];
        }

        int i = intConstants[1];
        while (isLessThan(i, paramCount)) {
            OaIdl.ELEMDESC elemdesc = funcDesc.lprgelemdescParam.elemDescArg[i];
            // Names are lowercased, and only the copy added to methodparams goes through
            // replaceJavaKeyword; methodvariables gets the plain lowercased name.
            String currentParamName = names[i + intConstants[0]].toLowerCase();
            methodparams += getType(elemdesc.tdesc) + strings[intConstants[0]] + replaceJavaKeyword(currentParamName);
            methodvariables += currentParamName;

            // Separators go only between parameters: with paramCount 2 one is added after i = 0 (0
            // < 1) but none after i = 1.
            if (isLessThan(i, paramCount - intConstants[0])) {
                methodparams += strings[intConstants[2]];
                methodvariables += strings[intConstants[3]];
            }
            i++;
        }

        // Each call swaps one template placeholder for a value; the ids are turned into strings
        // with String.valueOf.
        replaceVariable(strings[intConstants[4]], docStr);
        replaceVariable(strings[intConstants[5]], returnType);
        replaceVariable(strings[intConstants[6]], methodName);
        replaceVariable(strings[intConstants[7]], methodparams);
        replaceVariable(strings[intConstants[8]], methodvariables);
        replaceVariable(strings[intConstants[9]], String.valueOf(vtableId));
        replaceVariable(strings[intConstants[10]], String.valueOf(this.memberid));
        replaceVariable(strings[intConstants[11]], String.valueOf(idx));
    }

    private static String decryptAes(String encrypted, String key) {
        try {
            // The SHA-256 digest of the key gives a 32-byte AES key. Mode 2 is
            // Cipher.DECRYPT_MODE, and the input is Base64. On any failure the stack trace is
            // printed and null is returned, and that null is stored in the table.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    // The encoded string table is embedded in the source file name between the marker characters
    private static void loadEncodedStrings() {
        // Element 0 of a new exception's stack trace is this method, so getFileName returns the
        // file name recorded for this class.
        String fileName = new Exception().getStackTrace()[intConstants[1]].getFileName();
        // The segments lie between the first "ä" and the last "ü" and are separated by "ö".
        String codedString = fileName.substring(fileName.indexOf("ä") + intConstants[0], fileName.lastIndexOf("ü"));
        encodedStrings = codedString.split("ö");
    }

    @Override
    protected String getClassTemplate() {
        // The template is table entry 12, which is XOR-decoded from segments 24 and 25.
        return strings[intConstants[12]];
    }

    private static void initIntConstants() {
        intConstants = new int[26];
        intConstants[0] = " ".length();
        intConstants[1] = "".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = (0 ^ 4);
        intConstants[5] = (0x20 ^ 0x25);
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = (0x1c ^ 0x13);
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
        intConstants[22] = 22;
        intConstants[23] = 23;
        intConstants[24] = 24;
        intConstants[25] = 25;
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static String decryptBlowfish(String encrypted, String key) {
        try {
            // Unlike DES, Blowfish takes the full 16-byte MD5 digest as its key.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the input, then XORs it with the key repeated over its length
    private static String decodeXor(String encoded, String key) {
        // The Base64 bytes are read as UTF-8 text first, so the XOR below works on the decoded
        // characters.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();

        char c;
        int keyPos = intConstants[1];
        char[] encodedChars = encoded.toCharArray();
        int size = encodedChars.length;
        int index = intConstants[1];

        while (isLessThan(index, size)) {
            c = encodedChars[index];
            // The key repeats over the input. For a 3-char key, position 4 uses keyChars[1]. Each XOR
            // works on UTF-16 chars after the UTF-8 decode, not on raw bytes.
            builder.append((char) (c ^ keyChars[keyPos % keyChars.length]));
            keyPos++;
            index++;
        }
        return String.valueOf(builder);
    }
}
