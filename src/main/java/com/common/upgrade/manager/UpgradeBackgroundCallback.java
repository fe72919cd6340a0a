/*
 * Task callback for the background version check that forwards the result to the manager's handler
 * as message code 5, so it is processed on the handler's looper rather than the task's thread.
 */
package com.common.upgrade.manager;

import android.os.Message;

import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.util.task.TaskCallback;
import com.common.upgrade.util.task.TaskResult;

public class UpgradeBackgroundCallback implements TaskCallback<UpgradeInfo> {
    
    final UpgradeManager manager;

    public UpgradeBackgroundCallback(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(TaskResult<UpgradeInfo> output) {
        UpgradeInfo upgradeInfo = output.getResult();
        Message msg = manager.handler.obtainMessage();

        msg.what = 5;
        // A missing result leaves obj null, which the handler turns into an onError call and a
        // null info-listener call.
        if (upgradeInfo != null) {
            msg.obj = upgradeInfo;
        }
        manager.handler.sendMessage(msg);

    }

}
