/*
 * Confirm handler for the forced-update dialog. When the manager has an info listener, that
 * listener receives the update info. Otherwise the Play Store page is tried, with an in-app
 * download as fallback, and the activity is finished.
 */
package com.common.upgrade.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;

import com.common.upgrade.model.UpgradeInfo;

class ForceUpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpgradeManager manager;
    final UpgradeInfo info;
    final Activity activity;

    ForceUpdateConfirmListener(UpgradeManager manager, UpgradeInfo info, Activity activity) {
        this.manager = manager;
        this.info = info;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (manager.upgradeInfoListener != null) {
            manager.upgradeInfoListener.onUpgradeInfo(info);
        } else {
            boolean jumpGpResult = manager.jumpToGooglePlay(activity, info);
            if (!jumpGpResult) {
                // When the store page cannot be opened, message code 3 makes the manager's handler
                // call downloadNewVersion with this info on the handler's looper.
                Message msg = manager.handler.obtainMessage();
                msg.what = 3;
                msg.obj = info;
                manager.handler.sendMessage(msg);
            }
            // The activity is finished only on this path; when an info listener is set, it stays
            // open.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
    
}
