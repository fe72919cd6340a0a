/*
 * Backs a category list with a MediaStore cursor, turning rows into FileItems on demand and
 * caching them by position in items. The cache is what keeps selection: bindView and getFiles read
 * the cached object whose selected flag taps set, until a new cursor clears it. setCursor fills
 * the cache from items built in the background, then tells the browser the load is finished.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A category's files over its MediaStore cursor (0 id, 1 path, 2 size, 3 modified seconds), one
 * FileItem per row, kept so that their selection lasts while the cursor does.
 */
public class FileListAdapter extends CursorAdapter {
    private final FileBrowser browser;
    private final FileIconLoader iconLoader;
    private final LayoutInflater inflater;
    /**
     * Maps positions to items for the current cursor only; it is cleared whenever the cursor
     * changes.
     */
    private final HashMap<Integer, FileItem> items = new HashMap<Integer, FileItem>();

    public FileListAdapter(Context context, Cursor cursor, FileBrowser browser, FileIconLoader iconLoader) {
        super(context, cursor, false);
        this.browser = browser;
        this.iconLoader = iconLoader;
        this.inflater = LayoutInflater.from(context);
    }

    /** The item of the cursor's current row, or null for a row without a path. */
    public FileItem getFileItem(Cursor cursor) {
        String path = cursor.getString(1);
        if (path == null) {
            return null;
        }
        // The file's own details are used first; the cursor's size and date are the fallback when
        // the file cannot be read, for example when it no longer exists.
        FileItem item = FileUtils.createFileItem(path);
        if (item == null) {
            item = new FileItem();
            item.filePath = path;
            item.fileName = FileUtils.getFileName(path);
            item.fileSize = cursor.getLong(2);
            // MediaStore stores seconds, so 1500000000 becomes 1500000000000 milliseconds.
            item.modifiedDate = cursor.getLong(3) * 1000L;
        }
        // Set in both cases, so the id always comes from the cursor.
        item.dbId = cursor.getLong(0);
        return item;
    }

    public FileItem getFileItem(int position) {
        FileItem item = items.get(position);
        // Built on first use and cached, so later calls return the same object with its selected
        // flag.
        if (item == null && getCursor() != null && getCursor().moveToPosition(position)) {
            item = getFileItem(getCursor());
            if (item != null) {
                items.put(position, item);
            }
        }
        return item;
    }

    /** Shows a new cursor with the items already built for it in the background. */
    public void setCursor(Cursor cursor, ArrayList<FileItem> built) {
        items.clear();
        for (int i = 0; i < built.size(); i++) {
            items.put(i, built.get(i));
        }
        // Calls super directly so the override below does not clear the items just filled; the
        // built list must be in cursor order.
        super.changeCursor(cursor);
        // Ends the browser's busy state.
        browser.onListLoaded();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The old positions no longer match the new cursor's rows.
        items.clear();
        super.changeCursor(cursor);
    }

    /** The selected files. */
    public Collection<FileItem> getFiles() {
        ArrayList<FileItem> selected = new ArrayList<FileItem>();
        // Builds and caches an item for any row not yet seen, so this walks the whole cursor.
        for (int i = 0; i < getCount(); i++) {
            FileItem item = getFileItem(i);
            if (item != null && item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.file_browser_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Looks the item up by position so the row shows the cached item and its check state.
        FileItem item = getFileItem(cursor.getPosition());
        if (item != null) {
            FileItemBinder.bindView(context, view, item, iconLoader, browser);
        }
    }
}
