/*
 * Turns incoming Binder transactions into calls on the abstract IEncryptFileService methods, which
 * EncryptFileServiceBinder implements. Each case checks the interface token, reads its arguments
 * in a fixed order, calls the method, then writes the no-exception header followed by the result.
 */
package com.bravimex.secrecy.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EncryptFileServiceStub extends Binder
                                            implements IEncryptFileService
{
    public EncryptFileServiceStub()
    {
        // Registers this object under the descriptor, so queryLocalInterface in the same process
        // returns it without marshalling.
        this.attachInterface(this, "com.bravimex.secrecy.service.IEncryptFileService");
    }

    @Override public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
    {
        String path, source;
        long fileId;
        boolean recursively;

        switch (code)
        {
        // Answers the descriptor query without an interface check.
        case INTERFACE_TRANSACTION:
            reply.writeString("com.bravimex.secrecy.service.IEncryptFileService");
            return true;

        // Code 4 reads a long file id and replies with the path from getEncryptedPath as a string.
        case 4:
            data.enforceInterface("com.bravimex.secrecy.service.IEncryptFileService");
            fileId = data.readLong();

            path = getEncryptedPath(fileId);

            reply.writeNoException();
            reply.writeString(path);
            return true;

        // Code 2 reads the file id and then the name. The caller must write them in that order.
        case 2:
            data.enforceInterface("com.bravimex.secrecy.service.IEncryptFileService");
            fileId = data.readLong();
            path = data.readString();

            source = getPathForName(fileId, path);

            reply.writeNoException();
            reply.writeString(source);
            return true;

        // Code 3 reads the folder, then an int flag where any nonzero value means recursive, then
        // the destination name.
        case 3:
            data.enforceInterface("com.bravimex.secrecy.service.IEncryptFileService");
            source = data.readString();
            recursively = (data.readInt() != 0);
            path = data.readString();
            path = getPathForFolder(source, recursively, path);

            reply.writeNoException();
            reply.writeString(path);
            return true;

        // Code 1 sends its boolean as an int: 1 for true, 0 for false.
        case 1:
            data.enforceInterface("com.bravimex.secrecy.service.IEncryptFileService");
            path = data.readString();
            boolean exists = hasEncryptedFile(path);

            reply.writeNoException();
            reply.writeInt(exists ? 1 : 0);
            return true;

        // Code 5 reuses the exists variable for the result of removeEncryptedFile.
        case 5:
            data.enforceInterface("com.bravimex.secrecy.service.IEncryptFileService");
            fileId = data.readLong();
            exists = removeEncryptedFile(fileId);

            reply.writeNoException();
            reply.writeInt(exists ? 1 : 0);
            return true;

        // Code 6 scans a folder and replies 1 or 0.
        case 6:
            data.enforceInterface("com.bravimex.secrecy.service.IEncryptFileService");
            path = data.readString();
            boolean returnValue = scanFolderForEncrypted(path);

            reply.writeNoException();
            reply.writeInt(returnValue ? 1 : 0);
            return true;

        // Binder handles any other code, such as the standard ping and dump codes.
        default:
            return super.onTransact(code, data, reply, flags);
        }
    }
}
