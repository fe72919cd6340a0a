package com.bravimex.encryptmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravimex.encrypt.ipc.EncryptServiceStub;
import com.bravimex.encrypt.ipc.IFigurePrintCallback;

import java.util.Map;

/**
 * Stand-in for the outside password app com.bravimex.encryptmanager, a sign-in service that is
 * not rebuilt here. Its service answers over the project's own IEncryptService binder; only
 * isInitialized() (whether a password has been set up) is asked by the app, the rest answer
 * "no". Its check and setting screens answer with passwordScreenResult.
 */
public class EncryptManagerStandIn extends EncryptServiceStub {
    /** Whether the user has set up a password: the app then opens the setting screen (101). */
    public boolean initialized;

    public EncryptManagerStandIn(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * What the check/setting screen hands back: a token when the user got through, an intent
     * without one when the user backed out.
     */
    public static Intent passwordScreenResult(boolean unlocked) {
        Intent data = new Intent();
        Bundle extras = new Bundle();
        if (unlocked) {
            extras.putString("RESULT_KEY", "token-" + System.nanoTime());
        }
        data.putExtras(extras);
        return data;
    }

    public static int resultCode(boolean unlocked) {
        return unlocked ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    @Override public android.os.IBinder asBinder() { return this; }
    @Override public boolean isInitialized() { return initialized; }
    @Override public int getErrorCode() { return 0; }
    @Override public String getInfo(String str) { return null; }
    @Override public boolean isReady() { return false; }
    @Override public boolean isAvailable() { return false; }
    @Override public boolean isConnected() { return false; }
    @Override public boolean isEnabled() { return false; }
    @Override public boolean isLocked() { return false; }
    @Override public boolean isRunning() { return false; }
    @Override public boolean isSecure() { return false; }
    @Override public boolean isTrusted() { return false; }
    @Override public boolean hasPermission() { return false; }
    @Override public boolean isCalibrated() { return false; }
    @Override public boolean isSupportedDevice() { return false; }
    @Override public boolean isEnrolled() { return false; }
    @Override public String encryptByType(int i, String str) { return null; }
    @Override public String encryptWithKey(String str, int i, String str2) { return null; }
    @Override public boolean verifyKey(String str) { return false; }
    @Override public int getVersion() { return 0; }
    @Override public String getDeviceId() { return null; }
    @Override public String getSignature(String str) { return null; }
    @Override public int getStatus() { return 0; }
    @Override public boolean isSupported(String str) { return false; }
    @Override public String decryptWithKey(String str, int i, String str2) { return null; }
    @Override public String[] getSupportedAlgorithms() { return null; }
    @Override public String decryptString(String str) { return null; }
    @Override public Map getConfig() { return null; }
    @Override public boolean registerCallback(IFigurePrintCallback callback) { return false; }
}
