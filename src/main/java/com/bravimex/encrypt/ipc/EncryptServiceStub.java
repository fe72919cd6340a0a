/*
 * Dispatches incoming binder calls for the encrypt service descriptor to the abstract
 * IEncryptService methods that a subclass implements, and turns a raw IBinder into an
 * IEncryptService for callers. Each numbered transaction checks the interface token, reads its
 * arguments from data in a fixed order, calls the method, and then writes a no-exception header
 * followed by the result into reply. Booleans travel as int 1 or 0, while strings, string arrays
 * and a Map use the matching Parcel writers. The callback registration path wraps the received
 * binder with FigurePrintCallbackStub.asInterface, so the service can call back through
 * IFigurePrintCallback.
 */
package com.bravimex.encrypt.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Subclasses supply every IEncryptService method, and onTransact only unpacks and packs parcels
 * around them.
 */
public abstract class EncryptServiceStub extends Binder implements IEncryptService {
    /**
     * Returns null for a null binder. queryLocalInterface yields an object only for a binder in
     * this process that is tied to this descriptor, and that object is then returned directly so
     * calls skip parceling. Otherwise, or if the found object is not an IEncryptService, the
     * binder is wrapped in an EncryptServiceProxy.
     */
    public static IEncryptService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.bravimex.encryptmanager.service.MEncryptService");
        if (iin == null || !(iin instanceof IEncryptService)) {
            return new EncryptServiceProxy(obj);
        }
        return (IEncryptService) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Holds the int form of a boolean for cases 2, 10 and 25 to 28. It starts at 0 on every
        // call and only one case runs, so a false result writes 0.
        int i = 0;
        // Holds the string result of whichever string-returning case runs.
        String _arg0;
        switch (code) {
            case 1:
                // enforceInterface compares the token the caller wrote with this descriptor and
                // throws SecurityException on a mismatch, so a parcel meant for another interface
                // never reaches isInitialized.
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result = isInitialized();
                // The no-exception header has to come before the payload because the caller's
                // readException consumes it first.
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            case 2:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result2 = verifyKey(data.readString());
                reply.writeNoException();
                if (_result2) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            case 3:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                // Each case must read its arguments in the same order the calling side writes
                // them.
                _arg0 = decryptString(data.readString());
                reply.writeNoException();
                reply.writeString(_arg0);
                return true;
            case 4:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                int _result3 = getVersion();
                reply.writeNoException();
                reply.writeInt(_result3);
                return true;
            case 5:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                // Reads string, int, string in that order, and swapping any two reads would
                // misalign every later value in the parcel.
                _arg0 = encryptWithKey(data.readString(), data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeString(_arg0);
                return true;
            case 6:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                _arg0 = decryptWithKey(data.readString(), data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeString(_arg0);
                return true;
            case 7:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                _arg0 = getDeviceId();
                reply.writeNoException();
                reply.writeString(_arg0);
                return true;
            case 8:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                int _result4 = getStatus();
                reply.writeNoException();
                reply.writeInt(_result4);
                return true;
            case 9:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                // writeStringArray writes the length before the elements, and a null array goes
                // out as length -1.
                String[] _result5 = getSupportedAlgorithms();
                reply.writeNoException();
                reply.writeStringArray(_result5);
                return true;
            case 10:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result6 = isSupported(data.readString());
                reply.writeNoException();
                if (_result6) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            case 11:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                _arg0 = getInfo(data.readString());
                reply.writeNoException();
                reply.writeString(_arg0);
                return true;
            case 12:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                _arg0 = getSignature(data.readString());
                reply.writeNoException();
                reply.writeString(_arg0);
                return true;
            case 13:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                // Reads the int type before the string, the reverse of encryptWithKey, which
                // starts with a string.
                _arg0 = encryptByType(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeString(_arg0);
                return true;
            case 14:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                int _result7 = getErrorCode();
                reply.writeNoException();
                reply.writeInt(_result7);
                return true;
            case 15:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result8 = isReady();
                reply.writeNoException();
                // Gives the same 1 or 0 encoding as the cases that use i, written inline.
                reply.writeInt(_result8 ? 1 : 0);
                return true;
            case 16:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result9 = isEnabled();
                reply.writeNoException();
                reply.writeInt(_result9 ? 1 : 0);
                return true;
            case 17:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result10 = isLocked();
                reply.writeNoException();
                reply.writeInt(_result10 ? 1 : 0);
                return true;
            case 18:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result11 = isSecure();
                reply.writeNoException();
                reply.writeInt(_result11 ? 1 : 0);
                return true;
            case 19:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result12 = isRunning();
                reply.writeNoException();
                reply.writeInt(_result12 ? 1 : 0);
                return true;
            case 20:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result13 = hasPermission();
                reply.writeNoException();
                reply.writeInt(_result13 ? 1 : 0);
                return true;
            case 21:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result14 = isTrusted();
                reply.writeNoException();
                reply.writeInt(_result14 ? 1 : 0);
                return true;
            case 22:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result15 = isCalibrated();
                reply.writeNoException();
                reply.writeInt(_result15 ? 1 : 0);
                return true;
            case 23:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                boolean _result16 = isSupportedDevice();
                reply.writeNoException();
                reply.writeInt(_result16 ? 1 : 0);
                return true;
            case 24:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                // writeMap writes the size and then each key and value through writeValue. Every
                // entry therefore has to be a type Parcel can write, or a RuntimeException is
                // thrown.
                Map _result17 = getConfig();
                reply.writeNoException();
                reply.writeMap(_result17);
                return true;
            case 25:
                // Declared here, but because it shares the switch block's scope it is also
                // assigned in cases 26 to 28.
                boolean _result18;
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                // readStrongBinder may return null, in which case asInterface gives null and
                // registerCallback receives null. A binder from this process comes back as the
                // local callback object, and a remote one comes back as a
                // FigurePrintCallbackProxy.
                _result18 = registerCallback(FigurePrintCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (_result18) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            case 26:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                _result18 = isEnrolled();
                reply.writeNoException();
                if (_result18) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            case 27:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                _result18 = isAvailable();
                reply.writeNoException();
                if (_result18) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            case 28:
                data.enforceInterface("com.bravimex.encryptmanager.service.MEncryptService");
                _result18 = isConnected();
                reply.writeNoException();
                if (_result18) {
                    i = 1;
                }
                reply.writeInt(i);
                return true;
            // Answers with the descriptor string and bypasses enforceInterface.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.bravimex.encryptmanager.service.MEncryptService");
                return true;
            default:
                // Codes outside 1 to 28 fall to Binder.onTransact, which handles the framework's
                // own codes and returns false for unknown ones.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
