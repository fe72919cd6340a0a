package com.bravimex.filemanager.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bravimex.filemanager.AppLog;

import java.util.TimerTask;

/**
 * Timer task that sends the scan-completed broadcast for a path.
 */
public class ScanBroadcastTask extends TimerTask {

    private String path;
    private Context context;

    public ScanBroadcastTask(Context context, String path) {
        this.path = path;
        this.context = context;
    }

    @Override
    public void run() {
        MediaStoreHelper.pendingBroadcastTask = null;
        AppLog.debug("MediaStoreHelper", "[MyTimerTask.run], myContext:" + context);
        // With a null context nothing is sent, but the pending slot has already been cleared.
        if (null != context) {
            Uri stickContentUri = Uri.parse("file://" + path);
            Intent stickIntent = new Intent("android.fileexplorer.scan.completed",
                    stickContentUri);
            context.sendBroadcast(stickIntent);
        }
    }
}
