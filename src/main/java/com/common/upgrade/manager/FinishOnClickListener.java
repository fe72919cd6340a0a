/*
 * Dialog button listener that finishes the given activity whichever button is pressed; the which
 * argument is ignored, and a null or already finishing activity is left alone.
 */
package com.common.upgrade.manager;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final UpgradeManager manager;
    final Activity activity;

    FinishOnClickListener(UpgradeManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
