/*
 * Handles the media broadcasts that EncryptFileService registers. After a permission check, it
 * re-initialises the StorageManager singleton on mount or unmount, then forwards each event to
 * every listener in the service's list.
 */
package com.bravimex.secrecy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.PermissionHelper;
import com.bravimex.filemanager.StorageManager;

class StorageReceiver extends BroadcastReceiver
{
    final EncryptFileService service;

    StorageReceiver(EncryptFileService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        AppLog.info("EncryptFileService", "mStorageReceiver, action:" + action);
        // While needsPermission reports true, every storage action is ignored, including the
        // scanner-finished one, so listeners hear nothing.
        if (PermissionHelper.needsPermission(service, PermissionHelper.MY_REQUEST_MEDIA)) 
        {
            return;
        }
        // init runs before the loop, so listeners are called only after the storage state has been
        // rebuilt.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            StorageManager.getInstance().init(service.getApplicationContext());
            for (ServiceStateListener listener : service.listeners)
            {
                listener.onMediaMounted();
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            StorageManager.getInstance().init(service.getApplicationContext());
            for (ServiceStateListener listener : service.listeners)
            {
                listener.onMediaUnmounted();
            }
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            // A finished scan triggers no init. Only the listeners are notified.
            for (ServiceStateListener listener : service.listeners)
            {
                listener.onMediaScanFinished();
            }
        }
    }
}
