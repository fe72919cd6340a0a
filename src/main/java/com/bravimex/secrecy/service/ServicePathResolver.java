/*
 * Resolver used by the binder's folder scan. Each file path is passed to
 * EncryptedFile.encryptFile(false) under the service context, and that call's result becomes the
 * mapped path.
 */
package com.bravimex.secrecy.service;

import com.bravimex.secrecy.crypt.EncryptedFile;

class ServicePathResolver implements PathResolver
{
    final EncryptFileServiceBinder binder;

    ServicePathResolver(EncryptFileServiceBinder binder) 
    { 
        this.binder = binder; 
    }

    @Override
    public String resolveSourcePath(String path)
    {
        return null;
    }

    @Override
    public String resolveEncryptedPath(String path)
    {
        EncryptedFile encryptedFile = new EncryptedFile(
            binder.service.context, path
        );
        return encryptedFile.encryptFile(false);
    }
}
