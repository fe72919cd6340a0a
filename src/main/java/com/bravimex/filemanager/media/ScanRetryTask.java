/*
 * Polls the media scanner: while the helper reports it busy, schedules a fresh copy of itself one
 * second later on the helper's timer, otherwise starts the helper's scan.
 */
package com.bravimex.filemanager.media;

import com.bravimex.filemanager.AppLog;

import java.util.TimerTask;

class ScanRetryTask extends TimerTask {
    final MediaStoreHelper helper;

    ScanRetryTask(MediaStoreHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        if (helper.isMediaScannerScanning()) {
            AppLog.debug("MediaStoreHelper", "MediaScanner is scanning, wait for a moment");
            // A new instance is scheduled because a TimerTask that has already been scheduled
            // cannot be scheduled again.
            helper.timer.schedule(new ScanRetryTask(helper), 1 * 1000);
        } else {
            helper.startScan();
        }
    }
}
