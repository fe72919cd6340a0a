/*
 * Remote contract for the encrypted-file service. EncryptFileServiceStub assigns transaction codes
 * 1 to 6 to these methods.
 */
package com.bravimex.secrecy.service;

import android.os.IInterface;

public interface IEncryptFileService extends IInterface
{
    public String getEncryptedPath(long fileId);
    public String getPathForName(long fileId, String name);
    public String getPathForFolder(
        String folderPath, boolean recursively, String dstFolderPath
    );
    public boolean hasEncryptedFile(String path);
    public boolean removeEncryptedFile(long fileId);
    public boolean scanFolderForEncrypted(String folderPath);
}
