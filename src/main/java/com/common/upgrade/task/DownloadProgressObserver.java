package com.common.upgrade.task;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

/**
 * 监听数据库下载进度的更改，从而获得下载进度
 *
 */
public class DownloadProgressObserver extends ContentObserver {

    final DownloadNewVersionJob owner;
    private int progress;
    /**
     * Cleared on success, so notifications that arrive before unregistering takes effect are
     * ignored.
     */
    boolean running=true;
    private DownloadManager downloadManager;
    private DownloadManager.Query query;

    public DownloadProgressObserver(DownloadNewVersionJob owner, Handler handler, long downloadId) {
        super(handler);
        this.owner = owner;
        downloadManager = (DownloadManager) owner.context.getSystemService(Context.DOWNLOAD_SERVICE);

        query = new DownloadManager.Query().setFilterById(downloadId);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!running)
            return;

        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            // A removed or cancelled download has no row.
            if (cursor == null || !cursor.moveToFirst())
                return;
            long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            // The total is -1 until the server has told it.
            progress = bytesTotal > 0 ? (int) (bytesDownloaded * 100 / bytesTotal) : 0;

            if (owner.progressListener != null)
                owner.progressListener.onProgress(progress);

            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (owner.progressListener != null)
                owner.progressListener.onStatusChanged(downloadStatus);
            // Only STATUS_SUCCESSFUL stops the observer. It unregisters owner.observer, the
            // instance the job registered.
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                running = false;
                owner.context.getContentResolver().unregisterContentObserver(owner.observer);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
