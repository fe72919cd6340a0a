package com.app.startup;

import android.content.Context;

import com.bravimex.filemanager.FileManagerConfig;
import com.common.upgrade.UpgradeHelper;
import com.common.upgrade.manager.UpgradeManager;

/**
 * The app's updater: its update helper, made once from the product and app ids of the app's
 * shipped settings (none when they are missing).
 */
public enum Updater {
    INSTANCE;

    private UpgradeHelper helper;

    /**
     * Synchronized so concurrent first calls make one helper. When create returns null, helper
     * stays null and the next call tries again. Missing ids are passed as empty strings.
     */
    public synchronized UpgradeHelper getUpgradeHelper(Context context) {
        if (helper == null) {
            UpgradeManager manager = UpgradeManager.create(context.getApplicationContext(),
                    FileManagerConfig.getConfigStore().getString("upgrade_product_id", ""),
                    FileManagerConfig.getConfigStore().getString("upgrade_app_id", ""));
            if (manager != null) {
                helper = new UpgradeHelper(manager);
            }
        }
        return helper;
    }
}
