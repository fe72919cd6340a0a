/*
 * Receives the file service binder for EncryptActivityBase. It casts the binder, registers the
 * activity as a listener, and starts the service's clean task only for the main encrypt activity.
 * The cast relies on the binder being the local object of the service that bindServices binds in
 * this app's own package. A disconnect is only logged; the activity keeps its reference until
 * onDestroy.
 */
package com.bravimex.secrecy.selector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bravimex.filemanager.AppLog;
import com.bravimex.secrecy.category.EncryptMainActivity;
import com.bravimex.secrecy.service.EncryptFileServiceBinder;

class EncryptFileServiceConnection implements ServiceConnection {

    final EncryptActivityBase activity;

    EncryptFileServiceConnection(EncryptActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.info("MyActivityBase", "mEncryptFileServiceConn.onServiceConnected, service:" + service);
        if (service != null) {
            activity.fileService = (EncryptFileServiceBinder) service;
            activity.fileService.addListener(activity);
            if (activity instanceof EncryptMainActivity) {
                activity.fileService.startCleanTask();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLog.info("MyActivityBase", "mEncryptFileServiceConn.onServiceDisconnected.");
    }

}
