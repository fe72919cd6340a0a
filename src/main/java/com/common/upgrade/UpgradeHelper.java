package com.common.upgrade;

import android.app.Activity;

import com.common.upgrade.manager.UpgradeCallback;
import com.common.upgrade.manager.UpgradeManager;

/**
 * The app's handle on its update manager: the daily background check, and the dialog for a
 * version it found.
 */
public final class UpgradeHelper {
    private final UpgradeManager manager;

    /**
     * Holds the manager it is given; all work is forwarded to it.
     */
    public UpgradeHelper(UpgradeManager manager) {
        this.manager = manager;
    }

    /**
     * Only forwards; any delay or scheduling belongs to the manager.
     */
    public void checkInBackground(UpgradeCallback callback) {
        manager.askForNewVersionBackgroundDelay(callback);
    }

    /**
     * Returns whatever the manager reports for this cache key.
     */
    public boolean handleCheckResult(Activity activity, long cacheKey) {
        return manager.showUpgradeDialog(activity, cacheKey);
    }
}
