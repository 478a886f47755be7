/*
 * Static helpers for blank checks, logging by a one-letter level, hex conversion both ways and
 * fixed-length PIN buffers.
 */
package core.reader.fttecnologias.com.customutils.util;

import android.util.Log;

import java.util.Arrays;

public final class CustomUtils {

    private CustomUtils() {
    }

    public static boolean isNullOrBlank(String value) {
        // Strings of only whitespace count as blank.
        return value == null || value.trim().isEmpty();
    }

    // level is one of V, D, I, W, E as in android.util.Log
    public static void printLog(char level, String tag, String message) {
        int priority;
        switch (level) {
            case 'V': priority = Log.VERBOSE; break;
            case 'D': priority = Log.DEBUG; break;
            case 'I': priority = Log.INFO; break;
            case 'W': priority = Log.WARN; break;
            // Any other letter, lowercase included, logs at ERROR.
            default: priority = Log.ERROR;
        }
        // String.valueOf turns a null message into the text null.
        Log.println(priority, tag, String.valueOf(message));
    }

    public static String bytesToHexStr(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A Byte argument prints unsigned, so -1 gives FF and {0x0A, -1} gives 0AFF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        // An odd length drops the last digit, and a pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // the PIN's characters, then pad up to length
    public static byte[] getPaddedCharArrayForPin(char[] pin, int length, byte pad) {
        // Example: PIN 1990, length 16, pad 0xFF gives 31 39 39 30 and then twelve FF bytes; each
        // char keeps only its low 8 bits, and a PIN longer than length throws.
        byte[] padded = new byte[length];
        Arrays.fill(padded, pad);
        for (int i = 0; i < pin.length; i++) {
            padded[i] = (byte) pin[i];
        }
        return padded;
    }
}
