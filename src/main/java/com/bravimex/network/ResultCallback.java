/*
 * Single-method callback that gets a task's final string on the main thread; the string may be
 * null or empty when a request or parse failed.
 */
package com.bravimex.network;

public interface ResultCallback {
    void onResult(String result);
}
