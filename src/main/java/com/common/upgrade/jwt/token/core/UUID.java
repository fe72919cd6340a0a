package com.common.upgrade.jwt.token.core;

import org.json.JSONObject;

/**
 * The update service's answer to the whitelist request: the device's uuid, encrypted.
 */
public class UUID {
    private final String uuid;

    public UUID(JSONObject data) {
        // Null when the answer lacks a uuid field.
        uuid = data.optString("uuid", null);
    }

    public String getUuid() {
        return uuid;
    }
}
