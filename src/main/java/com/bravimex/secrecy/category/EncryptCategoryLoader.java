/*
 * Queries files by category, either from the platform MediaStore or from the encrypted-file
 * provider, and keeps a count and byte total per category. query picks the content URI, projection
 * and sort order from the useMediaStore flag. It shares buildSelection with the stats path, so a
 * list and its totals filter a category the same way. refreshStats zeroes each category it is
 * given, then fills Picture, Music, Video and Other from COUNT and SUM aggregates on the provider,
 * and getStats reads the shared map afterwards. The static block registers Other's title and icon
 * resources in the inherited lookup tables.
 */
package com.bravimex.secrecy.category;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.CategoryTitleHelper;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.LongPair;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.SortType;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.provider.EncryptFileProvider;

import java.util.HashMap;

public class EncryptCategoryLoader extends CategoryTitleHelper {
    protected static final String TAG = EncryptCategoryLoader.class.getName();
    /**
     * Ten columns read from the encrypted-file provider. The cursor adapter reads rows by index 0
     * to 9 in exactly this order, so reordering breaks item building.
     */
    private static String[] FULL_PROJECTION = new String[]{
            Files.FileColumns._ID,
            Files.FileColumns.DATA,
            Files.FileColumns.SIZE,
            Files.FileColumns.DATE_MODIFIED,
            Files.FileColumns.MIME_TYPE,
            "media_type",
            "encrypt_path",
            "encrypt_date",
            "md5",
            "is_sdcard_file"};
    /**
     * Used against MediaStore, which lacks the encryption columns. Only these first five positions
     * line up with FULL_PROJECTION.
     */
    private static String[] MEDIA_PROJECTION = new String[]{
            Files.FileColumns._ID,
            Files.FileColumns.DATA,
            Files.FileColumns.SIZE,
            Files.FileColumns.DATE_MODIFIED,
            Files.FileColumns.MIME_TYPE};
    /**
     * Read only by buildSelection, and only when useMediaStore is true. Changed through
     * setFilterEncrypted.
     */
    private boolean filterEncrypted = true;
    private Context context;
    /**
     * Maps each category to its file count (first) and total bytes (second). updateStats writes
     * entries and getStats hands them out as live objects.
     */
    private HashMap<FileCategory, LongPair> categoryStats = new HashMap<FileCategory, LongPair>();
    private boolean useMediaStore;

    static {
        // Puts Other's title and icons into the static tables inherited from CategoryTitleHelper.
        // This runs once, when the class loads.
        categoryNames.put(FileCategory.Other, R.string.category_files);
        categoryIcons.put(FileCategory.Other, R.drawable.category_icon_document);
        categoryIconsAlt.put(FileCategory.Other, R.drawable.category_icon_document2);
        categoryNormalIcons.put(FileCategory.Other, R.drawable.category3_icon_document_normal);
    }

    public EncryptCategoryLoader(Context context, boolean useMediaStore) {
        super(context);
        this.context = context;
        this.useMediaStore = useMediaStore;
    }

    /**
     * Overwrites rather than accumulates. The pair for a category is created once and then reused,
     * so a caller still holding it from getStats sees the new values.
     */
    private void updateStats(FileCategory category, long fileCount, long size) {
        LongPair longPair = categoryStats.get(category);
        if (longPair == null) {
            longPair = new LongPair();
            categoryStats.put(category, longPair);
        }
        longPair.first = fileCount;
        longPair.second = size;
    }

    /**
     * Returns null for any sort type not listed here; the resolver treats a null order as its
     * default. Name sorting uses DISPLAY_NAME for Music and Video and TITLE for other categories,
     * case-insensitive.
     */
    private String getSortOrder(FileCategory category, SortType sortType) {
        String sortOrder = null;

        switch (sortType) {
            case name:
                sortOrder = (category == FileCategory.Music || category == FileCategory.Video) ? MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE NOCASE asc" : MediaStore.MediaColumns.TITLE + " COLLATE NOCASE asc";
                break;
            case size:
                sortOrder = MediaStore.MediaColumns.SIZE + " desc";
                break;
            case date:
                sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";
                break;
            case type:
                sortOrder = MediaStore.MediaColumns.MIME_TYPE + " asc, " + MediaStore.MediaColumns.TITLE + " asc";
                break;
        }

        return sortOrder;
    }

