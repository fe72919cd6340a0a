/*
 * Queries the external MediaStore files table for paths whose name column or full path contains
 * the keyword and that lie under the search directory, then turns each row into a FileItem and
 * reports it through publishProgress as a SearchProgress. isMediaStoreAvailable probes whether the
 * "file_name" column can be queried, which decides whether the name match uses it or the title
 * column. A first progress update reports only the row total, and later updates each carry one
 * item that passed the filters. Cancellation is checked before each row and again after the cursor
 * is closed.
 */
package com.bravimex.filemanager.search;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.AppSettings;
import com.bravimex.filemanager.CallbackTask;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.SearchCallback;
import com.bravimex.filemanager.SearchProgress;

import java.io.File;

public class FileSearchTask extends CallbackTask {
    private final ContentResolver resolver;

    /**
     * Expected without a trailing separator, since the selection appends one: /sdcard/Download
     * becomes the pattern /sdcard/Download/%.
     */
    private final String directoryPath;

    private final String keyword;

    public FileSearchTask(SearchCallback callback, String keyword, String searchPath,
                          ContentResolver contentResolver) {
        super(callback);
        resolver = contentResolver;
        this.directoryPath = searchPath;
        this.keyword = keyword;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // 0: finished, -1: query failed, -7: cancelled
        Integer result = 0;
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] columns = new String[]
                {
                        MediaStore.MediaColumns.DATA
                };

        StringBuilder selection = new StringBuilder();
        // The probe runs one extra query on every search before the real one.
        String mediaStoreFileName = (isMediaStoreAvailable(resolver)) ?
                "file_name" : MediaStore.MediaColumns.TITLE;

        selection.append("(");
        selection.append(mediaStoreFileName).append(" like ");
        // appendEscapedSQLString quotes the value and escapes single quotes, but % and _ typed in
        // the keyword are left as they are and still act as LIKE wildcards.
        DatabaseUtils.appendEscapedSQLString(selection, "%" + keyword + "%");
        // Matching on the full path also returns rows where only a parent folder holds the
        // keyword; the name check in the loop then drops most of them. With keyword "doc",
        // /sdcard/docs/a.txt is returned but not published.
        selection.append(" OR ")
                .append(MediaStore.MediaColumns.DATA).append(" like ");
        DatabaseUtils.appendEscapedSQLString(selection, "%" + keyword + "%");
        selection.append(")");

        //search all child directory.
        selection.append(" and ")
                .append(MediaStore.MediaColumns.DATA).append(" like ");
        // The separator keeps sibling folders whose names start with the same text out.
        DatabaseUtils.appendEscapedSQLString(selection, directoryPath + File.separator + "%");

        String where = selection.toString();
        AppLog.debug("SearchTask", "doInBackground, selection:" + where);

        Cursor cursor = null;
        try {
            // No selection arguments and no sort order are passed, so rows come in the provider's
            // default order.
            cursor = resolver.query(uri, columns, where, null, null);
            if (cursor == null) {
                AppLog.debug("SearchTask", "doInBackground, cursor is null.");
                return -1;
            }
            int total = cursor.getCount();
            // Reports the row total before any row is read.
            publishProgress(new SearchProgress[]
                    {
                            new SearchProgress("", 0, total, 0, total)
                    });
            // On an empty cursor isAfterLast is already true, so the loop body never runs and the
            // result stays 0.
            cursor.moveToFirst();
            // The hidden-files setting is read once, so a change during the search has no effect
            // on this run.
            boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
            int progress = 0;
            while (!cursor.isAfterLast()) {
                if (isTaskCancelled()) {
                    AppLog.debug("SearchTask", "doInBackground,cancel.");
                    result = -7;
                    break;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                // The cursor is advanced and progress counted for every row, including rows
                // filtered out below, so progress reaches total even when few items are published.
                cursor.moveToNext();
                ++progress;
                FileItem item = FileUtils.createFileItem(new File(path), null, showHidden);
                // A row is published only if it yields an item, is not hidden unless hidden files
                // are shown, and its name contains the keyword ignoring case; an item with a null
                // name passes.
                if ((item != null) && ((!item.isHidden) || showHidden)
                        && ((item.fileName == null)
                        || (item.fileName.toLowerCase().contains(keyword.toLowerCase())))) {
                    publishProgress(new SearchProgress[]
                            {
                                    new SearchProgress(item, progress, total, progress, total)
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including from building an item, ends the loop with -1; items already
            // published stay published.
            result = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A cancel that arrives after the loop still yields -7, overriding both 0 and -1.
        return isTaskCancelled() ?
                -7 : result;
    }

    /**
     * Returns true whenever the query does not throw, so a null cursor still counts as available.
     */
    public static boolean isMediaStoreAvailable(ContentResolver resolver) {
        boolean result = false;
        Cursor cursor = null;
        try {
            final Uri uri;
            uri = MediaStore.Files.getContentUri("external");
            final String[] columns = new String[]
                    {
                            "file_name"
                    };
            cursor = resolver.query(uri, columns, null, null, null);
            result = true;
        } catch (Exception ex) {
            // the "file_name" column is not supported
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public String getKeyword() {
        return keyword;
    }


}
