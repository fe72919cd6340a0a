/*
 * Receives the built config object, or null with invalid.
 */
package com.bravimex.cache;

public interface ConfigCallback {
    void onConfigResult(Object object, ResultType resultType);
}
