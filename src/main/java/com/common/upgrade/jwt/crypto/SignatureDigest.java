package com.common.upgrade.jwt.crypto;

import com.common.upgrade.util.EncodeUtil;

import java.security.DigestException;
import java.security.MessageDigest;

/**
 * The signature of a request: hex SHA-256 of its signature base.
 */
public final class SignatureDigest {
    public static String digest(String base) throws DigestException {
        try {
            // Any failure, including a missing SHA-256, UTF-8 or a null base, becomes a
            // DigestException carrying its cause.
            return EncodeUtil.encode(MessageDigest.getInstance("SHA-256").digest(base.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }
}
