/*
 * Receives a background check's outcome: either availability with the cache key for
 * showUpgradeDialog, or an error message.
 */
package com.common.upgrade.manager;

public interface UpgradeCallback {
    public void onUpdateResult(boolean isAvailable, long cacheKey);

    public void onError(String message);
}
