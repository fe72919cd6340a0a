/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and turns the ciphertext into a Base64
 * string using its own encoder. The network task uses encryptAes to build its uuid query value,
 * and toBase64 can also be called on its own. Each cryptographic failure is printed and turns into
 * a null result.
 */
package com.bravimex.network;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec {

    /**
     * The key bytes come from the platform default charset and must be 16, 24 or 32 bytes long for
     * AES, or init throws InvalidKeyException and the method returns null; a null key or input
     * throws NullPointerException, which is not caught.
     */
    public static String encryptAes(String key, String encStr) {
        byte[] result = null;
        try {
            String iv = "1269571569384021";
            IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 加密模式初始化参数
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
            // doFinal pads to the 16-byte block size, so an input of 20 UTF-8 bytes gives 32 bytes
            // of ciphertext.
            result = cipher.doFinal(encStr.getBytes("utf-8"));
            return toBase64(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final char[] ALPHABET= ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toCharArray();

    /**
     * Packs each 3 input bytes into a 24-bit int and emits four 6-bit alphabet indexes, then
     * handles a 1- or 2-byte tail with "=" padding; empty input returns an empty string.
     */
    public static String toBase64(byte[] data) {
        int start = 0;
        int len = data.length;
        StringBuffer buff = new StringBuffer(len *3/2);
        // end is the last index that still starts a full 3-byte group; for 5 bytes end is 2, so
        // one group runs and i stops at 3.
        int end = len - 3;
        int i = start;
        int n = 0;
        while (i <= end) {
            int d = ((((int)data[i]) & 0x0ff) << 16) |
                    ((((int)data[i+1]) & 0x0ff) << 8) |
                    (((int)data[i+2]) & 0x0ff);
            buff.append(ALPHABET[(d >> 18) & 63]);
            buff.append(ALPHABET[(d >> 12) & 63]);
            buff.append(ALPHABET[(d >> 6) & 63]);
            buff.append(ALPHABET[d & 63]);
            i += 3;
            // a space after every 15 encoded groups
            if (n++ >= 14) {
                n = 0;
                buff.append(" ");
            }
        }
        // With 5 bytes i is 3, which equals len - 2, so the two leftover bytes give three
        // characters and one "="; a single leftover byte gives two characters and "==".
        if (i == start + len - 2) {
            int d = ((((int)data[i]) & 0x0ff) << 16) |
                    ((((int)data[i+1]) & 255) << 8);
            buff.append(ALPHABET[(d >> 18) & 63]);
            buff.append(ALPHABET[(d >> 12) & 63]);
            buff.append(ALPHABET[(d >> 6) & 63]);
            buff.append("=");
        } else if (i == start + len - 1) {
            int d = ((((int)data[i]) & 0x0ff) << 16);
            buff.append(ALPHABET[(d >> 18) & 63]);
            buff.append(ALPHABET[(d >> 12) & 63]);
            buff.append("==");
        }
        return buff.toString();
    }
}
