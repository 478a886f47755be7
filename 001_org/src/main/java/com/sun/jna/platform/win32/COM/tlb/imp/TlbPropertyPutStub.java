/*
 * Generates Java source for a COM property-put method from a type-library function description, by
 * filling placeholders in a text template. The template, the placeholder names and the joining
 * strings sit in a nine-entry table that the static initializer decodes once, at class load, from
 * the class's source file name. Each entry is decoded by one of three schemes (DES, AES or Base64
 * plus XOR) from a ciphertext and key pair. The constructor then builds the parameter list and
 * substitutes description, name, parameters, vtable id and member id.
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

public class TlbPropertyPutStub extends TlbAbstractMethod {
    /**
     * Raw ciphertext/key pairs read from the file name; set to null once decodeStrings has used
     * them.
     */
    private static String[] encodedParts;
    private static String[] decodedStrings;
    /**
     * Index table where each entry equals its own position, so intConstants[i] is simply i.
     */
    private static int[] intConstants;

    static {
        // The order matters: both later steps index through intConstants, and decodeStrings reads
        // the parts that loadEncodedParts fills.
        initConstants();
        loadEncodedParts();
        decodeStrings();
    }

    @Override
    protected String getClassTemplate() {
        // The template is entry 8, the one produced by xorDecode.
        return decodedStrings[intConstants[8]];
    }

    // The encoded string table and its keys are stored in this class's source file name.
    private static void loadEncodedParts() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        // Element 0 of a fresh exception's stack trace is this method, so its file name is this
        // class's source file.
        String filename = stackTrace[intConstants[0]].getFileName();
        // Takes the text after the first "ä" up to the last "ü" and splits it on "ö"; for "xäaöbü"
        // this gives ["a", "b"]. Eighteen parts are needed.
        int start = filename.indexOf("ä") + intConstants[1];
        int end = filename.lastIndexOf("ü");
        String data = filename.substring(start, end);
        encodedParts = data.split("ö");
    }

    private static boolean isLess(int a, int b) {
        return a < b;
    }

    private static void decodeStrings() {
        decodedStrings = new String[intConstants[9]];

        // Entry i is decoded from parts 2i (ciphertext) and 2i+1 (key).
        decodedStrings[intConstants[0]] = desDecrypt(encodedParts[intConstants[0]], 
            encodedParts[intConstants[1]]);
        
        decodedStrings[intConstants[1]] = desDecrypt(encodedParts[intConstants[2]], 
            encodedParts[intConstants[3]]);
        
        decodedStrings[intConstants[2]] = aesDecrypt(encodedParts[intConstants[4]], 
            encodedParts[intConstants[5]]);
        
        decodedStrings[intConstants[3]] = desDecrypt(encodedParts[intConstants[6]], 
            encodedParts[intConstants[7]]);
        
        decodedStrings[intConstants[4]] = xorDecode(encodedParts[intConstants[8]], 
            encodedParts[intConstants[9]]);
        
        decodedStrings[intConstants[5]] = xorDecode(encodedParts[intConstants[10]], 
            encodedParts[intConstants[11]]);
        
        decodedStrings[intConstants[6]] = desDecrypt(encodedParts[intConstants[12]], 
            encodedParts[intConstants[13]]);
        
        decodedStrings[intConstants[7]] = aesDecrypt(encodedParts[intConstants[14]], 
            encodedParts[intConstants[15]]);
        
        decodedStrings[intConstants[8]] = xorDecode(encodedParts[intConstants[16]], 
            encodedParts[intConstants[17]]);

        encodedParts = null;
    }

    private static String xorDecode(String encoded, String key) {
        // The Base64 bytes are turned back into UTF-8 text first, so the XOR works per char, not
        // per byte.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        for (char c : encoded.toCharArray()) {
            // The key repeats by modulo: with a three-char key, the fourth char uses keyChars[1].
            // An empty key throws ArithmeticException.
            sb.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        }
        return sb.toString();
    }

    private static void initConstants() {
        intConstants = new int[18];
        intConstants[0] = 0;
        intConstants[1] = 0 ^ 1;
        intConstants[2] = 0 ^ 2;
        intConstants[3] = 0 ^ 3;
        intConstants[4] = 0 ^ 4;
        intConstants[5] = 0 ^ 5;
        intConstants[6] = 0 ^ 6;
        intConstants[7] = 0 ^ 7;
        // 166 ^ 174 is 8; the other XOR pairs below likewise reduce to their own index.
        intConstants[8] = 0 ^ (166 ^ 174);
        intConstants[9] = 0 ^ 9;
        intConstants[10] = 0 ^ (11 ^ 1);
        intConstants[11] = 0 ^ (120 ^ 115);
        intConstants[12] = 0 ^ (17 ^ 29);
        intConstants[13] = 0 ^ 13;
        intConstants[14] = 0 ^ (131 ^ 141);
        intConstants[15] = 0 ^ 15;
        intConstants[16] = 0 ^ (73 ^ 89);
        intConstants[17] = 0 ^ 17;
    }

    private static String aesDecrypt(String encoded, String key) {
        try {
            // The AES key is the 32-byte SHA-256 digest of the key text; mode and padding are the
            // provider defaults for "AES".
            SecretKeySpec aesKey = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], aesKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, the stack trace is printed and the table entry becomes null.
            return null;
        }
    }

    public TlbPropertyPutStub(int vtableId, TypeLibUtil tlbInfo, OaIdl.FUNCDESC fDesc, TypeInfoUtil typeInfo) {
        super(vtableId, tlbInfo, fDesc, typeInfo);

        TypeInfoUtil.TypeInfoDoc typeDoc = typeInfo.getDocumentation(fDesc.memid);
        String description = typeDoc.getDocString();
        // The method name is entry 0 used as a prefix, followed by the documented member name.
        String name = decodedStrings[intConstants[0]] + typeDoc.getName();
        // Requests one more name than there are parameters.
        String[] params = typeInfo.getNames(fDesc.memid, this.paramCount + intConstants[1]);
        
        int index = intConstants[0];
        while (isLess(index, this.paramCount)) {
            OaIdl.ELEMDESC desc = fDesc.lprgelemdescParam.elemDescArg[index];
            String cPNative = getType(desc);
            // Each parameter is its native type, entry 1, and the lowercased name with Java
            // keywords replaced.
            this.methodparams += cPNative + decodedStrings[intConstants[1]] + 
                replaceJavaKeyword(params[index].toLowerCase());
            // Entry 2 goes between parameters only, so with two parameters it is added once, after
            // index 0.
            if (isLess(index, this.paramCount - intConstants[1])) {
                this.methodparams += decodedStrings[intConstants[2]];
            }
            index++;
        }

        // Entries 3 through 7 are the placeholder keys that replaceVariable fills in the template.
        replaceVariable(decodedStrings[intConstants[3]], description);
        replaceVariable(decodedStrings[intConstants[4]], name);
        replaceVariable(decodedStrings[intConstants[5]], this.methodparams);
        replaceVariable(decodedStrings[intConstants[6]], String.valueOf(this.vtableId));
        replaceVariable(decodedStrings[intConstants[7]], String.valueOf(this.memberid));
    }

    private static String desDecrypt(String encoded, String key) {
        try {
            // MD5 gives 16 bytes, and only the first 8 are kept because a DES key is 8 bytes long.
            SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], desKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
