package core.reader.fttecnologias.com.customutils.util;

import java.util.Arrays;

/**
 * Holds secret characters in a char array that is overwritten when it is cleared or outgrown.
 */
public class SecureString {
    private char[] chars = new char[8];
    private int length;

    public void append(char c) {
        if (length == chars.length) {
            char[] larger = Arrays.copyOf(chars, length * 2);
            Arrays.fill(chars, '\0');
            chars = larger;
        }
        chars[length++] = c;
    }

    public void deleteLast() {
        if (length > 0) {
            chars[--length] = '\0';
        }
    }

    public void clear() {
        Arrays.fill(chars, '\0');
        length = 0;
    }

    public int length() {
        return length;
    }

    public char[] getCharArray() {
        return Arrays.copyOf(chars, length);
    }
}
