/*
 * URL schemes for the token service. getValue gives the text that TokenRequests puts before "://".
 */
package com.common.upgrade.jwt.net;

public enum UrlScheme {
    HTTP("http"),
    HTTPS("https");

    private final String value;

    UrlScheme(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
