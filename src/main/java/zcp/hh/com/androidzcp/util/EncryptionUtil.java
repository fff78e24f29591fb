package zcp.hh.com.androidzcp.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The check sign code of the 健康快车 channel upload: AES/CBC/PKCS5Padding with the MD5 of the
 * password as key and the MD5 of the key string as IV, Base64 without line breaks.
 */
public final class EncryptionUtil {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private EncryptionUtil() {
    }

    public static String encrypt(String data, String password, String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // MD5 always gives 16 bytes, so any password yields an AES-128 key.
            byte[] aesKey = md5.digest(password.getBytes(UTF_8));
            // digest() resets the MessageDigest, so one instance serves both hashes. This one
            // gives the required 16-byte IV.
            byte[] iv = md5.digest(key.getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become unchecked, so callers need no try.
            throw new IllegalStateException("encryption failed", e);
        }
    }
}
