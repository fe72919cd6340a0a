/*
 * Receives onResult calls on the callback side. asInterface turns an IBinder into an
 * IFigurePrintCallback, returning the in-process object when queryLocalInterface finds one and a
 * FigurePrintCallbackProxy otherwise. onTransact unpacks transaction 1 into two ints for the
 * subclass's onResult.
 */
package com.bravimex.encrypt.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FigurePrintCallbackStub extends Binder implements IFigurePrintCallback {
    public static IFigurePrintCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.bravimex.encryptmanager.service.ITinnoFigurePrintCallback");
        if (iin == null || !(iin instanceof IFigurePrintCallback)) {
            return new FigurePrintCallbackProxy(obj);
        }
        return (IFigurePrintCallback) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.bravimex.encryptmanager.service.ITinnoFigurePrintCallback");
                // The two readInt calls run left to right, so result is read before status,
                // matching the proxy's write order.
                onResult(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            // Answering it lets callers check which interface this binder serves.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.bravimex.encryptmanager.service.ITinnoFigurePrintCallback");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
