/*
 * Dialog cancel listener that finishes the given activity when the dialog is cancelled, unless
 * that activity is null or already finishing.
 */
package com.common.upgrade.manager;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final UpgradeManager manager;
    final Activity activity;

    FinishOnCancelListener(UpgradeManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
