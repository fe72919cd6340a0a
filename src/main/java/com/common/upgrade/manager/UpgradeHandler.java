/*
 * Dispatches the upgrade flow's numbered messages on the looper it is built with; the manager
 * passes the main looper. Code 1 dismisses the progress dialog and lets the manager show its
 * update dialog. Codes 2 and 6 report "no update" or "error" text through the message listener, or
 * as a short toast if none is set. Code 3 starts a download, and code 4 forwards a Boolean. Code 5
 * delivers a background check result to the upgrade callback, caches any available update and
 * records the query time.
 */
package com.common.upgrade.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.util.DialogUtil;
import com.common.upgrade.util.PreferenceUtil;
import com.common.upgrade.util.StringUtil;

class UpgradeHandler extends Handler {
    final UpgradeManager manager;

    UpgradeHandler(UpgradeManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // Any exception is printed and swallowed so it does not propagate out of
            // handleMessage.
            try {
                DialogUtil.dismiss(manager.progressDialog);

                UpgradeInfo upgradeInfo = (UpgradeInfo)msg.obj;

                manager.handleUpgradeInfo(upgradeInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 2:
            try {
                DialogUtil.dismiss(manager.progressDialog);
                // A registered message listener replaces the default short toast.
                if (manager.messageListener != null) {
                    manager.messageListener.onMessage(manager.getUpdateFailedMessage());
                } else {
                    DialogUtil.showToast(manager.context, manager.getUpdateFailedMessage(), Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case 3:
            UpgradeInfo upgradeInfo = (UpgradeInfo)msg.obj;
            manager.downloadNewVersion(upgradeInfo);
            break;

        case 4:
            // obj must be a Boolean here, or the cast throws ClassCastException.
            Boolean changeToInstall = (Boolean)msg.obj;
            manager.resultListener.onResult(changeToInstall);
            break;

        case 5: // background check version result
            // A null result reaches both the upgrade callback, as an error, and the info listener,
            // as null.
            if (msg.obj == null) {
                manager.upgradeCallback.onError("can not get upgradeinfo object");
                if (manager.upgradeInfoListener != null) {
                    manager.upgradeInfoListener.onUpgradeInfo(null);
                }
            } else {
                if (msg.obj instanceof UpgradeInfo) {
                    UpgradeInfo updateInfo = (UpgradeInfo)msg.obj;
                    if (!StringUtil.isEmpty(updateInfo.getErrorMessage())) {  // upgrade check error
                        manager.upgradeCallback.onError(updateInfo.getErrorMessage());
                    } else {
                        // The key stays -1 when no update is available. Otherwise the current time
                        // becomes the key of the cache's only entry, which showUpgradeDialog later
                        // looks up by the key passed to onUpdateResult.
                        long cacheKey = -1;
                        if (Boolean.parseBoolean(updateInfo.getUpdateAvailable())) {
                            cacheKey = System.currentTimeMillis();
                            manager.upgradeInfoCache.clear();
                            manager.upgradeInfoCache.put(cacheKey, updateInfo);
                        }
                        manager.upgradeCallback.onUpdateResult(Boolean.parseBoolean(updateInfo.getUpdateAvailable()), cacheKey);
                        // The query time is saved only when the check succeeded without an error
                        // message; askForNewVersionBackgroundDelaySelect compares against it.
                        PreferenceUtil.saveLastQueryTime(manager.context, System.currentTimeMillis());
                    }

                    // The info listener is called for error results as well, unlike
                    // onUpdateResult.
                    if (manager.upgradeInfoListener != null) {
                        manager.upgradeInfoListener.onUpgradeInfo(updateInfo);
                    }
                }
            }
            break;
            
        case 6:
            try {//message when error!=null
                DialogUtil.dismiss(manager.progressDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (manager.messageListener != null) {
                manager.messageListener.onMessage(manager.getUpdateErrorMessage());
            } else {
                DialogUtil.showToast(manager.context, manager.getUpdateErrorMessage(), Toast.LENGTH_SHORT);
            }
            break;

        default:
            break;
        }
    }
}
