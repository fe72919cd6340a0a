/*
 * Ties each file category to a name and icon resource through static maps filled once at class
 * load. It also sorts a file into a category by extension and builds MediaStore queries for a
 * category. buildSelection turns a category into a WHERE clause with its bound arguments, which
 * query uses for the file list and refreshCategoryInfo uses for the counts. Counts live per
 * instance in categoryInfo, whose LongPair objects are created on first request and then updated
 * in place.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps file categories to their names, icons and MediaStore rows, and keeps each category's file
 * count and total size (LongPair: first = count, second = bytes).
 */
public class CategoryTitleHelper {
    /**
     * Filled by put in the static block. All three icon maps hold the same drawable for each
     * category, and getCategoryIcon picks the map by style.
     */
    protected static Map<FileCategory, Integer> categoryNames = new HashMap<FileCategory, Integer>();
    protected static Map<FileCategory, Integer> categoryIcons = new HashMap<FileCategory, Integer>();
    protected static Map<FileCategory, Integer> categoryIconsAlt = new HashMap<FileCategory, Integer>();
    protected static Map<FileCategory, Integer> categoryNormalIcons = new HashMap<FileCategory, Integer>();

    private static final List<String> ZIP_SUFFIXES = Arrays.asList("zip", "rar", "7z");
    /** Row layout of query(): 0 id, 1 path, 2 size, 3 modified (seconds), 4 mime type. */
    private static final String[] PROJECTION = {FileColumns._ID, FileColumns.DATA, FileColumns.SIZE,
            FileColumns.DATE_MODIFIED, FileColumns.MIME_TYPE};

    static {
        put(FileCategory.All, R.string.category_all, R.drawable.category_icon_document);
        put(FileCategory.Music, R.string.category_music, R.drawable.category_icon_music);
        put(FileCategory.Video, R.string.category_video, R.drawable.category_icon_video);
        put(FileCategory.Picture, R.string.category_picture, R.drawable.category_icon_picture);
        put(FileCategory.Doc, R.string.category_document, R.drawable.category_icon_document);
        put(FileCategory.Zip, R.string.category_zip, R.drawable.category_icon_zip);
        put(FileCategory.Apk, R.string.category_apk, R.drawable.category_icon_apk);
        put(FileCategory.Favorite, R.string.category_favorite, R.drawable.category_icon_favorite);
        put(FileCategory.Other, R.string.category_files, R.drawable.category_icon_document);
    }

    private static void put(FileCategory category, int name, int icon) {
        categoryNames.put(category, name);
        categoryIcons.put(category, icon);
        categoryIconsAlt.put(category, icon);
        categoryNormalIcons.put(category, icon);
    }

    private final Context context;
    private final HashMap<FileCategory, LongPair> categoryInfo = new HashMap<FileCategory, LongPair>();
    private FileCategory currentCategory = FileCategory.All;

    public CategoryTitleHelper(Context context) {
        this.context = context;
    }

    /** The category of a file, by its extension and the configured suffix lists. */
    public static FileCategory getCategory(String path) {
        // Checks run in order and the first match wins, comparing the extension exactly as
        // FileUtils returns it. With "mp3" in the audio list, "song.mp3" is Music; an extension on
        // none of the lists gives Other.
        String ext = FileUtils.getExtension(path);
        if (Arrays.asList(FileManagerConfig.getAudioSuffixes()).contains(ext)) {
            return FileCategory.Music;
        } else if (Arrays.asList(FileManagerConfig.getVideoSuffixes()).contains(ext)) {
            return FileCategory.Video;
        } else if (Arrays.asList(FileManagerConfig.getPictureSuffixes()).contains(ext)) {
            return FileCategory.Picture;
        } else if (FileManagerConfig.getTextFileSuffixes().contains(ext)) {
            return FileCategory.Doc;
        } else if (ZIP_SUFFIXES.contains(ext)) {
            return FileCategory.Zip;
        } else if ("apk".equals(ext)) {
            return FileCategory.Apk;
        }
        return FileCategory.Other;
    }

    public void setCurrentCategory(FileCategory category) {
        currentCategory = category;
    }

    public FileCategory getCurrentCategory() {
        return currentCategory;
    }

    public int getCategoryNameRes() {
        return getCategoryName(currentCategory);
    }

    public int getCategoryName(FileCategory category) {
        Integer name = categoryNames.get(category);
        // A category with no entry in categoryNames falls back to the generic files name.
        return name != null ? name : R.string.category_files;
    }

