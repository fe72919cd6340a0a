package com.bravimex.secrecy.category;

import android.content.DialogInterface;

import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.DeleteTask;

/**
 * Starts a DeleteTask over the shared pendingPaths list, with progress and results
 * handled by EncryptCategoryTaskListener.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final EncryptCategoryActivity activity;

    DeleteConfirmListener(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.currentTask = new DeleteTask(activity, EncryptCategoryActivity.pendingPaths, new EncryptCategoryTaskListener(this.activity, FileOperation.delete));
        activity.currentTask.start();
    }
}
