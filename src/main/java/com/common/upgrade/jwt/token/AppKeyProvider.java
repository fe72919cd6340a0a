package com.common.upgrade.jwt.token;

import android.content.Context;

import com.bravimex.filemanager.FileManagerConfig;

/**
 * The app's key with the update service, from the app's shipped settings.
 */
final class AppKeyProvider {
    static String getAppKey(Context context) {
        // Falls back to an empty key when the setting is absent.
        return FileManagerConfig.getConfigStore().getString("upgrade_app_key", "");
    }
}
