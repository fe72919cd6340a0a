/*
 * Drives the progress dialog and cleanup for an encrypt, decrypt or delete task started from
 * EncryptCategoryActivity. onStarted opens a non-cancelable progress dialog, marks the activity as
 * working and stores the task in the application if none is stored there. onProgress updates the
 * message and records the latest status code. onFinished tears down the dialog, clears the shared
 * pending paths and the selection, refreshes the list, then reports the outcome from the last
 * status code received.
 */
package com.bravimex.secrecy.category;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.media.MediaStoreHelper;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.TaskListener;
import com.bravimex.secrecy.task.TaskProgress;

import java.util.ArrayList;

class EncryptCategoryTaskListener implements TaskListener {
    final EncryptCategoryActivity activity;
    FileOperation operation;
    /**
     * Status from the most recent progress report; 0 until one arrives, and read only when the
     * task finishes.
     */
    int lastStatusCode;

    EncryptCategoryTaskListener(EncryptCategoryActivity activity, FileOperation operation) {
        this.activity = activity;
        this.operation = operation;
        this.lastStatusCode = 0;
    }

    /**
     * Maps the last status to feedback: 1 shows a no-space dialog worded for encrypt or decrypt, 2
     * a missing-source dialog plus a media rescan after encryption, 3 a source error, 4 a cancel
     * toast, and any other value, including 0, a success toast.
     */
    private void showResultMessage() {
        int labelId;
        if (this.lastStatusCode == 1) {
            if (this.operation == FileOperation.encrypt) {
                labelId = R.string.encrypt_error_no_space;
            } else {
                labelId = R.string.decrypt_error_no_space;
            }

            this.activity.showMessageDialog(labelId);
        } else if (this.lastStatusCode == 2) {
            this.activity.showMessageDialog(R.string.source_file_not_exist);
            if (this.operation == FileOperation.encrypt) {
                new MediaStoreHelper(this.activity).rescanStorage();
            }
        } else if (this.lastStatusCode == 3) {
            this.activity.showMessageDialog(R.string.encrypt_source_file_error);
        } else if (this.lastStatusCode == 4) {
            Toast.makeText(activity, R.string.cancel, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.operation_success, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the operation label followed by the counts, e.g. "(3/10)" when 3 of 10 are done;
     * returns null for any operation other than encrypt, decrypt or delete.
     */
    private String buildProgressMessage(TaskProgress progress) {
        StringBuilder buf = new StringBuilder();
        switch (operation) {
            case encrypt:
                buf.append(activity.getString(R.string.encrypting));
                break;
            case decrypt:
                buf.append(activity.getString(R.string.decrypting));
                break;
            case delete:
                buf.append(activity.getString(R.string.operation_delete));
                break;
            default:
                return null;
        }
        buf.append("(").append(progress.getDone());
        buf.append("/").append(progress.getTotal()).append(")");
        return buf.toString();
    }

    @Override
    public void onStarted(TaskProgress progress) {
        activity.progressDialog = new ProgressDialog(activity);

        activity.progressDialog.setMessage(buildProgressMessage(progress));
        activity.progressDialog.setIndeterminate(true);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        activity.working = true;
        // Only the first task is recorded; an entry already held by the application is not
        // overwritten.
        if (activity.currentTask != null && FileManagerApplication.getInstance().getEncryptTask() == null) {
            AppLog.debug(AppLog.TAG, "MyTaskListener ...onPreExecute...save EncryptTask into Application.");
            FileManagerApplication.getInstance().setEncryptTask(activity.currentTask);
        }
    }

    @Override
    public void onFinished(ArrayList<String> results) {
        activity.working = false;

        // Any exception from dismiss is swallowed so the cleanup below still runs.
        if (activity.progressDialog != null) {
            try {
                activity.progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        activity.currentTask = null;
        FileManagerApplication.getInstance().setEncryptTask(null);
        activity.progressDialog = null;
        // pendingPaths is static and shared, so it is emptied here; clearing resultPending lets
        // the toolbar's encrypt button start another encryption.
        EncryptCategoryActivity.pendingPaths.clear();
        activity.resultPending = false;
        activity.finishActionMode();
        activity.refreshFileList();
        showResultMessage();
    }

    @Override
    public void onProgress(TaskProgress progress) {
        if (activity.progressDialog != null) {
            activity.progressDialog.setMessage(buildProgressMessage(progress));
        } else {
            AppLog.debug(AppLog.TAG, "EncryptCategoryActivity...onProgressUpdate...mProgressDialog is null!");
            if (activity.showProgressDialog(buildProgressMessage(progress))) {
                activity.working = true;
                activity.progressDialog.setMessage(buildProgressMessage(progress));
            }
        }

        // Each report overwrites the status, so only the final one decides the result message.
        lastStatusCode = progress.getStatusCode();
    }
}
