/*
 * Encrypts data with AES in CBC mode, choosing either no padding or PKCS5 padding by a flag.
 */
package core.reader.fttecnologias.com.customutils.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtility {

    private CryptoUtility() {
    }

    // AES/CBC with the given IV; padding 0x00 means none, so data must be whole blocks
    public static byte[] AESEncrypt(byte[] key, byte[] iv, byte[] data, int padding) {
        try {
            Cipher cipher = Cipher.getInstance(padding == 0x00 ? "AES/CBC/NoPadding" : "AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // Wrong key or IV sizes, and with no padding a length that is not a multiple of 16,
            // surface here as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
