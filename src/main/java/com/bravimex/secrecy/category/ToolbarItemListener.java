/*
 * Maps bottom toolbar buttons to activity actions: 2 encrypts, 3 deletes the selection and 4 asks
 * where to decrypt it, while 1 and unknown ids do nothing. It always returns false.
 */
package com.bravimex.secrecy.category;

import com.bravimex.cloudfile.widget.BottomActionBarListener;
import com.bravimex.filemanager.AppLog;

class ToolbarItemListener implements BottomActionBarListener {
    final EncryptCategoryActivity activity;

    ToolbarItemListener(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onBarAction(int id) {
        switch(id) {
            case 1:
            default:
                break;
            case 2:
                AppLog.debug(AppLog.TAG, "第2个页面按钮");
                // resultPending blocks repeated encrypt taps until the task's onFinished clears
                // it.
                if (!activity.resultPending) {
                    activity.doEncrypt();
                    activity.resultPending = true;
                }
                break;
            case 3:
                activity.doDelete(activity.getSelectedFiles());
                break;
            case 4:
                activity.chooseDecryptDestination(activity.getSelectedFiles());
        }

        return false;
    }
}
