/*
 * Fills ContentValues with media-store bucket and display-name columns, and classifies files as
 * media either by the MIME type guessed from the path or by the media type stored in the external
 * media store. The store-backed checks, isAudio and isMediaFile, both go through getMediaType,
 * which looks up the row whose DATA column equals the path. That lookup yields 0 when no row
 * matches or the query fails, so unknown files compare as neither audio nor media.
 */
package com.bravimex.filemanager.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.MimeTypes;

import java.io.File;
import java.util.Locale;

public class MediaUtil {

    /**
     * Put image file attribute into values for database.
     * 
     * @param path image file path
     * @param values ContentValues.
     */
    public static void putBucketValues(String path, ContentValues values) {
        // A path with no parent falls back to the root folder, so a bucket id and name are always
        // written.
        File folder = new File(path).getParentFile();
        if (null == folder) {
            folder = new File("/");
        }
        String lowerCaseName = folder.toString().toLowerCase(Locale.ENGLISH);
        String name = folder.getName();
        // The id is the hash of the lower-cased folder path, so folders that differ only in letter
        // case share one bucket; for the root fallback the display name is empty because
        // File("/").getName() returns an empty string.
        int bucketId = lowerCaseName.hashCode();
        values.put(ImageColumns.BUCKET_ID, bucketId);
        values.put(ImageColumns.BUCKET_DISPLAY_NAME, name);
    }

    @SuppressWarnings("deprecation")
    public static boolean isMediaType(int type) {
        // Only image, audio and video count, so the 0 that getMediaType returns on a miss or
        // failure is not media.
        return type == FileColumns.MEDIA_TYPE_IMAGE
                || type == FileColumns.MEDIA_TYPE_AUDIO
                || type == FileColumns.MEDIA_TYPE_VIDEO;
    }

    public static boolean isPlayableMedia(String filePath) {
        String mimeType = MimeTypes.getMimeType(filePath);
        // A null or empty MIME type is not playable; application/ogg is accepted even though it is
        // not under audio/ or video/.
        return (!TextUtils.isEmpty(mimeType))
                && (mimeType.startsWith("audio/")
                        || mimeType.startsWith("video/")
                        || mimeType.startsWith("image/")
                        || mimeType.equals("application/ogg"));
    }

    public static boolean isAudio(String filePath, Context context) {
        return getMediaType(filePath, context) == FileColumns.MEDIA_TYPE_AUDIO;
    }

    public static void putDisplayName(String path, ContentValues values) {
        String name;
        // A null path gives an empty display name; otherwise only the text after the last slash is
        // kept, e.g. "/sdcard/a/b.mp3" gives "b.mp3", and a path with no slash is kept whole.
        name = (null == path) ? "" : path.toString();

        int posLastSlash = name.lastIndexOf('/');
        if (posLastSlash >= 0) {
            name = name.substring(posLastSlash + 1);
        }
        values.put(MediaColumns.DISPLAY_NAME, name);
    }

    public static boolean isMediaFile(String path, Context context) {
        return isMediaType(getMediaType(path, context));
    }

    public static int getMediaType(String mStrPath, Context mContext) {
        ContentResolver resolver = null;
        // Stays 0 when the cursor is null, empty or the query throws.
        int type = 0;
        try {
            resolver = mContext.getContentResolver();
            Uri queryUri = Files.getContentUri("external");
            // Matches the path exactly against DATA; index 1 of this projection is MEDIA_TYPE,
            // which is the only column read.
            Cursor cursor = resolver.query(
                    queryUri,
                    new String[] {
                            MediaColumns._ID, FileColumns.MEDIA_TYPE, MediaColumns.MIME_TYPE
                    }, MediaColumns.DATA + "=?",
                    new String[] {
                        mStrPath
                    }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    type = cursor.getInt(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any failure, including a null context, is logged and reported as type 0 rather than
            // thrown.
            AppLog.error("MediaUtil", "getMediaType, e:" + e);
        }
        return type;
    }
}
