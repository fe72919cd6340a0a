package com.bravimex.filemanager;

import android.app.ProgressDialog;

/**
 * Posted by RefreshFileListTask. Shows a non-cancelable indeterminate dialog, but only while that
 * refresh is still running and pull-to-refresh is not showing its own indicator.
 */
class ShowLoadingDialogTask implements Runnable {
    ShowLoadingDialogTask(RefreshFileListTask task,
                          CategoryFragment activity) {
        this.task = task;
        this.activity = activity;
    }

    public void run() {
        if (task.refreshing && !task.activity.pullToRefreshList.isRefreshing()) {
            task.loadingDialog = new ProgressDialog(task.activity.activity);
            task.loadingDialog.setMessage(task.activity.activity.getString(R.string.files_loading));
            task.loadingDialog.setIndeterminate(true);
            task.loadingDialog.setCancelable(false);
            task.loadingDialog.show();
        }
    }

    final CategoryFragment activity;
    final RefreshFileListTask task;
}
