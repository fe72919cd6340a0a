/*
 * Turns rows from the encrypted-file query into EncryptFileItem objects for the inherited category
 * adapter. Columns are read by fixed position in the ten-column provider layout.
 */
package com.bravimex.secrecy.category;

import android.content.Context;
import android.database.Cursor;

import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;

public class EncryptFileCursorAdapter extends FileCategoryAdapter {

    public EncryptFileCursorAdapter(Context context, Cursor c, FileIconLoader iconLoader) {
        super(context, c, iconLoader);
    }

    @Override
    protected FileItem cursorToFileItem(Cursor c) {
        // Returns null for a null or empty cursor.
        if (c == null || c.getCount() == 0) {
            return null;
        }

        EncryptFileItem fileItem = null;
        // A row with a null path also yields null instead of an item.
        if (c.getString(1) != null) {
            fileItem = new EncryptFileItem();
            // This row id is the key the icon adapter uses to look up the thumbnail.
            fileItem.dbId = c.getLong(0);
            fileItem.filePath = c.getString(1);
            fileItem.fileName = FileUtils.getFileName(fileItem.filePath);
            fileItem.fileSize = c.getLong(2);
            // modify time is second, we need millisecond
            fileItem.modifiedDate = c.getLong(3) * 1000;
            fileItem.mimeType = c.getString(4);
            fileItem.mediaType = c.getInt(5);
            fileItem.encryptPath = c.getString(6);
            fileItem.encryptDate = c.getLong(7);
            fileItem.md5 = c.getString(8);
            // sqlite has no boolean type, so we use integer to represent it
            fileItem.isSdcardFile = c.getInt(9) == 1;
        }

        return fileItem;
    }

    @Override
    public void clearCache() {
        itemCache.clear();
    }
}
