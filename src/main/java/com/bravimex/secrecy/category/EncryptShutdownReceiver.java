/*
 * Asks EncryptCategoryActivity's current task to stop when the device is shutting down; other
 * broadcasts, or a shutdown with no task running, are only logged and otherwise ignored.
 */
package com.bravimex.secrecy.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.filemanager.AppLog;

class EncryptShutdownReceiver extends BroadcastReceiver {
    final EncryptCategoryActivity activity;

    EncryptShutdownReceiver(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.debug("FileCategoryActivityBase", "mShutdownReceiver, action:" + action);
        if(Intent.ACTION_SHUTDOWN.equals(action) && this.activity.currentTask != null) {
            this.activity.currentTask.requestStop();
        }

    }
}
