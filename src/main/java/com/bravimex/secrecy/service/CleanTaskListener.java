/*
 * Callback for the service's CleanFilesTask. It logs start and finish and ignores progress
 * updates. On finish it sets the service's cleanTask back to null, so a later startCleanTask call
 * can launch a new task.
 */
package com.bravimex.secrecy.service;

import com.bravimex.filemanager.AppLog;
import com.bravimex.secrecy.task.TaskCallback;

class CleanTaskListener implements TaskCallback
{
    final EncryptFileServiceBinder binder;

    CleanTaskListener(EncryptFileServiceBinder binder) 
    { 
        this.binder = binder; 
    }

    @Override public void onStart(Void param)
    {
        AppLog.debug("CleanFilesTask", "CleanEncryptedFiles start.");
    }

    @Override public void onUpdate(Object param)
    {
        // nop
    }

    @Override public void onFinished(Integer result)
    {
        binder.service.cleanTask = null;
        AppLog.debug("CleanFilesTask", "CleanEncryptedFiles finished.");
    }
}
