/*
 * Declares the one callback, carried as transaction 1 with two ints.
 */
package com.bravimex.encrypt.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFigurePrintCallback extends IInterface {
    void onResult(int result, int status) throws RemoteException;
}
