/*
 * Task callback that turns a version-check result into a handler message. Code 6 means the result
 * carried an error, code 1 (with the info attached) means an update is available, and code 2
 * covers a missing result or no update.
 */
package com.common.upgrade.manager;

import android.os.Message;

import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.util.task.TaskCallback;
import com.common.upgrade.util.task.TaskResult;

class UpgradeCheckCallback implements TaskCallback<UpgradeInfo> {
    
    final UpgradeManager manager;

    UpgradeCheckCallback(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(TaskResult<UpgradeInfo> output) {
        UpgradeInfo upgradeInfo = output.getResult();

        Message msg = manager.handler.obtainMessage();
        if (upgradeInfo != null) {
            // A non-null error message wins over the availability flag.
            if (upgradeInfo.getErrorMessage() != null) { //ErrorMessage!=null means error!=null
               msg.what = 6;
            }else{
                // parseBoolean is true only for "true", ignoring case, so a null or any other flag
                // string falls through to code 2.
                if (Boolean.parseBoolean(upgradeInfo.getUpdateAvailable())) {
                    // The whole result is kept in a static field that every manager instance
                    // shares.
                    UpgradeManager.pendingResult = output;

                    msg.what = 1;
                    msg.obj = upgradeInfo;
                } else if (!Boolean.parseBoolean(upgradeInfo.getUpdateAvailable())) {
                    msg.what = 2;
                }
            }
        }else {
            msg.what = 2;
        }
        manager.handler.sendMessage(msg);
    }

}
