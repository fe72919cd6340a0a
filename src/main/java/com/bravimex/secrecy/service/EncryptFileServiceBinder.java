/*
 * Implements the IEncryptFileService calls that the stub dispatches, running each against the
 * owning service's context. It also offers in-process helpers that change the service's shared
 * state: the clean task and the listener list. Plain copies handed out by getEncryptedPath are
 * tracked in TempDecryptManager records keyed by file id.
 */
package com.bravimex.secrecy.service;

import com.bravimex.secrecy.crypt.EncryptFile;
import com.bravimex.secrecy.crypt.EncryptedFile;
import com.bravimex.secrecy.media.TempDecryptRecord;
import com.bravimex.secrecy.provider.TempDecryptManager;
import com.bravimex.secrecy.task.CleanFilesTask;

public class EncryptFileServiceBinder extends EncryptFileServiceStub
{
    final EncryptFileService service;

    public EncryptFileServiceBinder(EncryptFileService service)
    {
        this.service = service;
    }

    /**
     * If no record exists for the id, the file is decrypted and a new record is inserted holding
     * the plain path with owner 0. An existing record has its owner reset to 0, is saved, and its
     * stored path is returned.
     */
    @Override public String getEncryptedPath(long id)
    {
        TempDecryptManager manager = TempDecryptManager.getInstance(
            service.context
        );
        TempDecryptRecord record = manager.findByFileId(id);
        if (record == null)
        {
            // 如果该文件未解密过
            EncryptFile encryptFile = new EncryptFile(service.context, id);
            encryptFile.decryptIfNeeded();

            record = new TempDecryptRecord();
            record.setFileId(id);
            record.setFilePath(encryptFile.getPlainPath());
            record.setOwner(0);
            manager.insert(record);

            return encryptFile.getPlainPath();
        }

        record.setOwner(0);
        manager.update(record);
        return record.getFilePath();
    }

    /**
     * Delegates to EncryptFile.restore for the file with this id, using the given name.
     */
    @Override public String getPathForName(long id, String name)
    {
        EncryptFile encryptFile = new EncryptFile(service.context, id);
        return encryptFile.restore(name);
    }

    @Override public String getPathForFolder(String path, boolean recursively, String name)
    {
        EncryptFile encryptFile = new EncryptFile(
            service.context, path, recursively);
        return encryptFile.restore(name);
    }

    /**
     * Starts a CleanFilesTask only if none is held. CleanTaskListener clears the field when the
     * task finishes, so a later call can start another.
     */
    public void startCleanTask()
    {
        if (service.cleanTask == null)
        {
            service.cleanTask = new CleanFilesTask(
                                        service.context,
                                        new CleanTaskListener(this));
            service.cleanTask.start();
        }
    }

    /**
     * Uses contains, that is equals, so adding the same listener twice keeps a single entry.
     */
    public void addListener(ServiceStateListener listener)
    {
        if (!service.listeners.contains(listener))
        {
            service.listeners.add(listener);
        }
    }

    /**
     * True when encryptFile(false) yields a non-null path. The parameter is reused to hold that
     * result.
     */
    @Override public boolean hasEncryptedFile(String path)
    {
        EncryptedFile encryptedFile = new EncryptedFile(service.context, path);
        path = encryptedFile.encryptFile(false);
        return path != null;
    }

    /**
     * Temp-decrypt records for the id are deleted whether or not encryptFile(true) produced a
     * path. The return value reflects only that path.
     */
    @Override public boolean removeEncryptedFile(long fileId)
    {
        EncryptedFile encryptedFile = new EncryptedFile(service.context, fileId);
        String encryptedPath = encryptedFile.encryptFile(true);

        TempDecryptManager manager = TempDecryptManager.getInstance(
            service.context
        );
        manager.deleteByFileId(fileId);
        return encryptedPath != null;
    }

    /**
     * Returns true only if the listener was registered.
     */
    public boolean removeListener(ServiceStateListener listener)
    {
        return service.listeners.remove(listener);
    }

    /**
     * Walks the folder with a ServicePathResolver, so every file found is passed to
     * EncryptedFile.encryptFile(false).
     */
    @Override public boolean scanFolderForEncrypted(String path)
    {
        EncryptFileService.collectFilePaths(
            path, new ServicePathResolver(this)
        );

        return false;
    }
}
