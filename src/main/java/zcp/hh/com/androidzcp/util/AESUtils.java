package zcp.hh.com.androidzcp.util;

import android.util.Base64;

import java.net.URLDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reading of encrypted QR codes: AES/CBC/PKCS5Padding over Base64 text, then URL decoding.
 */
public final class AESUtils {
    private static final String CHARSET = "UTF-8";

    private AESUtils() {
    }

    /** Decrypts Base64 cipher text with a 16-byte key and a 16-byte IV. */
    public static String decrypt(String key, String iv, String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV are the UTF-8 bytes of the strings. The key must be 16, 24 or 32 bytes
        // and the IV exactly 16, or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(CHARSET), "AES"),
                new IvParameterSpec(iv.getBytes(CHARSET)));
        // Whitespace around the scanned text is trimmed. A wrong key or corrupt text throws from
        // doFinal.
        byte[] plain = cipher.doFinal(Base64.decode(cipherText.trim(), Base64.DEFAULT));
        return new String(plain, CHARSET);
    }

    /** Undoes the URL encoding of the decrypted payload (names are Chinese). */
    public static String decode(String text) throws Exception {
        return URLDecoder.decode(text, CHARSET);
    }
}
