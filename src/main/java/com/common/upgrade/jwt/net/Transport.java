package com.common.upgrade.jwt.net;

import java.io.Reader;

/**
 * Sends a request and gives the answer's body, or null when the answer is not 200.
 */
public interface Transport {
    String TAG = "Transport";

    Reader execute();

    /**
     * Called after every execute, whether it succeeded or not.
     */
    void shutdown();
}
