package com.common.upgrade.jwt.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the uuid the update service sends: Base64 of AES (ECB, PKCS5) under the first 16 bytes
 * of SHA-256 of the app key.
 */
public final class UuidDecryptor {
    public static String decrypt(String encrypted, String appKey) throws Exception {
        // Cutting the 32-byte SHA-256 to 16 bytes gives an AES-128 key; the service must derive it
        // the same way.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(appKey.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // NO_WRAP expects the Base64 on one line; a wrong key or text throws.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
    }
}
