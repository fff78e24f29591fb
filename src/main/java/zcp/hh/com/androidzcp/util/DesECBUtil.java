package zcp.hh.com.androidzcp.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding, as the 怡动数字体育 platform wants its request data.
 */
public final class DesECBUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private DesECBUtil() {
    }

    /** Encrypts with the first 8 bytes of key; the result is Base64 without line breaks. */
    public static String encryptDES(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF_8))));
            // NO_WRAP keeps the Base64 on one line so it can go into a request unchanged.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES encryption failed", e);
        }
    }
}
