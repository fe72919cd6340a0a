package com.common.upgrade.jwt.crypto;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device's request id: a name-based UUID of the given seed.
 */
public final class UuidGenerator {
    public static String generate(String seed) {
        // Name-based (version 3) UUID, so the same seed always gives the same id.
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
