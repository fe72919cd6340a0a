/*
 * Turns each IEncryptService method into one blocking binder call. transact writes the interface
 * token and the arguments in order, sends them under a fixed code, and checks the reply for a
 * remote exception. callBoolean, callInt and callString, or the few methods with their own reply
 * types, then read one value and recycle the reply. The codes and argument orders below are the
 * wire contract, so any change must be matched on the service side.
 */
package com.bravimex.encrypt.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Client side of IEncryptService: each call is sent to the remote binder with the code and
 * argument order that EncryptServiceStub.onTransact reads.
 */
class EncryptServiceProxy implements IEncryptService {
    /**
     * Written first in every request as the interface token; the receiving side must expect this
     * exact string.
     */
    private static final String DESCRIPTOR = "com.bravimex.encryptmanager.service.MEncryptService";
    private final IBinder binder;

    EncryptServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /** Sends the call; the reply, past its exception marker, is the caller's to read and recycle. */
    private Parcel transact(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            for (Object arg : args) {
                // Each argument's runtime type picks how it is written: an Integer as an int, a
                // callback as its binder, and anything else, null included, as a string. So
                // encryptWithKey(s, i, key) sends a string, an int and a string.
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else if (arg instanceof IFigurePrintCallback) {
                    data.writeStrongBinder(((IFigurePrintCallback) arg).asBinder());
                } else {
                    data.writeString((String) arg);
                }
            }
            // Flags 0 make this a two-way call that blocks until the service replies.
            binder.transact(code, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before any result value is
            // read.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private boolean callBoolean(int code, Object... args) throws RemoteException {
        // The result travels as an int: any nonzero value, such as 1, reads as true, and 0 reads
        // as false.
        return callInt(code, args) != 0;
    }

    private int callInt(int code, Object... args) throws RemoteException {
        Parcel reply = transact(code, args);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private String callString(int code, Object... args) throws RemoteException {
        Parcel reply = transact(code, args);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override public boolean isInitialized() throws RemoteException { return callBoolean(1); }
    @Override public boolean verifyKey(String key) throws RemoteException { return callBoolean(2, key); }
    @Override public String decryptString(String s) throws RemoteException { return callString(3, s); }
    @Override public int getVersion() throws RemoteException { return callInt(4); }
    @Override public String encryptWithKey(String s, int i, String key) throws RemoteException { return callString(5, s, i, key); }
    @Override public String decryptWithKey(String s, int i, String key) throws RemoteException { return callString(6, s, i, key); }
    @Override public String getDeviceId() throws RemoteException { return callString(7); }
    @Override public int getStatus() throws RemoteException { return callInt(8); }

    @Override
    public String[] getSupportedAlgorithms() throws RemoteException {
        // The reply holds a length-prefixed string array, which is read back as a new array.
        Parcel reply = transact(9);
        try {
            return reply.createStringArray();
        } finally {
            reply.recycle();
        }
    }

    @Override public boolean isSupported(String s) throws RemoteException { return callBoolean(10, s); }
    @Override public String getInfo(String s) throws RemoteException { return callString(11, s); }
    @Override public String getSignature(String s) throws RemoteException { return callString(12, s); }
    @Override public String encryptByType(int type, String s) throws RemoteException { return callString(13, type, s); }
    @Override public int getErrorCode() throws RemoteException { return callInt(14); }
    @Override public boolean isReady() throws RemoteException { return callBoolean(15); }
    @Override public boolean isEnabled() throws RemoteException { return callBoolean(16); }
    @Override public boolean isLocked() throws RemoteException { return callBoolean(17); }
    @Override public boolean isSecure() throws RemoteException { return callBoolean(18); }
    @Override public boolean isRunning() throws RemoteException { return callBoolean(19); }
    @Override public boolean hasPermission() throws RemoteException { return callBoolean(20); }
    @Override public boolean isTrusted() throws RemoteException { return callBoolean(21); }
    @Override public boolean isCalibrated() throws RemoteException { return callBoolean(22); }
    @Override public boolean isSupportedDevice() throws RemoteException { return callBoolean(23); }

    @Override
    public Map getConfig() throws RemoteException {
        Parcel reply = transact(24);
        try {
            // This class's loader resolves any class-typed values stored in the map.
            return reply.readHashMap(getClass().getClassLoader());
        } finally {
            reply.recycle();
        }
    }

    /**
     * Sends the callback's binder so the service can call back into this process.
     */
    @Override public boolean registerCallback(IFigurePrintCallback callback) throws RemoteException { return callBoolean(25, callback); }
    @Override public boolean isEnrolled() throws RemoteException { return callBoolean(26); }
    @Override public boolean isAvailable() throws RemoteException { return callBoolean(27); }
    @Override public boolean isConnected() throws RemoteException { return callBoolean(28); }
}
