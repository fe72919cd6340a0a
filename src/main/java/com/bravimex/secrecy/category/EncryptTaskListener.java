/*
 * Links a running task to EncryptMainActivity. It shows and updates the activity's shared progress
 * dialog and records the status code from each progress report. On finish it clears the task from
 * both the activity and the application, then reports the result. A recreated activity replaces it
 * with a new listener that carries over finishOnComplete and operationType.
 */
package com.bravimex.secrecy.category;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.dialog.ToastHelper;
import com.bravimex.filemanager.media.MediaStoreHelper;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.TaskListener;
import com.bravimex.secrecy.task.TaskProgress;

import java.util.ArrayList;

/**
 * Shows progress for a task and, on finish, reports the result from the last status code. Either
 * the activity is closed or the categories are reloaded.
 */
class EncryptTaskListener implements TaskListener {
    /**
     * Starts at 0, so a task that finishes without any progress report counts as a success.
     */
    int lastStatusCode;
    final EncryptMainActivity activity;
    boolean finishOnComplete;
    FileOperation operationType;

    EncryptTaskListener(EncryptMainActivity activity, boolean needFinishAfter, FileOperation op) {
        super();
        this.activity = activity;
        this.lastStatusCode = 0;
        this.finishOnComplete = needFinishAfter;
        this.operationType = op;
    }

    private void showResultAndFinish() {
        // The last status code selects the outcome: 1 means no space, 2 means a missing source,
        // 3 means a source error, 4 means cancelled, and anything else means success. Codes 1 to 3
        // end in an error dialog that closes the activity.
        if (this.lastStatusCode == 1) {
            this.activity.showErrorDialog(R.string.encrypt_error_no_space);
        } else if (this.lastStatusCode == 2) {
            this.activity.showErrorDialog(R.string.source_file_not_exist);
            new MediaStoreHelper(this.activity).rescanStorage();
        } else if (this.lastStatusCode == 3) {
            this.activity.showErrorDialog(R.string.encrypt_source_file_error);
        } else if (this.lastStatusCode == 4) {
            ToastHelper.showToastResource(this.activity, R.string.cancel, Toast.LENGTH_SHORT);
            if (this.finishOnComplete) {
                this.activity.finish();
            } else {
                this.activity.loadCategories();
            }
        } else {
            ToastHelper.showToastResource(this.activity, R.string.operation_success, Toast.LENGTH_SHORT);
            if (this.finishOnComplete) {
                this.activity.finish();
            } else {
                this.activity.loadCategories();
            }
        }
    }

    @Override
    public void onStarted(TaskProgress progress) {
        // The dialog is created directly here; if it is dismissed meanwhile, onProgress creates it
        // again through showProgressDialog.
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setMessage(this.activity.getProgressMessage(progress, this.operationType));
        this.activity.progressDialog.setIndeterminate(true);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.show();
        this.activity.working = true;
        // The task is stored in the application only when none is there yet, so a recreated
        // activity can find and adopt it in showEncryptProgress.
        if (this.activity.encryptTask != null && FileManagerApplication.getInstance().getEncryptTask() == null) {
            AppLog.debug(AppLog.TAG, "EncryptMainTaskListener ...onPreExecute...save EncryptTask into Application.");
            FileManagerApplication.getInstance().setEncryptTask(this.activity.encryptTask);
        }
    }

    @Override
    public void onFinished(ArrayList<String> results) {
        // Both task references are cleared before the result is reported, so a later onResume
        // finds no task to reattach to.
        this.activity.working = false;
        this.activity.dismissProgressDialog();
        this.activity.encryptTask = null;
        FileManagerApplication.getInstance().setEncryptTask(null);
        this.showResultAndFinish();
    }

    @Override
    public void onProgress(TaskProgress progress) {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.setMessage(this.activity.getProgressMessage(progress, this.operationType));
        } else {
            AppLog.debug(AppLog.TAG, "EncryptMainActivity...onProgressUpdate...mProgressDialog is null!");
            // working is set only when the activity could still show a dialog.
            if (this.activity.showProgressDialog(this.activity.getProgressMessage(progress, this.operationType))) {
                this.activity.working = true;
                this.activity.progressDialog.setMessage(this.activity.getProgressMessage(progress, this.operationType));
            }
        }

        // Overwritten on every report, so only the last value decides the outcome in
        // showResultAndFinish.
        this.lastStatusCode = progress.getStatusCode();
    }
}
