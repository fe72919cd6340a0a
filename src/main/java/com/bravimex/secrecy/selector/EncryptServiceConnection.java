/*
 * Wraps the encrypt manager's binder as an IEncryptService on the activity and starts the token
 * flow. If a token is needed and the application's one is invalid, requestToken is called;
 * otherwise onTokenReady runs at once. On disconnect the proxy is cleared, so requestToken does
 * nothing until the service connects again.
 */
package com.bravimex.secrecy.selector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bravimex.encrypt.ipc.EncryptServiceStub;
import com.bravimex.filemanager.AppLog;

class EncryptServiceConnection implements ServiceConnection {

    final EncryptActivityBase activity;

    EncryptServiceConnection(EncryptActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppLog.info("MyActivityBase", "mEncryptServiceConn.onServiceConnected, service:" + service);
        activity.encryptService = EncryptServiceStub.asInterface(service);
        if (activity.needToken && !activity.app.isTokenValid()) {
            activity.requestToken();
        } else {
            activity.onTokenReady();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppLog.info("MyActivityBase", "mEncryptServiceConn.onServiceDisconnected.");
        activity.encryptService = null;
    }

}
