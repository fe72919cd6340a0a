/*
 * Reloads one category's files off the main thread: the query and row-to-item conversion run in
 * the background. On the main thread, the adapter then receives the new cursor with its prebuilt
 * items, and the menu is re-prepared if the count changed. The empty view is then updated and
 * message 1 ends the pull-to-refresh.
 */
package com.bravimex.secrecy.category;

import android.database.Cursor;
import android.os.AsyncTask;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.SortSettings;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.R;

import java.util.ArrayList;

class RefreshFileListTask extends AsyncTask<Void, Integer, Cursor> {
    final FileCategoryActivityBase activity;

    private SortSettings sortSettings;
    private FileCategory category;
    private long startTime;
    /**
     * Item count before the refresh, compared afterwards to decide whether the menu needs
     * re-preparing.
     */
    private int itemCount;
    private ArrayList<FileItem> fileItems = new ArrayList();

    RefreshFileListTask(FileCategoryActivityBase activity, SortSettings sortSettings, FileCategory category, long startTime, int itemCount) {
        this.activity = activity;
        this.sortSettings = sortSettings;
        this.category = category;
        this.startTime = startTime;
        this.itemCount = itemCount;
    }

    protected Cursor loadCursor(Void... params) {
        Cursor cursor = activity.categoryTitleHelper.query(category, this.sortSettings.getSortOrder());
        // Items are prebuilt only for a cursor still before its first row, and the cursor is left
        // on row 0 afterwards.
        if (cursor != null && cursor.getPosition() == -1) {
            int cacheCount = cursor.getCount();
            AppLog.info("FileCategoryActivityBase", "RefreshFileListTask.doInBackground, cacheCount:" + cacheCount);

            for (int ii = 0; ii < cacheCount; ++ii) {
                cursor.moveToPosition(ii);
                FileItem fi = activity.adapter.cursorToFileItem(cursor);
                // Null items keep their place, so cached indexes stay those of the cursor rows.
                this.fileItems.add(fi);
            }

            cursor.moveToFirst();
        }
        return cursor;
    }

    protected void updateFileList(Cursor cursor) {
        activity.adapter.changeData(cursor, this.fileItems);

        if (this.itemCount != activity.getItemCount()) {
            activity.onPrepareOptionsMenu(null);
        }

        long durTime = System.currentTimeMillis() - this.startTime;
        AppLog.info("FileCategoryActivityBase", "onRefreshFileList, mCurCategory:" + activity.category + ", durTime:" + durTime);
        if (activity.emptyTextView != null) {
            activity.emptyTextView.setText(activity.getResources().getString(R.string.no_file));
        }

        // The empty view shows for a null cursor or one with zero rows.
        activity.setEmptyViewVisible(cursor == null || cursor.getCount() == 0);
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadCursor(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        updateFileList(cursor);
    }

    @Override
    protected void onPreExecute() {
        // The loading text appears only when the list is empty and no pull gesture is in progress.
        if (activity.emptyTextView != null && activity.adapter.getCount() == 0 && !activity.refreshListView.isRefreshing()) {
            activity.emptyTextView.setText(activity.getResources().getString(R.string.files_loading));
            activity.setEmptyViewVisible(true);
        }
    }
}
