/*
 * Single-method callback that reports one boolean result to its caller.
 */
package com.common.upgrade.manager;

public interface BooleanResultListener {

    public void onResult(boolean isAvailable);
}
