/*
 * One receiver, registered on the application context, listens for finished downloads. onReceive
 * ignores any download other than the id saved in PreferenceUtil, then asks DownloadManager for
 * its status. On success it saves the APK's local URI and the DOWNLOADED state, then runs
 * DownloadNewVersionJob for the saved version. Otherwise it clears all saved download info.
 */
package com.common.upgrade.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.bravimex.filemanager.FileManagerApplication;
import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.report.status.StatusCallback;
import com.common.upgrade.task.DownloadNewVersionJob;
import com.common.upgrade.util.DebugLog;
import com.common.upgrade.util.DownloadState;
import com.common.upgrade.util.PreferenceUtil;

/**
 * Waits for the download of a new version: when it completes, keeps the APK's location and
 * state and opens the installer on it.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Kept so that repeated calls to register add only one receiver.
     */
    private static DownloadCompleteReceiver instance;
    private boolean silentInstall;
    public static synchronized void register(boolean silentInstall) {
        if (instance == null) {
            instance = new DownloadCompleteReceiver();
            FileManagerApplication.getAppContext().registerReceiver(instance,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        // Updated on every call, even when the receiver is already registered, so the last
        // caller's choice is the one used.
        instance.silentInstall = silentInstall;
    }

    public static synchronized void registerWithStatus(UpgradeInfo info, StatusCallback callback, boolean silentInstall) {
        register(silentInstall);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // -1 is the default both for the extra and for the saved id, so a missing extra or a
        // download this library did not start ends here.
        if (id == -1 || id != PreferenceUtil.getDownloadId(context)) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        String apkUri = null;
        if (cursor != null) {
            // Only STATUS_SUCCESSFUL yields a URI; a failed or paused download leaves apkUri null.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                apkUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            // The cursor is closed before any further work.
            cursor.close();
        }
        DebugLog.getInstance().info("DownloadCompleteReceiver", "download " + id + " done, apk: " + apkUri);
        if (apkUri == null) {
            // Removes the id, version, URI and status together, so no half-finished download stays
            // remembered.
            PreferenceUtil.clearDownloadInfo(context);
            return;
        }
        PreferenceUtil.saveApkUri(context, apkUri);
        // Stores 2, the value of DOWNLOADED.
        PreferenceUtil.saveDownloadStatus(context, DownloadState.DOWNLOADED.intValue());
        UpgradeInfo info = new UpgradeInfo();
        // The version comes from "download_version", stored by saveVersionInfo, and is "" if none
        // was stored.
        info.setVersion(PreferenceUtil.getInstance(context).getVersion());
        // The job runs right here, on the thread that delivers the broadcast.
        new DownloadNewVersionJob(context, info, false, null, silentInstall).run(null);
    }
}
