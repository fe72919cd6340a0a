package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the support library's FileProvider (not served): hands out content URIs for files
 * of the shared storage (content://AUTHORITY/external/RELATIVE_PATH) and serves them read-only.
 */
public class FileProvider extends ContentProvider {
    private static final String ROOT = "external";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String base = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        if (!path.startsWith(base + File.separator)) {
            throw new IllegalArgumentException("not in the shared storage: " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority).appendPath(ROOT)
                .appendEncodedPath(Uri.encode(path.substring(base.length() + 1), "/")).build();
    }

    private static File fileOf(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        String prefix = "/" + ROOT + "/";
        if (path == null || !path.startsWith(prefix) || path.contains("..")) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return new File(Environment.getExternalStorageDirectory(), path.substring(prefix.length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and the file always opens read-only; the support library's
        // FileProvider opens it in the requested mode.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            File file = fileOf(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only .apk paths get a type and others give null, whereas the support library looks up
        // any extension and falls back to application/octet-stream.
        return uri.getPath() != null && uri.getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
