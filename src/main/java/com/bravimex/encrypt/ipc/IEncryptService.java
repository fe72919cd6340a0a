/*
 * Declares the 28 calls of the encrypt service binder interface. EncryptServiceStub maps each call
 * to a transaction code from 1 to 28, and every method may throw RemoteException when the call
 * crosses processes.
 */
package com.bravimex.encrypt.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IEncryptService extends IInterface {
    /**
     * Sent as transaction 14. The order of this list differs from code order, so the codes come
     * from the stub's switch.
     */
    int getErrorCode() throws RemoteException;

    String getInfo(String str) throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean isAvailable() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isLocked() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isSecure() throws RemoteException;

    boolean isTrusted() throws RemoteException;

    boolean hasPermission() throws RemoteException;

    boolean isCalibrated() throws RemoteException;
    boolean isSupportedDevice() throws RemoteException;
    boolean isEnrolled() throws RemoteException;
    boolean isInitialized() throws RemoteException;

    String encryptByType(int i, String str) throws RemoteException;

    /**
     * Arguments cross the binder as string, int, string, whereas encryptByType takes the int
     * first.
     */
    String encryptWithKey(String str, int i, String str2) throws RemoteException;

    boolean verifyKey(String str) throws RemoteException;

    int getVersion() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getSignature(String str) throws RemoteException;

    int getStatus() throws RemoteException;

    boolean isSupported(String str) throws RemoteException;

    String decryptWithKey(String str, int i, String str2) throws RemoteException;

    String[] getSupportedAlgorithms() throws RemoteException;

    String decryptString(String str) throws RemoteException;

    /**
     * Returned through Parcel.writeMap, so every entry must be a type Parcel can write.
     */
    Map getConfig() throws RemoteException;

    boolean registerCallback(IFigurePrintCallback iFigurePrintCallback) throws RemoteException;
}
