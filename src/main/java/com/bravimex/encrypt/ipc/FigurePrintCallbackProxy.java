/*
 * Sends onResult calls across a binder to a remote IFigurePrintCallback by writing the callback
 * descriptor token and both ints, then running transaction 1 and waiting for the reply.
 */
package com.bravimex.encrypt.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class FigurePrintCallbackProxy implements IFigurePrintCallback {
    private IBinder binder;

    FigurePrintCallbackProxy(IBinder obj) {
        this.binder = obj;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    @Override
    public void onResult(int result, int status) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.bravimex.encryptmanager.service.ITinnoFigurePrintCallback");
            _data.writeInt(result);
            _data.writeInt(status);
            // Flags 0 makes the call synchronous, so readException can rethrow whatever the
            // receiver reported, and the finally block still recycles both parcels.
            this.binder.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
