/*
 * Listens for storage mount and unmount broadcasts and refreshes the decrypt dialog's path list,
 * so the default-path row is enabled or greyed out to match the storage now present.
 */
package com.bravimex.secrecy.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.StorageManager;

class DecryptMediaReceiver extends BroadcastReceiver {
    final DecryptDialog dialog;

    DecryptMediaReceiver(DecryptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLog.info("DecryptDialog", "BroadcastReceiver, action:" + action);
        if(Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            // Storage paths are reinitialised first, so the availability check that follows sees
            // the current mount state.
            StorageManager.getInstance().init(this.dialog.hostActivity.getApplication());
            this.dialog.defaultPathEnabled = this.dialog.pathOptions.isAvailable();
            this.dialog.pathAdapter.notifyDataSetChanged();
        }

    }
}
