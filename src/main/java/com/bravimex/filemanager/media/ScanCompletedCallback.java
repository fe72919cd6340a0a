/*
 * Counts media scanner completion callbacks and, once the count reaches the expected total, asks
 * MediaStoreHelper to announce completion using the helper's context and the last path reported.
 */
package com.bravimex.filemanager.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bravimex.filemanager.AppLog;

class ScanCompletedCallback implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * Callbacks received so far; incremented before the comparison with total.
     */
    int scannedCount;

    int total;

    final MediaStoreHelper helper;

    public ScanCompletedCallback(MediaStoreHelper helper, int size) {
        this.helper = helper;
        total = size;
        scannedCount = 0;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannedCount++;
        AppLog.debug("MediaStoreHelper", "[FileScanCommletedCallBack.onScanCompleted], path:" + path);
        // Uses >=, so with total 3 the third callback notifies and any later ones notify again,
        // and a total of 0 notifies on the first callback.
        if (scannedCount >= total) {
            MediaStoreHelper.notifyScanCompleted(helper.context, path);
        }
    }
}
