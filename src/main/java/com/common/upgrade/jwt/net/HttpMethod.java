/*
 * Request methods for the token requests, each with a lower-case name from getValue.
 */
package com.common.upgrade.jwt.net;

public enum HttpMethod {
    GET("get"),
    POST("post");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