    public int getCategoryIcon(FileCategory category) {
        // Style 3 is checked first, so it wins when both style flags are set.
        Map<FileCategory, Integer> icons = FileManagerConfig.isStyle3() ? categoryNormalIcons
                : FileManagerConfig.isNewStyle() ? categoryIconsAlt : categoryIcons;
        Integer icon = icons.get(category);
        return icon != null ? icon : R.drawable.category_icon_document;
    }

    /** Never null: a category not counted yet reads as 0 files of 0 bytes. */
    public LongPair getCategoryInfo(FileCategory category) {
        LongPair info = categoryInfo.get(category);
        // Created and stored on first request, so later refreshCategoryInfo calls update the same
        // object a caller already holds.
        if (info == null) {
            info = new LongPair();
            categoryInfo.put(category, info);
        }
        return info;
    }

    /** Recounts the files and bytes of each category shown on the home page. */
    public void refreshCategoryInfo() {
        // Only these six are recounted; All, Favorite and Other are not counted here.
        FileCategory[] categories = {FileCategory.Music, FileCategory.Video, FileCategory.Picture,
                FileCategory.Doc, FileCategory.Zip, FileCategory.Apk};
        for (FileCategory category : categories) {
            long count = 0;
            long size = 0;
            ArrayList<String> args = new ArrayList<String>();
            String selection = buildSelection(category, args);
            // Returns one aggregate row per category: COUNT(*) and the SUM of sizes over the same
            // selection the file list uses.
            Cursor c = context.getContentResolver().query(filesUri(),
                    new String[]{"COUNT(*)", "SUM(" + FileColumns.SIZE + ")"}, selection,
                    args.toArray(new String[0]), null);
            // A null cursor, or one with no row, leaves the category at 0 files and 0 bytes.
            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getLong(0);
                    size = c.getLong(1);
                }
                c.close();
            }
            // Set together once known, so a screen drawn meanwhile shows the last counts.
            LongPair info = getCategoryInfo(category);
            info.first = count;
            info.second = size;
        }
    }

    /** The category's MediaStore rows in the given order (see PROJECTION). */
    public Cursor query(FileCategory category, SortType sort) {
        ArrayList<String> args = new ArrayList<String>();
        // Fills args in the order of the ? marks in the selection, so the two must stay in step.
        String selection = buildSelection(category, args);
        return context.getContentResolver().query(filesUri(), PROJECTION, selection,
                args.toArray(new String[0]), sortOrder(sort));
    }

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    private static String sortOrder(SortType sort) {
        // Size and date sort largest or newest first. Type groups by MIME type and then by path.
        // Anything else sorts by path, ignoring case.
        switch (sort) {
            case size:
                return FileColumns.SIZE + " desc";
            case date:
                return FileColumns.DATE_MODIFIED + " desc";
            case type:
                return FileColumns.MIME_TYPE + " asc, " + FileColumns.DATA + " COLLATE NOCASE asc";
            default:
                return FileColumns.DATA + " COLLATE NOCASE asc";
        }
    }

    private static String buildSelection(FileCategory category, List<String> args) {
        // Media categories filter on MediaStore's media type, while Doc, Zip and Apk match path
        // endings. Any other category returns null, which selects every row of the files table.
        switch (category) {
            case Music:
                return mediaType(FileColumns.MEDIA_TYPE_AUDIO, args);
            case Video:
                return mediaType(FileColumns.MEDIA_TYPE_VIDEO, args);
            case Picture:
                return mediaType(FileColumns.MEDIA_TYPE_IMAGE, args);
            case Doc:
                return suffixes(FileManagerConfig.getTextFileSuffixes(), args);
            case Zip:
                return suffixes(ZIP_SUFFIXES, args);
            case Apk:
                return suffixes(Arrays.asList("apk"), args);
            default:
                return null;
        }
    }

    private static String mediaType(int type, List<String> args) {
        // The type goes in as a bound string argument, like every other value here.
        args.add(String.valueOf(type));
        return FileColumns.MEDIA_TYPE + "=?";
    }

    /**
     * Joins one LIKE test per suffix with OR. For Zip this gives "_data LIKE ? OR _data LIKE ? OR
     * _data LIKE ?" with args "%.zip", "%.rar" and "%.7z". SQLite LIKE ignores ASCII case, so
     * "A.ZIP" matches too.
     */
    private static String suffixes(List<String> suffixes, List<String> args) {
        StringBuilder selection = new StringBuilder();
        for (String suffix : suffixes) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append(FileColumns.DATA).append(" LIKE ?");
            args.add("%." + suffix);
        }
        return selection.toString();
    }
}
