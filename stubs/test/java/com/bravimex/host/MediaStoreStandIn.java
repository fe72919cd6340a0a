package com.bravimex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the device's media provider (authority "media", the files table behind
 * MediaStore.Files), which Robolectric does not have: a real SQLite table with the columns the
 * app reads, queried, inserted into and deleted from with the SQL the app sends. The host's
 * media scan is addFile.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _size INTEGER, date_modified INTEGER, mime_type TEXT, media_type INTEGER,"
                + " title TEXT, _display_name TEXT)");
        return true;
    }

    /** What the media scanner records for a file it finds. */
    public void addFile(File file, String mimeType, int mediaType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        String name = file.getName();
        values.put("_display_name", name);
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        db.insert("files", null, values);
    }

    /**
     * Only URIs whose second segment is "file" are served: other tables give null or 0 here, which
     * the real media provider answers.
     */
    private static boolean isFiles(Uri uri) {
        return uri.getPathSegments().size() >= 2 && "file".equals(uri.getPathSegments().get(1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return isFiles(uri) ? db.query("files", projection, selection, args, null, null, sortOrder) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = isFiles(uri) ? db.insert("files", null, values) : -1;
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return isFiles(uri) ? db.delete("files", selection, args) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return isFiles(uri) ? db.update("files", values, selection, args) : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
