/*
 * Checks the encrypted-file content provider through the ContentResolver. Rows inserted into the
 * files collection with a media type of 1, 2 or 3 appear in the image, audio and video views with
 * their card flag. An item URI limits update and delete to its own row even when the selection
 * would match others.
 */
package com.bravimex.secrecy.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.host.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptFileProviderTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.boot(app, new EncryptManagerStandIn(true));
        resolver = app.getContentResolver();
    }

    /**
     * Each row gets is_sdcard_file = 1; the returned id is parsed from the URI that insert gives
     * back.
     */
    private long addFile(String path, int mediaType) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("media_type", mediaType);
        row.put("is_sdcard_file", 1);
        return ContentUris.parseId(resolver.insert(EncryptFileProvider.filesUri(), row));
    }

    private int count(Uri uri, String selection) {
        // One column is projected because only the row count is used; the cursor is closed before
        // returning.
        Cursor cursor = resolver.query(uri, new String[]{"is_sdcard_file"}, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void theMediaViewsShowTheCardFlag() {
        // Media types 1, 2 and 3 give one row each, so every view counts exactly one row whose
        // is_sdcard_file reads 1.
        addFile("/card/a.jpg", 1);
        addFile("/card/b.mp3", 2);
        addFile("/card/c.mp4", 3);
        for (Uri view : new Uri[]{EncryptFileProvider.imagesUri(), EncryptFileProvider.audiosUri(), EncryptFileProvider.videosUri()}) {
            assertEquals(view.toString(), 1, count(view, "is_sdcard_file=1"));
        }
        // The audio collection takes inserts as the image and video ones do; a view stores no row.
        assertNull(resolver.insert(EncryptFileProvider.audiosUri(), new ContentValues()));
    }

    @Test
    public void anItemUriWithASelectionTouchesOnlyItsRow() {
        long first = addFile("/a.txt", 0);
        addFile("/b.txt", 0);
        addFile("/c.txt", 0);
        Uri item = ContentUris.withAppendedId(EncryptFileProvider.filesUri(), first);
        // All three rows have media_type 0, so the selection alone matches every row. With the
        // item URI, update and delete each return 1, only "first" is renamed and removed, and two
        // rows remain.
        String either = "media_type=0 OR _data=?";
        ContentValues title = new ContentValues();
        title.put("title", "renamed");
        assertEquals(1, resolver.update(item, title, either, new String[]{"/a.txt"}));
        assertEquals(1, count(EncryptFileProvider.filesUri(), "title='renamed'"));
        assertEquals(1, resolver.delete(item, either, new String[]{"/a.txt"}));
        assertEquals(2, count(EncryptFileProvider.filesUri(), null));
    }
}
