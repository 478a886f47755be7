package kong.unirest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HeaderNames {
    private static int[] indexes;
    private static String[] encodedNames;
    private static String[] decodedNames;
    public static final String ACCEPT_RANGES;
    public static final String EXPIRES;
    public static final String CONTENT_ENCODING;
    public static final String MAX_FORWARDS;
    public static final String TE;
    public static final String VARY;
    public static final String TIMEOUT;
    public static final String IF_MATCH;
    public static final String PROXY_AUTHORIZATION;
    public static final String IF;
    public static final String PRAGMA;
    public static final String DATE;
    public static final String ACCEPT;
    public static final String RETRY_AFTER;
    public static final String LOCK_TOKEN;
    public static final String DEPTH;
    public static final String WWW_AUTHENTICATE;
    public static final String FROM;
    public static final String IF_RANGE;
    public static final String TRAILER;
    public static final String ACCEPT_ENCODING;
    public static final String SERVER;
    public static final String CONNECTION;
    public static final String HOST;
    public static final String TRANSFER_ENCODING;
    public static final String IF_UNMODIFIED_SINCE;
    public static final String VIA;
    public static final String ALLOW;
    public static final String ACCEPT_LANGUAGE;
    public static final String ETAG;
    public static final String STATUS_URI;
    public static final String CONTENT_LOCATION;
    public static final String CONTENT_MD5;
    public static final String REFERER;
    public static final String DESTINATION;
    public static final String RANGE;
    public static final String CONTENT_TYPE;
    public static final String LAST_MODIFIED;
    public static final String CACHE_CONTROL;
    public static final String OVERWRITE;
    public static final String CONTENT_LANGUAGE;
    public static final String AUTHORIZATION;
    public static final String AGE;
    public static final String EXPECT;
    public static final String PROXY_AUTHENTICATE;
    public static final String USER_AGENT;
    public static final String CONTENT_LENGTH;
    public static final String IF_NONE_MATCH;
    public static final String IF_MODIFIED_SINCE;
    public static final String ACCEPT_CHARSET;
    public static final String WARNING;
    public static final String UPGRADE;
    public static final String CONTENT_RANGE;
    public static final String LOCATION;
    public static final String DAV;

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    private static String decryptAes(String encryptedText, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(indexes[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int keyIndex = indexes[0];
        char[] dataChars = data.toCharArray();
        int length = dataChars.length;
        int index = indexes[0];
        while (isLessThan(index, length)) {
            output.append((char) (dataChars[index] ^ keyArray[keyIndex % keyArray.length]));
            ++keyIndex;
            ++index;
            if (-"  ".length() <= 0) continue;
            return null;
        }
        return String.valueOf(output);
    }

    private static String decryptDes(String encryptedText, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), indexes[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(indexes[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptBlank(String encryptedText, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(indexes[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Builds the table of small integers used as array positions below.
    private static void initIndexes() {
        indexes = new int[56];
        HeaderNames.indexes[0] = ("   ".length() ^ (0x56 ^ 0x35)) & (0x7E ^ 0x12 ^ (0x6 ^ 0xA) ^ -" ".length());
        HeaderNames.indexes[1] = " ".length();
        HeaderNames.indexes[2] = "  ".length();
        HeaderNames.indexes[3] = "   ".length();
        HeaderNames.indexes[4] = 0x30 ^ 0x34;
        HeaderNames.indexes[5] = 0xB2 ^ 0xB7;
        HeaderNames.indexes[6] = 0x2D ^ 0x25 ^ (0xA9 ^ 0xA7);
        HeaderNames.indexes[7] = 0xAE ^ 0xA9;
        HeaderNames.indexes[8] = 105 + 58 - -38 + 0 ^ 143 + 95 - 148 + 103;
        HeaderNames.indexes[9] = 0x11 ^ 0x18;
        HeaderNames.indexes[10] = 0xB8 ^ 0xB2;
        HeaderNames.indexes[11] = 0x8C ^ 0xC3 ^ (0x1B ^ 0x5F);
        HeaderNames.indexes[12] = " ".length() ^ (0x1 ^ 0xC);
        HeaderNames.indexes[13] = 0x43 ^ 0x4E;
        HeaderNames.indexes[14] = 0x90 ^ 0x9E;
        HeaderNames.indexes[15] = 0x8A ^ 0x85;
        HeaderNames.indexes[16] = 0x28 ^ 0x1C ^ (0x97 ^ 0xB3);
        HeaderNames.indexes[17] = 0x36 ^ 0x27;
        HeaderNames.indexes[18] = 0x72 ^ 0x15 ^ (0x10 ^ 0x65);
        HeaderNames.indexes[19] = 0x59 ^ 0x16 ^ (0x6C ^ 0x30);
        HeaderNames.indexes[20] = 33 + 132 - 45 + 38 ^ 74 + 61 - 117 + 120;
        HeaderNames.indexes[21] = 77 + '\u008e' - 105 + 35 ^ 91 + '\u0003' - 80 + 114;
        HeaderNames.indexes[22] = 0xD6 ^ 0xC0;
        HeaderNames.indexes[23] = 0x6C ^ 0x7B;
        HeaderNames.indexes[24] = 0xB2 ^ 0xAA;
        HeaderNames.indexes[25] = 0x6C ^ 0x7C ^ (0x25 ^ 0x2C);
        HeaderNames.indexes[26] = 0x20 ^ 0x50 ^ (0x76 ^ 0x1C);
        HeaderNames.indexes[27] = 0x24 ^ 0x3F;
        HeaderNames.indexes[28] = 0x64 ^ 0x78;
        HeaderNames.indexes[29] = 0x1A ^ 0x7;
        HeaderNames.indexes[30] = 0xF5 ^ 0xB8 ^ (0x5F ^ 0xC);
        HeaderNames.indexes[31] = 0xAE ^ 0xB1;
        HeaderNames.indexes[32] = 0x54 ^ 0x74;
        HeaderNames.indexes[33] = 100 + 56 - 152 + 182 ^ 139 + 110 - 187 + 93;
        HeaderNames.indexes[34] = 0x2D ^ 0xF;
        HeaderNames.indexes[35] = 0x37 ^ 0x14;
        HeaderNames.indexes[36] = 0x20 ^ 0x4;
        HeaderNames.indexes[37] = 0x2D ^ 0x8;
        HeaderNames.indexes[38] = 0x61 ^ 0x10 ^ (0x13 ^ 0x44);
        HeaderNames.indexes[39] = 0x44 ^ 0x63;
        HeaderNames.indexes[40] = 0x56 ^ 0x58 ^ (0x4D ^ 0x6B);
        HeaderNames.indexes[41] = 0x55 ^ 0x7C;
        HeaderNames.indexes[42] = 0x4E ^ 0x64;
        HeaderNames.indexes[43] = 56 + '\u0084' - 144 + 110 ^ 0 + '~' - -50 + 1;
        HeaderNames.indexes[44] = 0xEA ^ 0xC6;
        HeaderNames.indexes[45] = 0x80 ^ 0xAD;
        HeaderNames.indexes[46] = 0xAD ^ 0xB5 ^ (0x79 ^ 0x4F);
        HeaderNames.indexes[47] = 0xA3 ^ 0x8E ^ "  ".length();
        HeaderNames.indexes[48] = 0x14 ^ 0x44 ^ (0x68 ^ 0x8);
        HeaderNames.indexes[49] = 0x3A ^ 0xB;
        HeaderNames.indexes[50] = 0xF3 ^ 0xC1;
        HeaderNames.indexes[51] = 0x60 ^ 0x14 ^ (0x6B ^ 0x2C);
        HeaderNames.indexes[52] = 86 + 'm' - 80 + 40 ^ 158 + 'o' - 142 + 48;
        HeaderNames.indexes[53] = 0x3B ^ 0xE;
        HeaderNames.indexes[54] = 46 + '\u0082' - 35 + 1 ^ 40 + '\u00ab' - 97 + 70;
        HeaderNames.indexes[55] = 0xBE ^ 0x89;
    }

    private HeaderNames() {
    }

    // Reads the encoded names out of this class's source file name in the stack trace.
    private static void initEncodedNames() {
        String fileName = new Exception().getStackTrace()[indexes[0]].getFileName();
        encodedNames = fileName.substring(fileName.indexOf("") + indexes[1], fileName.lastIndexOf("")).split("");
    }

    private static void initDecodedNames() {
        decodedNames = new String[indexes[55]];
        decodedNames[indexes[0]] = HeaderNames.decryptDes(encodedNames[indexes[0]], encodedNames[indexes[1]]);
        decodedNames[indexes[1]] = HeaderNames.decryptBlank(encodedNames[indexes[2]], encodedNames[indexes[3]]);
        decodedNames[indexes[2]] = HeaderNames.decryptXor(encodedNames[indexes[4]], encodedNames[indexes[5]]);
        decodedNames[indexes[3]] = HeaderNames.decryptXor(encodedNames[indexes[6]], encodedNames[indexes[7]]);
        decodedNames[indexes[4]] = HeaderNames.decryptBlank(encodedNames[indexes[8]], encodedNames[indexes[9]]);
        decodedNames[indexes[5]] = HeaderNames.decryptBlank(encodedNames[indexes[10]], encodedNames[indexes[11]]);
        decodedNames[indexes[6]] = HeaderNames.decryptAes(encodedNames[indexes[12]], encodedNames[indexes[13]]);
        decodedNames[indexes[7]] = HeaderNames.decryptXor(encodedNames[indexes[14]], encodedNames[indexes[15]]);
        decodedNames[indexes[8]] = HeaderNames.decryptDes(encodedNames[indexes[16]], encodedNames[indexes[17]]);
        decodedNames[indexes[9]] = HeaderNames.decryptXor(encodedNames[indexes[18]], encodedNames[indexes[19]]);
        decodedNames[indexes[10]] = HeaderNames.decryptAes(encodedNames[indexes[20]], encodedNames[indexes[21]]);
        decodedNames[indexes[11]] = HeaderNames.decryptAes(encodedNames[indexes[22]], encodedNames[indexes[23]]);
        decodedNames[indexes[12]] = HeaderNames.decryptDes(encodedNames[indexes[24]], encodedNames[indexes[25]]);
        decodedNames[indexes[13]] = HeaderNames.decryptDes(encodedNames[indexes[26]], encodedNames[indexes[27]]);
        decodedNames[indexes[14]] = HeaderNames.decryptBlank(encodedNames[indexes[28]], encodedNames[indexes[29]]);
        decodedNames[indexes[15]] = HeaderNames.decryptBlank(encodedNames[indexes[30]], encodedNames[indexes[31]]);
        decodedNames[indexes[16]] = HeaderNames.decryptDes(encodedNames[indexes[32]], encodedNames[indexes[33]]);
        decodedNames[indexes[17]] = HeaderNames.decryptDes(encodedNames[indexes[34]], encodedNames[indexes[35]]);
        decodedNames[indexes[18]] = HeaderNames.decryptAes(encodedNames[indexes[36]], encodedNames[indexes[37]]);
        decodedNames[indexes[19]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[20]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[21]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[22]] = HeaderNames.decryptDes("", "");
        decodedNames[indexes[23]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[24]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[25]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[26]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[27]] = HeaderNames.decryptAes("", "");
        decodedNames[indexes[28]] = HeaderNames.decryptDes("", "");
        decodedNames[indexes[29]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[30]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[31]] = HeaderNames.decryptAes("", "");
        decodedNames[indexes[32]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[33]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[34]] = HeaderNames.decryptDes("", "");
        decodedNames[indexes[35]] = HeaderNames.decryptDes("", "");
        decodedNames[indexes[36]] = HeaderNames.decryptDes("", "");
        decodedNames[indexes[37]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[38]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[39]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[40]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[41]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[42]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[43]] = HeaderNames.decryptAes("", "");
        decodedNames[indexes[44]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[45]] = HeaderNames.decryptAes("", "");
        decodedNames[indexes[46]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[47]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[48]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[49]] = HeaderNames.decryptAes("", "");
        decodedNames[indexes[50]] = HeaderNames.decryptBlank("", "");
        decodedNames[indexes[51]] = HeaderNames.decryptAes("", "");
        decodedNames[indexes[52]] = HeaderNames.decryptAes("", "");
        decodedNames[indexes[53]] = HeaderNames.decryptXor("", "");
        decodedNames[indexes[54]] = HeaderNames.decryptBlank("", "");
        encodedNames = null;
    }

    static {
        HeaderNames.initIndexes();
        HeaderNames.initEncodedNames();
        HeaderNames.initDecodedNames();
        ACCEPT_RANGES = decodedNames[indexes[0]];
        EXPIRES = decodedNames[indexes[1]];
        CONTENT_ENCODING = decodedNames[indexes[2]];
        MAX_FORWARDS = decodedNames[indexes[3]];
        TE = decodedNames[indexes[4]];
        VARY = decodedNames[indexes[5]];
        TIMEOUT = decodedNames[indexes[6]];
        IF_MATCH = decodedNames[indexes[7]];
        PROXY_AUTHORIZATION = decodedNames[indexes[8]];
        IF = decodedNames[indexes[9]];
        PRAGMA = decodedNames[indexes[10]];
        DATE = decodedNames[indexes[11]];
        ACCEPT = decodedNames[indexes[12]];
        RETRY_AFTER = decodedNames[indexes[13]];
        LOCK_TOKEN = decodedNames[indexes[14]];
        DEPTH = decodedNames[indexes[15]];
        WWW_AUTHENTICATE = decodedNames[indexes[16]];
        FROM = decodedNames[indexes[17]];
        IF_RANGE = decodedNames[indexes[18]];
        TRAILER = decodedNames[indexes[19]];
        ACCEPT_ENCODING = decodedNames[indexes[20]];
        SERVER = decodedNames[indexes[21]];
        CONNECTION = decodedNames[indexes[22]];
        HOST = decodedNames[indexes[23]];
        TRANSFER_ENCODING = decodedNames[indexes[24]];
        IF_UNMODIFIED_SINCE = decodedNames[indexes[25]];
        VIA = decodedNames[indexes[26]];
        ALLOW = decodedNames[indexes[27]];
        ACCEPT_LANGUAGE = decodedNames[indexes[28]];
        ETAG = decodedNames[indexes[29]];
        STATUS_URI = decodedNames[indexes[30]];
        CONTENT_LOCATION = decodedNames[indexes[31]];
        CONTENT_MD5 = decodedNames[indexes[32]];
        REFERER = decodedNames[indexes[33]];
        DESTINATION = decodedNames[indexes[34]];
        RANGE = decodedNames[indexes[35]];
        CONTENT_TYPE = decodedNames[indexes[36]];
        LAST_MODIFIED = decodedNames[indexes[37]];
        CACHE_CONTROL = decodedNames[indexes[38]];
        OVERWRITE = decodedNames[indexes[39]];
        CONTENT_LANGUAGE = decodedNames[indexes[40]];
        AUTHORIZATION = decodedNames[indexes[41]];
        AGE = decodedNames[indexes[42]];
        EXPECT = decodedNames[indexes[43]];
        PROXY_AUTHENTICATE = decodedNames[indexes[44]];
        USER_AGENT = decodedNames[indexes[45]];
        CONTENT_LENGTH = decodedNames[indexes[46]];
        IF_NONE_MATCH = decodedNames[indexes[47]];
        IF_MODIFIED_SINCE = decodedNames[indexes[48]];
        ACCEPT_CHARSET = decodedNames[indexes[49]];
        WARNING = decodedNames[indexes[50]];
        UPGRADE = decodedNames[indexes[51]];
        CONTENT_RANGE = decodedNames[indexes[52]];
        LOCATION = decodedNames[indexes[53]];
        DAV = decodedNames[indexes[54]];
    }
}
