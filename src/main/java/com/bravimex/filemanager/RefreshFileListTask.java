/*
 * Loads one category's files off the UI thread and hands them to the fragment's list adapter. The
 * constructor marks the task as refreshing and puts a ShowLoadingDialogTask in the fragment's
 * pendingRunnable. onPreExecute posts that runnable to the list view, so the loading dialog
 * appears only if it runs before the refresh ends. doInBackground queries a cursor and builds a
 * FileItem from each row. onPostExecute passes both to the adapter, updates the empty view, menu
 * and cached count, ends pull-to-refresh, clears refreshing and dismisses any dialog the runnable
 * opened.
 */
package com.bravimex.filemanager;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

class RefreshFileListTask extends AsyncTask<Void, Void, Cursor> {
    RefreshFileListTask(CategoryFragment fragment,
                        SortSettings sortSettings, FileCategory category, long startTime,
                        int oldCount) {
        super();
        this.fragment = fragment;
        this.sortSettings = sortSettings;
        this.categoryItem = category;
        this.startTime = startTime;
        this.oldCount = oldCount;
        // Set before the runnable exists so that, when it runs, it sees an unfinished refresh.
        refreshing = true;
        fragment.pendingRunnable = new ShowLoadingDialogTask(this, fragment);
    }

    @Override
    protected void onPreExecute() {
        // Posting rather than running directly defers the dialog until the list view's queue
        // reaches it.
        fragment.fileListView.post(fragment.pendingRunnable);
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return queryFiles(params);
    }

    @Override
    protected void onPostExecute(Cursor infos) {
        showFileList(infos);
    }

    /**
     * Runs on the background thread; the cursor is sorted by the order from the given settings.
     */
    protected Cursor queryFiles(Void... params) {
        long stime = System.currentTimeMillis();
        Cursor cursor = fragment.categoryManager.query(categoryItem,
                sortSettings.getSortOrder());
        long etime1 = System.currentTimeMillis();
        AppLog.debug("CategoryActivityMyOS",
                "RefreshFileListTask.doInBackground, dur1:" + (etime1 - stime));

        // Rows are converted only when the cursor still sits before its first row, and a null
        // cursor leaves fileInfos empty. Null items from getFileItem are skipped, so the list can
        // be shorter than the cursor.
        if (cursor != null && cursor.getPosition() == -1) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                FileItem item = fragment.fileListAdapter.getFileItem(cursor);
                if (item != null) fileInfos.add(item);
            }
            // Leaves the cursor on its first row after the walk; on an empty cursor this returns
            // false and nothing else changes.
            cursor.moveToFirst();
        }

        long etime2 = System.currentTimeMillis();
        AppLog.debug("CategoryActivityMyOS",
                "RefreshFileListTask.doInBackground, dur2:" + (etime2 - etime1));

        return cursor;
    }

    protected void showFileList(Cursor infos) {
        long stime = System.currentTimeMillis();

        // dur1 spans from the caller's startTime to the start of onPostExecute.
        AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, dur1:"
                + (stime - startTime));

        // A null or zero-row result shows the empty view.
        fragment.setEmptyViewVisible(infos == null || infos.getCount() == 0);

        fragment.fileListAdapter.setCursor(infos, fileInfos);

        // The list is emptied right after the adapter receives it.
        fileInfos.clear();

        long etime1 = System.currentTimeMillis();
        AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, dur2:"
                + (etime1 - stime));

        // With a bottom action bar, the update goes through MSG_SCAN_MEDIA_FOR_CHANGED, delayed
        // 100 ms. Removing pending copies first means a burst of refreshes sends only one. Without
        // the bar, the options menu is rebuilt instead.
        if (fragment.bottomActionBar != null) {
            fragment.messageHandler.removeMessages(CategoryFragment.MSG_SCAN_MEDIA_FOR_CHANGED);
            fragment.messageHandler.sendEmptyMessageDelayed(CategoryFragment.MSG_SCAN_MEDIA_FOR_CHANGED, 100);
        } else {
            fragment.activity.invalidateOptionsMenu();
        }

        LongPair info = fragment.categoryManager.getCategoryInfo(categoryItem);
        // When the cached count differs from the shown count, the cache is set to the shown count
        // and MSG_UPDATE_CATEGORY_COUNT_DELAY is scheduled one second later. Earlier pending
        // copies are dropped first.
        if (info != null && info.first != fragment.getFileCount()) {
            AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, info.count:"
                    + info.first + ", getItemCount:" + fragment.getFileCount());
            info.first = fragment.getFileCount();
            fragment.messageHandler.removeMessages(CategoryFragment.MSG_UPDATE_CATEGORY_COUNT_DELAY);
            fragment.messageHandler.sendEmptyMessageDelayed(CategoryFragment.MSG_UPDATE_CATEGORY_COUNT_DELAY, 1000);
        }

        fragment.pullToRefreshList.onRefreshComplete();
        AppLog.debug("CategoryActivityMyOS", "onRefreshFileList, dur3:"
                + (System.currentTimeMillis() - etime1));

        // Cleared before dismissal so a ShowLoadingDialogTask that runs after this point shows
        // nothing.
        refreshing = false;
        if (loadingDialog != null) {
            // A failing dismiss is only logged, and the reference is dropped either way.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                AppLog.error("CategoryActivityMyOS", "Dismiss error, e: " + e);
            }
            loadingDialog = null;
        }
    }

    private FileCategory categoryItem;
    private SortSettings sortSettings;
    /**
     * Time recorded by the caller; only the dur1 log reads it.
     */
    private long startTime;
    private int oldCount;

    final CategoryFragment fragment;

    /**
     * Set by ShowLoadingDialogTask when it shows the dialog; stays null if it never did.
     */
    ProgressDialog loadingDialog;
    private ArrayList<FileItem> fileInfos = new ArrayList<FileItem>();

    /**
     * Read by ShowLoadingDialogTask to decide whether a dialog is still wanted.
     */
    boolean refreshing = false;
}
