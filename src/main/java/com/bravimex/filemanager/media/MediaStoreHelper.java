package com.bravimex.filemanager.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.StorageManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps MediaStore in step with the files the app changes: scans new or restored files, drops
 * the rows of removed ones, and announces finished scans once a burst of them settles.
 */
public class MediaStoreHelper {
    private static final String TAG = "MediaStoreHelper";
    /**
     * Shared by all helpers, so scans from any of them settle into one broadcast. Daemon thread,
     * so a pending broadcast does not keep the process alive.
     */
    private static final Timer broadcastTimer = new Timer("scan-broadcast", true);
    /**
     * The broadcast not yet sent; read and replaced only under the class lock in
     * notifyScanCompleted.
     */
    static TimerTask pendingBroadcastTask;

    final Context context;
    /**
     * One per helper, also a daemon thread.
     */
    final Timer timer = new Timer("scan-retry", true);

    public MediaStoreHelper(Context context) {
        // Keeps the application context, so the helper does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    /** Sends "android.fileexplorer.scan.completed" one second after the last finished scan. */
    static synchronized void notifyScanCompleted(Context context, String path) {
        // Cancelling the earlier task restarts the one-second wait, so a burst sends one broadcast
        // carrying the last path. For example, scans finishing at 0 ms and 600 ms give a single
        // broadcast at 1600 ms.
        if (pendingBroadcastTask != null) {
            pendingBroadcastTask.cancel();
        }
        pendingBroadcastTask = new ScanBroadcastTask(context, path);
        broadcastTimer.schedule(pendingBroadcastTask, 1000);
    }

    public void scanPath(String path) {
        // Null MIME types let the scanner infer each type from the file.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new ScanCompletedCallback(this, 1));
    }

    public void scanPaths(ArrayList<String> paths) {
        // An empty list starts no scan, so no callback follows.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null,
                    new ScanCompletedCallback(this, paths.size()));
        }
    }

    /** Scans a file that was put back, so it shows in the media lists again. */
    public void refreshFile(String path) {
        scanPath(path);
    }

    /** Drops the MediaStore row of a file that is gone from its place. */
    public void delete(String path) {
        try {
            // Matches the exact stored path in the external volume; a path with no row deletes
            // nothing.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            // Failures are logged and swallowed, so deletePaths goes on with the remaining paths.
            AppLog.error(TAG, "delete, path:" + path + ", e:" + e);
        }
    }

    public void deletePaths(ArrayList<String> paths) {
        for (String path : paths) {
            delete(path);
        }
    }

    /** Rescans the phone storage once the media scanner is idle, to drop rows of lost files. */
    public void rescanStorage() {
        // Runs at once on the helper's timer thread rather than on the caller's thread.
        timer.schedule(new ScanRetryTask(this), 0);
    }

    boolean isMediaScannerScanning() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
                    new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
            // A non-null volume name means a scan is running; an empty cursor or any query failure
            // counts as idle.
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    void startScan() {
        // Nothing is scanned when no internal storage path is known.
        String root = StorageManager.getInstance().getInternalPath();
        if (root != null) {
            scanPath(root);
        }
    }
}
