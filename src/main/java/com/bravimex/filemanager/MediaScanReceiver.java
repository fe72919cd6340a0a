package com.bravimex.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Media and USB changes reach the category home, which reloads its counts a moment later.
 */
class MediaScanReceiver extends BroadcastReceiver {
    final CategoryFragment fragment;

    MediaScanReceiver(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info(CategoryFragment.TAG, "MediaScanReceiver, action:" + intent.getAction());
        // A volume came or went: the volumes are read again before the reload, as the box's
        // StorageReceiver does.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            StorageManager.getInstance().init(context);
        }
        // Every action ends in a reload, and the fragment schedules it rather than running it
        // here.
        fragment.scheduleReload();
    }
}
