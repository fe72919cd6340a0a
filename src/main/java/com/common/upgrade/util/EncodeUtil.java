/*
 * SignatureDigest uses this to turn SHA-256 output into text, so 32 bytes give 64 characters.
 */
package com.common.upgrade.util;

/**
 * Lower-case hex of bytes.
 */
public final class EncodeUtil {
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Each byte gives two digits, high nibble first, and the masks drop sign extension:
            // byte -1 gives "ff" and 0x0a gives "0a".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
