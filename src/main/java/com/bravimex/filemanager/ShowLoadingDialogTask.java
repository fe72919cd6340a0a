/*
 * Opens a non-cancelable, indeterminate loading dialog for a RefreshFileListTask, but only if that
 * task is still refreshing and pull-to-refresh is not already showing its own progress. The dialog
 * is stored in the task so its showFileList can dismiss it.
 */
package com.bravimex.filemanager;

import android.app.ProgressDialog;

class ShowLoadingDialogTask implements Runnable {
    ShowLoadingDialogTask(RefreshFileListTask task,
                          CategoryFragment fragment) {
        this.task = task;
        this.fragment = fragment;
    }

    public void run() {
        if (task.refreshing && !task.fragment.pullToRefreshList.isRefreshing()) {
            task.loadingDialog = new ProgressDialog(task.fragment.activity);
            task.loadingDialog.setMessage(task.fragment.activity.getString(R.string.files_loading));
            task.loadingDialog.setIndeterminate(true);
            task.loadingDialog.setCancelable(false);
            task.loadingDialog.show();
        }
    }

    final CategoryFragment fragment;
    final RefreshFileListTask task;
}
