/*
 * Creates, on first open with no schema, a files table in which each row carries media metadata
 * and encryption columns. It also creates three views that each select the rows of one media_type,
 * plus the thumbnails and tempDecrypt tables. onUpgrade either rebuilds all of it from version
 * 1002 or adds one column from 1003. The views and onUpgrade both depend on the files column names
 * built in onCreate, so renaming a column there means updating each view list and the ALTER
 * statement too.
 */
package com.bravimex.secrecy.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The box database at its old place, the app's own database folder, which the first run migrates
 * from. Builds the same schema in the same file name at the same version as
 * EncryptFileDatabaseHelper; both must change together or the two helpers will disagree.
 */
public class LegacyEncryptFileDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper resolves the file name through the given context, so that context decides
     * where encrypt_file.db is looked up; nothing is opened until a database is requested.
     */
    public LegacyEncryptFileDatabaseHelper(Context ct) {
        // A stored version of 1004 means no callback runs; a lower version goes to onUpgrade, and
        // a missing schema goes to onCreate.
        super(ct, "encrypt_file.db", null,
                1004);
    }

    /**
     * Each statement is executed as soon as it is built: the table first, then the views that
     * select from it, then the two standalone tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The variable is reassigned to a new StringBuilder before each view, so no text from one
        // statement carries into the next.
        StringBuilder createStatements = new StringBuilder();
        createStatements.append("CREATE TABLE IF NOT EXISTS files (");
        // Ids in files only grow and are never reused, because AUTOINCREMENT makes SQLite remember
        // the largest id ever assigned.
        createStatements.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // COLLATE NOCASE makes both the uniqueness check and comparisons on _data ignore ASCII
        // case, so /Box/X and /box/x count as one path.
        createStatements.append(",_data TEXT UNIQUE COLLATE NOCASE");
        createStatements.append(",_size INTEGER");
        createStatements.append(",format INTEGER");
        createStatements.append(",parent INTEGER");
        createStatements.append(",date_added INTEGER");
        createStatements.append(",date_modified INTEGER");
        createStatements.append(",mime_type TEXT");
        createStatements.append(",title TEXT");
        createStatements.append(",description TEXT");
        createStatements.append(",_display_name TEXT");
        createStatements.append(",picasa_id TEXT");
        createStatements.append(",orientation INTEGER");
        createStatements.append(",latitude DOUBLE");
        createStatements.append(",longitude DOUBLE");
        createStatements.append(",datetaken INTEGER");
        createStatements.append(",mini_thumb_magic INTEGER");
        createStatements.append(",bucket_id TEXT");
        createStatements.append(",bucket_display_name TEXT");
        createStatements.append(",isprivate INTEGER");
        createStatements.append(",title_key TEXT");

        createStatements.append(",artist_id INTEGER");
        createStatements.append(",album_id INTEGER");
        createStatements.append(",composer TEXT");
        createStatements.append(",track INTEGER");
        // Writing a year of 0 fails the CHECK with a constraint error, while a missing year stays
        // NULL and passes.
        createStatements.append(",year INTEGER CHECK(year!=0)");
        createStatements.append(",is_ringtone INTEGER");
        createStatements.append(",is_music INTEGER");
        createStatements.append(",is_alarm INTEGER");
        createStatements.append(",is_notification INTEGER");
        createStatements.append(",is_podcast INTEGER");
        createStatements.append(",album_artist TEXT");
        createStatements.append(",duration INTEGER");
        createStatements.append(",bookmark INTEGER");
        createStatements.append(",artist TEXT");
        createStatements.append(",album TEXT");

        createStatements.append(",resolution TEXT");
        createStatements.append(",tags TEXT");
        createStatements.append(",category TEXT");
        createStatements.append(",language TEXT");
        createStatements.append(",mini_thumb_data TEXT");
        createStatements.append(",name TEXT");
        // The three views filter on this column, so it must be set on insert for a row to show in
        // any of them.
        createStatements.append(",media_type INTEGER");
        createStatements.append(",old_id INTEGER");
        createStatements.append(",storage_id INTEGER");
        createStatements.append(",is_drm INTEGER");
        createStatements.append(",width INTEGER");
        createStatements.append(", height INTEGER");
        createStatements.append(",is_in_love INTEGER");
        createStatements.append(",drm_content_uri TEXT");
        createStatements.append(",drm_offset INTEGER");
        createStatements.append(",drm_dataLen INTEGER");
        createStatements.append(",drm_rights_issuer TEXT");
        createStatements.append(",drm_content_name TEXT");
        createStatements.append(",drm_content_description TEXT");
        createStatements.append(",drm_content_vendor TEXT");
        createStatements.append(",drm_icon_uri TEXT");
        createStatements.append(",drm_method INTEGER");
        createStatements.append(",title_pinyin_key TEXT");
        createStatements.append(",name_pinyin_key TEXT");
        createStatements.append(",file_name TEXT");
        // These flags and counters default to 0 when not supplied, unlike the columns above, which
        // default to NULL.
        createStatements.append(",file_type INTEGER DEFAULT 0");
        createStatements.append(",group_id INTEGER DEFAULT 0");
        createStatements.append(",group_index INTEGER DEFAULT 0");
        createStatements.append(",focus_value_high INTEGER DEFAULT 0");
        createStatements.append(",focus_value_low INTEGER DEFAULT 0");
        createStatements.append(",is_best_shot INTEGER DEFAULT 0");
        createStatements.append(",group_count INTEGER DEFAULT 0");
        createStatements.append(",is_live_photo INTEGER DEFAULT 0");
        createStatements.append(", slow_motion_speed TEXT");
        createStatements.append(", is_record INTEGER DEFAULT 0");
        createStatements.append(", camera_refocus INTEGER DEFAULT 0");

        // columns for encrypted files
        createStatements.append(",");
        // encrypt_path, encrypt_date, md5 and is_sdcard_file are repeated by name in each view's
        // select list below; adding a new encryption column here does not add it to the views.
        createStatements.append("encrypt_path");
        createStatements.append(" TEXT");

        createStatements.append(",");
        createStatements.append("encrypt_date");
        createStatements.append(" INTEGER");

        createStatements.append(",");
        createStatements.append("md5");
        createStatements.append(" TEXT");

        createStatements.append(",");
        createStatements.append("is_sdcard_file");
        createStatements.append(" INTEGER");

        createStatements.append(",");
        // Placed at the end to match where the 1003 upgrade's ALTER TABLE puts it, giving both
        // routes the same layout.
        createStatements.append("origin_sdcard_path");
        createStatements.append(" TEXT");

        createStatements.append(");");
        // The table is created before the views below, which all select from files.
        db.execSQL(createStatements.toString());

        createStatements = new StringBuilder();
        // The images view lists picture metadata, including the group and focus columns from
        // group_id through camera_refocus, and leaves out the audio and video fields.
        createStatements.append("CREATE VIEW IF NOT EXISTS images AS SELECT ");
        createStatements.append("_id");
        createStatements.append(",_data");
        createStatements.append(",_size");
        createStatements.append(",_display_name");
        createStatements.append(",mime_type");
        createStatements.append(",title");
        createStatements.append(",date_added");
        createStatements.append(",date_modified");
        createStatements.append(",description");
        createStatements.append(",picasa_id");
        createStatements.append(",isprivate");
        createStatements.append(",latitude");
        createStatements.append(",longitude");
        createStatements.append(",datetaken");
        createStatements.append(",orientation");
        createStatements.append(",mini_thumb_magic");
        createStatements.append(",bucket_id");
        createStatements.append(",bucket_display_name");
        createStatements.append(",width");
        createStatements.append(",height");
        createStatements.append(",is_in_love");
        createStatements.append(",is_drm");
        createStatements.append(",drm_content_uri");
        createStatements.append(",drm_offset");
        createStatements.append(",drm_dataLen");
        createStatements.append(",drm_rights_issuer");
        createStatements.append(",drm_content_name");
        createStatements.append(",drm_content_description");
        createStatements.append(",drm_content_vendor");
        createStatements.append(",drm_icon_uri");
        createStatements.append(",drm_method");
        createStatements.append(",group_id");
        createStatements.append(",group_index");
        createStatements.append(",focus_value_high");
        createStatements.append(",focus_value_low");
        createStatements.append(",is_best_shot");
        createStatements.append(",group_count");
        createStatements.append(",camera_refocus");

        // columns for encrypted files
        createStatements.append(",");
        createStatements.append("encrypt_path");

        createStatements.append(",");
        createStatements.append("encrypt_date");

        createStatements.append(",");
        createStatements.append("md5");

        createStatements.append(",");
        createStatements.append("is_sdcard_file");

        createStatements.append(" FROM files WHERE ");
        // The WHERE clause becomes media_type=1; a row whose media_type is NULL fails the
        // comparison and is in no view.
        createStatements.append("media_type").append("=").append(1).append(";");
        db.execSQL(createStatements.toString());

        createStatements = new StringBuilder();
        // audio_meta is the only view that exposes title_key, composer, track, year and the
        // is_ringtone to is_podcast flags.
        createStatements.append("CREATE VIEW IF NOT EXISTS audio_meta AS SELECT ");
        createStatements.append("_id");
        createStatements.append(",_data");
        createStatements.append(",_display_name");
        createStatements.append(",_size");
        createStatements.append(",mime_type");
        createStatements.append(",date_added");
        createStatements.append(",is_drm");
        createStatements.append(",date_modified");
        createStatements.append(",title");
        createStatements.append(",title_key");
        createStatements.append(",duration");
        createStatements.append(",artist_id");
        createStatements.append(",composer");
        createStatements.append(",album_id");
        createStatements.append(",track");
        createStatements.append(",year");
        createStatements.append(",is_ringtone");
        createStatements.append(",is_music");
        createStatements.append(",is_alarm");
        createStatements.append(",is_notification");
        createStatements.append(",is_podcast");
        createStatements.append(",bookmark");
        createStatements.append(",album_artist");

        // columns for encrypted files
        createStatements.append(",");
        createStatements.append("encrypt_path");

        createStatements.append(",");
        createStatements.append("encrypt_date");

        createStatements.append(",");
        createStatements.append("md5");

        createStatements.append(",");
        createStatements.append("is_sdcard_file");

        createStatements.append(" FROM files WHERE ");
        // Selects media_type 2.
        createStatements.append("media_type").append("=").append(2).append(";");
        db.execSQL(createStatements.toString());

        createStatements = new StringBuilder();
        // video is the only view that exposes resolution, tags, category, language,
        // mini_thumb_data, is_live_photo and slow_motion_speed.
        createStatements.append("CREATE VIEW IF NOT EXISTS video AS SELECT ");
        createStatements.append("_id");
        createStatements.append(",_data");
        createStatements.append(",_display_name");
        createStatements.append(",_size");
        createStatements.append(",mime_type");
        createStatements.append(",date_added");
        createStatements.append(",date_modified");
        createStatements.append(",title");
        createStatements.append(",duration");
        createStatements.append(",artist");
        createStatements.append(",album");
        createStatements.append(",resolution");
        createStatements.append(",description");
        createStatements.append(",isprivate");
        createStatements.append(",tags");
        createStatements.append(",category");
        createStatements.append(",language");
        createStatements.append(",mini_thumb_data");
        createStatements.append(",latitude");
        createStatements.append(",longitude");
        createStatements.append(",datetaken");
        createStatements.append(",mini_thumb_magic");
        createStatements.append(",bucket_id");
        createStatements.append(",bucket_display_name");
        createStatements.append(",bookmark");
        createStatements.append(",width");
        createStatements.append(",height");
        createStatements.append(",is_in_love");
        createStatements.append(",is_drm");
        createStatements.append(",drm_content_uri");
        createStatements.append(",drm_offset");
        createStatements.append(",drm_dataLen");
        createStatements.append(",drm_rights_issuer");
        createStatements.append(",drm_content_name");
        createStatements.append(",drm_content_description");
        createStatements.append(",drm_content_vendor");
        createStatements.append(",drm_icon_uri");
        createStatements.append(",drm_method");
        createStatements.append(",is_live_photo");
        createStatements.append(",slow_motion_speed");
        createStatements.append(",orientation");

        // columns for encrypted files
        createStatements.append(",");
        createStatements.append("encrypt_path");

        createStatements.append(",");
        createStatements.append("encrypt_date");

        createStatements.append(",");
        createStatements.append("md5");

        createStatements.append(",");
        createStatements.append("is_sdcard_file");

        createStatements.append(" FROM files WHERE ");
        // Selects media_type 3; the three filters use distinct values, so each files row shows up
        // in at most one view.
        createStatements.append("media_type").append("=").append(3).append(";");
        db.execSQL(createStatements.toString());

        // Thumbnail rows point at their image only through the image_id integer; no foreign key is
        // declared, so SQLite itself removes nothing here when a files row is deleted.
        String SQL_CREATE_TABLE_THUMBNAILS = "CREATE TABLE IF NOT EXISTS thumbnails ("
                + "_id INTEGER PRIMARY KEY,"
                + "_data BINARY,"
                + "image_id INTEGER,"
                + "kind INTEGER,"
                + "width INTEGER,"
                + "height INTEGER"
                + ");";

        // Both standalone tables use IF NOT EXISTS as well, so a second onCreate on a file that
        // already has them does nothing.
        db.execSQL(SQL_CREATE_TABLE_THUMBNAILS);

        // _id is the rowid alias that TempDecryptManager.update matches on; file_id, decrypt_path
        // and owner are the columns its toContentValues writes.
        String SQL_CREATE_TABLE_DECTYPT = "CREATE TABLE IF NOT EXISTS tempDecrypt ("
                + "_id INTEGER PRIMARY KEY, "
                + "file_id INTEGER, "
                + "decrypt_path TEXT, "
                + "owner INTEGER"
                + ");";
        db.execSQL(SQL_CREATE_TABLE_DECTYPT);
    }

    /**
     * Runs inside the helper's upgrade transaction, after which the file is stamped 1004; a
     * downgrade from a higher version does not come here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A 1002 file is discarded wholesale, data included, instead of being altered column by
        // column.
        if (oldVersion == 1002) {
            db.execSQL("DROP TABLE IF EXISTS files");
            db.execSQL("DROP TABLE IF EXISTS thumbnails");
            db.execSQL("DROP TABLE IF EXISTS tempDecrypt");
            // Dropping a table does not drop the views over it, so the three views are dropped
            // explicitly before onCreate rebuilds them.
            db.execSQL("DROP VIEW IF EXISTS images");
            db.execSQL("DROP VIEW IF EXISTS audio_meta");
            db.execSQL("DROP VIEW IF EXISTS video");
            // Afterwards the file matches a newly created one at 1004.
            onCreate(db);
        } else if (oldVersion == 1003) {
            // ALTER TABLE ADD COLUMN keeps every row and fills the new column with NULL; versions
            // other than 1002 and 1003 pass through unchanged.
            db.execSQL("ALTER TABLE files ADD COLUMN origin_sdcard_path TEXT");
        }
    }
}
