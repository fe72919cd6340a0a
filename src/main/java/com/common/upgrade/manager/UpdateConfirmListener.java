/*
 * Confirm handler for the optional-update dialog. A registered info listener receives the update
 * info. Otherwise the Play Store page is tried, and if it cannot open, a code 3 message makes the
 * manager's handler start downloadNewVersion. Unlike the forced variant, this handler leaves the
 * activity open.
 */
package com.common.upgrade.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;

import com.common.upgrade.model.UpgradeInfo;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final UpgradeManager manager;
    final UpgradeInfo info;
    final Activity activity;

    UpdateConfirmListener(UpgradeManager manager, UpgradeInfo info, Activity activity) {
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
                Message msg = manager.handler.obtainMessage();
                msg.what = 3;
                msg.obj = info;
                manager.handler.sendMessage(msg);
            }
        }
    }
}