    /**
     * Builds a media_type WHERE clause: an equality for Picture, Music or Video, and for Other the
     * exclusion of all three, e.g. media_type<>1 AND media_type<>2 AND media_type<>3. Any other
     * category returns null, which means no filter at all.
     */
    private String buildSelection(FileCategory category) {
        StringBuilder selection = new StringBuilder();
        switch (category) {
            case Picture:
                selection.append("media_type")
                        .append("=")
                        .append(Files.FileColumns.MEDIA_TYPE_IMAGE);
                break;
            case Music:
                selection.append("media_type")
                        .append("=")
                        .append(Files.FileColumns.MEDIA_TYPE_AUDIO);
                break;
            case Video:
                selection.append("media_type")
                        .append("=")
                        .append(Files.FileColumns.MEDIA_TYPE_VIDEO);
                break;
            case Other:
                selection.append("media_type")
                        .append("<>")
                        .append(Files.FileColumns.MEDIA_TYPE_IMAGE);
                selection.append(" AND ")
                        .append("media_type")
                        .append("<>")
                        .append(Files.FileColumns.MEDIA_TYPE_AUDIO);
                selection.append(" AND ")
                        .append("media_type")
                        .append("<>")
                        .append(Files.FileColumns.MEDIA_TYPE_VIDEO);
                break;
            default:
                return null;
        }

        // Leave files stored under this path out of the MediaStore results
        if (useMediaStore && filterEncrypted) {
            String usbOtgPath = StorageManager.getInstance().getUsbOtgPath();
            // With a null path nothing is added. Otherwise rows whose DATA starts with the path
            // are dropped through a LIKE prefix match.
            if (usbOtgPath != null) {
                selection.append(" AND ").append(Files.FileColumns.DATA);
                selection.append(" not like '").append(usbOtgPath).append("%'");
            }
        }

        AppLog.info(TAG, "buildSelectionByCategory, selection:" + selection);
        return selection.toString();
    }

    /**
     * Runs one aggregate query on the provider with the same selection query uses. Returns false
     * when the cursor is null or has no row; the category's stats are then left unchanged, which
     * is zero right after refreshStats.
     */
    private boolean queryCategoryStats(FileCategory category) {
        Uri uri = EncryptFileProvider.filesUri();
        String[] projection = new String[]{"COUNT(*)", "SUM(_size)"};
        Cursor cursorCount = context.getContentResolver().query(uri, projection, buildSelection(category), null, null);

        boolean success = false;
        if (cursorCount == null) {
            AppLog.error(TAG, "fail to query uri:" + uri);
        } else if (cursorCount.moveToNext()) {
            updateStats(category, cursorCount.getLong(0), cursorCount.getLong(1));
            AppLog.verbose(TAG, "Retrieved " + category.name() + " info >>> count:" + cursorCount.getLong(0) + " size:" + cursorCount.getLong(1));
            cursorCount.close();
            success = true;
        } else {
            cursorCount.close();
        }

        return success;
    }

    /**
     * Source, projection and order all follow useMediaStore. MediaStore gets the five-column
     * projection with the order from getSortOrder. The provider gets all ten columns ordered
     * newest id first, and the sort argument is ignored.
     */
    @Override
    public Cursor query(FileCategory category, SortType sort) {
        Uri uri = null;

        if (useMediaStore) {
            uri = Files.getContentUri("external");
        } else {
            uri = EncryptFileProvider.filesUri();
        }

        String where = buildSelection(category);
        String orderBy = useMediaStore ? getSortOrder(category, sort) : "_id desc";

        if (uri == null) {
            AppLog.error(TAG, "invalid uri, category:" + category.name());
        }

        Cursor c = null;
        if (useMediaStore) {
            c = context.getContentResolver().query(uri, MEDIA_PROJECTION, where, null, orderBy);
        } else {
            c = context.getContentResolver().query(uri, FULL_PROJECTION, where, null, orderBy);
        }

        return c;
    }

    public void setFilterEncrypted(boolean filterEncrypted) {
        this.filterEncrypted = filterEncrypted;
    }

    /**
     * Zeroes each given category first, so any category not queried again, or whose query fails,
     * reports 0. The four fixed categories are then queried one after another on the calling
     * thread.
     */
    public void refreshStats(FileCategory[] categories) {
        for (FileCategory category : categories) {
            updateStats(category, 0, 0);
        }

        queryCategoryStats(FileCategory.Picture);
        queryCategoryStats(FileCategory.Music);
        queryCategoryStats(FileCategory.Video);
        queryCategoryStats(FileCategory.Other);
    }

    /**
     * Never returns null. An unknown category gets a new zero pair stored in the map, so a later
     * updateStats writes into that same object.
     */
    public LongPair getStats(FileCategory category) {
        LongPair returnValue;

        if (categoryStats.containsKey(category)) {
            returnValue = categoryStats.get(category);
        } else {
            returnValue = new LongPair();
            categoryStats.put(category, returnValue);
        }

        return returnValue;
    }
}
