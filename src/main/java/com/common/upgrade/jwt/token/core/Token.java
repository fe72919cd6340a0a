package com.common.upgrade.jwt.token.core;

import org.json.JSONObject;

/**
 * The update service's answer to the uuid: the token to sign requests with.
 */
public class Token {
    private final String token;

    public Token(JSONObject data) {
        // A missing token field leaves null, which callers must check.
        token = data.optString("token", null);
    }

    public String getToken() {
        return token;
    }
}
