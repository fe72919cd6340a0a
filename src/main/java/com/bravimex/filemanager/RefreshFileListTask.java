package com.bravimex.filemanager;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Queries one category's files in the background and hands the cursor and the prebuilt items to
 * the list adapter. While the query runs, a loading dialog may be shown.
 */
class RefreshFileListTask extends AsyncTask<Void, Void, Cursor> {
    RefreshFileListTask(CategoryFragment categorygrid_activity,
                        FileCacheDatabase filesdb, FileCategory mcategory, long starttime,
                        int minfo) {
        super();
        this.activity = categorygrid_activity;
        this.filter = filesdb;
        this.categoryItem = mcategory;
        this.startTime = starttime;
        this.mode = minfo;
        // Set before the dialog runnable is created, and cleared only in showFileList. A runnable
        // that runs after the refresh has ended then shows no dialog.
        refreshing = true;
        activity.pendingRunnable = new ShowLoadingDialogTask(this, activity);
    }

    @Override
    protected void onPreExecute() {
        // Posted to the list view's queue rather than run now, so the dialog appears only if the
        // refresh is still pending when the queue gets to it.
        activity.fileListView.post(activity.pendingRunnable);
    }

    @Override
    protected Cursor doInBackground(Void... infoObjs) {
        return queryFiles(infoObjs);
    }

    @Override
    protected void onPostExecute(Cursor infos) {
        showFileList(infos);
    }

    protected Cursor queryFiles(Void... infoObjs) {
        long stime = System.currentTimeMillis();
        Cursor cursor = activity.categoryManager.query(categoryItem,
                filter.getSortOrder());
        long etime1 = System.currentTimeMillis();
        AppLog.debug("CategoryActivityMyOS",
                "RefreshFileListTask.doInBackground, dur1:" + (etime1 - stime));

        // Builds items only from a cursor that has not been moved yet. Rows for which getFileItem
        // returns null are skipped, so fileInfos can be shorter than the cursor. The cursor is
        // then moved back to its first row.
        if (cursor != null && cursor.getPosition() == -1) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                FileItem item = activity.fileListAdapter.getFileItem(cursor);
                if (item != null) fileInfos.add(item);
            }
            cursor.moveToFirst();
        }

        long etime2 = System.currentTimeMillis();
        AppLog.debug("CategoryActivityMyOS",
                "RefreshFileListTask.doInBackground, dur2:" + (etime2 - etime1));

        return cursor;
    }

    protected void showFileList(Cursor infos) {
        long stime = System.currentTimeMillis();

        AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, dur1:"
                + (stime - startTime));

        activity.setEmptyViewVisible(infos == null || infos.getCount() == 0);

        activity.fileListAdapter.setCursor(infos, fileInfos);

        fileInfos.clear();

        long etime1 = System.currentTimeMillis();
        AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, dur2:"
                + (etime1 - stime));

        // With a bottom action bar, the update goes through message 102, delayed 100 ms. Removing
        // pending copies first means a burst of refreshes sends only one. Without the bar, the
        // options menu is rebuilt instead.
        if (activity.bottomActionBar != null) {
            activity.messageHandler.removeMessages(102);
            activity.messageHandler.sendEmptyMessageDelayed(102, 100);
        } else {
            activity.activity.invalidateOptionsMenu();
        }

        LongPair info = activity.categoryManager.getCategoryInfo(categoryItem);
        // When the cached count differs from the shown count, the cache is set to the shown count
        // and message 104 is scheduled one second later. Earlier pending copies are dropped first.
        if (info != null && info.first != activity.getFileCount()) {
            AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, info.count:"
                    + info.first + ", getItemCount:" + activity.getFileCount());
            info.first = activity.getFileCount();
            activity.messageHandler.removeMessages(104);
            activity.messageHandler.sendEmptyMessageDelayed(104, 1000);
        }

        activity.pullToRefreshList.onRefreshComplete();
        AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, dur3:"
                + (System.currentTimeMillis() - etime1));

        refreshing = false;
        // Any failure while dismissing is only logged. The field is cleared either way, so this is
        // done once.
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                AppLog.error("CategoryActivityMyOS", "Dismiss error, e: " + e);
            }
            loadingDialog = null;
        }
    }

    private FileCategory categoryItem;
    private FileCacheDatabase filter;
    private long startTime;
    private int mode;

    final CategoryFragment activity;

    ProgressDialog loadingDialog;
    private ArrayList<FileItem> fileInfos = new ArrayList<FileItem>();

    boolean refreshing = false;
}
