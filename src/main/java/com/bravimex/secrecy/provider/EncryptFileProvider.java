/*
 * Content provider exposing five tables (files, images, audio_meta, video and thumbnails) under
 * the ape.encryptFile.provider authority. Each data operation maps the URI through URI_MATCHER to
 * a table name. Odd codes address a whole table, and even codes address one row by numeric id,
 * which is added to the selection as an _id clause. insert, update and delete notify observers
 * afterwards, and any URI the matcher does not know raises IllegalArgumentException.
 */
package com.bravimex.secrecy.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Provider for encrypt file.
 */
public class EncryptFileProvider extends ContentProvider {

	/**
	 * Codes come in pairs per table: the plain path matches the collection, and the path/# form
	 * matches one row. For example, images/42 returns 4.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI("ape.encryptFile.provider",
				"files", 1);
		URI_MATCHER.addURI("ape.encryptFile.provider",
				"files/#", 2);

		URI_MATCHER.addURI("ape.encryptFile.provider",
				"images", 3);
		URI_MATCHER.addURI("ape.encryptFile.provider",
				"images/#", 4);

		URI_MATCHER.addURI("ape.encryptFile.provider",
				"audios", 5);
		URI_MATCHER.addURI("ape.encryptFile.provider",
				"audios/#", 6);

		URI_MATCHER.addURI("ape.encryptFile.provider",
				"videos", 7);
		URI_MATCHER.addURI("ape.encryptFile.provider",
				"videos/#", 8);

		URI_MATCHER.addURI("ape.encryptFile.provider",
				"thumbnails", 9);
		URI_MATCHER.addURI("ape.encryptFile.provider",
				"thumbnails/#", 10);
	}

	/**
	 * Collection URI builders; delete and update send their change notifications through them.
	 */
	public static Uri filesUri() {
		return Uri.parse("content://ape.encryptFile.provider/files");
	}

	public static Uri imagesUri() {
		return Uri.parse("content://ape.encryptFile.provider/images");
	}
	
	public static Uri audiosUri() {
		return Uri.parse("content://ape.encryptFile.provider/audios");
	}
	
	public static Uri videosUri() {
		return Uri.parse("content://ape.encryptFile.provider/videos");
	}
	
	public static Uri thumbnailsUri() {
		return Uri.parse("content://ape.encryptFile.provider/thumbnails");
	}

	/**
	 * Created in onCreate; each operation obtains its database from it on every call.
	 */
	private EncryptFileDatabaseHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = null;
		Uri notifyUri = null;
		boolean withId = false;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			tableName = "files";
			notifyUri = filesUri();	
			break;
		case 2:
			tableName = "files";
			notifyUri = filesUri();
			withId = true;
			break;
		case 3:
			tableName = "images";
			notifyUri = imagesUri();
			break;
		case 4:
			tableName = "images";
			notifyUri = imagesUri();
			withId = true;
			break;
		case 5:
			tableName = "audio_meta";
			notifyUri = audiosUri();
			break;
		case 6:
			tableName = "audio_meta";
			notifyUri = audiosUri();
			withId = true;
			break;
		case 7:
			tableName = "video";
			notifyUri = videosUri();
			break;
		case 8:
			tableName = "video";
			notifyUri = videosUri();
			withId = true;
			break;
		case 9:
			tableName = "thumbnails";
			notifyUri = thumbnailsUri();
			break;
		case 10:
			tableName = "thumbnails";
			notifyUri = thumbnailsUri();
			withId = true;
			break;	
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		// The id is ANDed with any caller selection, so images/42 with name=? becomes (name=?) and
		// _id=42. An empty selection becomes just _id=42.
		if (withId) {
			long id = ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				selection = "(" + selection + ") and _id=" + id;
			} else {
				selection = "_id=" + id;
			}
		}
		// Observers of the collection URI are notified even when no row was deleted.
		int count = db.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(notifyUri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes return a dir MIME type and row codes return an item type.
		switch (URI_MATCHER.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/files";
		case 2:
			return "vnd.android.cursor.item/encrpt.file";
		case 3:
			return "vnd.android.cursor.dir/images";
		case 4:
			return "vnd.android.cursor.item/image";
		case 5:
			return "vnd.android.cursor.dir/audios";
		case 6:
			return "vnd.android.cursor.item/audio";
		case 7:
			return "vnd.android.cursor.dir/videos";
		case 8:
			return "vnd.android.cursor.item/video";
		case 9:
			return "vnd.android.cursor.dir/thumbnails";
		case 10:
			return "vnd.android.cursor.item/thumbnail";
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = null;
		// Only collection URIs are accepted here. A row URI such as files/7 falls to the default
		// case and throws.
		switch (URI_MATCHER.match(uri)) {
		case 1:
			tableName = "files";
			break;
		case 3:
			tableName = "images";
			break;
		case 5:
			tableName = "audio_meta";
			break;
		case 7:
			tableName = "video";
			break;
		case 9:
			tableName = "thumbnails";
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		long id = db.insert(tableName, null, values);
		// SQLite's insert returns -1 on failure, so the method returns null and no observer is
		// notified.
		if (id == -1) {
			return null;
		}
		// The new row URI is the request URI with the id appended, so images plus row 12 gives
		// images/12. The notification goes to the request URI itself.
		Uri newUri = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(uri, null);
		return newUri;
	}

	@Override
	public boolean onCreate() {
		// The helper gets a DatabaseContext, whose path overrides place the database under the
		// .tnmyfs directory. Returning true reports that the provider loaded.
		DatabaseContext dc = new DatabaseContext(getContext());
		dbHelper = new EncryptFileDatabaseHelper(dc);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = null;
		// An optional limit query parameter, such as images?limit=20, is passed to SQLite as the
		// row limit. When it is absent the value is null and all matching rows are returned.
		String limit = uri.getQueryParameter("limit");
		boolean withId = false;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			tableName = "files";
			break;
		case 2:
			tableName = "files";
			withId = true;
			break;
		case 3:
			tableName = "images";
			break;
		case 4:
			tableName = "images";
			withId = true;
			break;
		case 5:
			tableName = "audio_meta";
			break;
		case 6:
			tableName = "audio_meta";
			withId = true;
			break;
		case 7:
			tableName = "video";
			break;
		case 8:
			tableName = "video";
			withId = true;
			break;
		case 9:
			tableName = "thumbnails";
			break;
		case 10:
			tableName = "thumbnails";
			withId = true;
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		if (withId) {
			long id = ContentUris.parseId(uri);
			// Same _id merging as in delete; a null or empty selection becomes just the id clause.
			if (selection != null && !"".equals(selection)) {
				selection = "(" + selection + ") and _id=" + id;
			} else {
				selection = "_id=" + id;
			}
		}
		return db.query(tableName, projection, selection, selectionArgs, null,
				null, sortOrder, limit);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = null;
		Uri notifyUri = null;
		boolean withId = false;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			tableName = "files";
			notifyUri = filesUri();	
			break;
		case 2:
			tableName = "files";
			notifyUri = filesUri();
			withId = true;
			break;
		case 3:
			tableName = "images";
			notifyUri = imagesUri();
			break;
		case 4:
			tableName = "images";
			notifyUri = imagesUri();
			withId = true;
			break;
		case 5:
			tableName = "audio_meta";
			notifyUri = audiosUri();
			break;
		case 6:
			tableName = "audio_meta";
			notifyUri = audiosUri();
			withId = true;
			break;
		case 7:
			tableName = "video";
			notifyUri = videosUri();
			break;
		case 8:
			tableName = "video";
			notifyUri = videosUri();
			withId = true;
			break;
		case 9:
			tableName = "thumbnails";
			notifyUri = thumbnailsUri();	
			break;
		case 10:
			tableName = "thumbnails";
			notifyUri = thumbnailsUri();
			withId = true;
			break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		if (withId) {
			long id = ContentUris.parseId(uri);
			if (!TextUtils.isEmpty(selection)) {
				selection = "(" + selection + ") and _id=" + id;
			} else {
				selection = "_id=" + id;
			}
		}
		// Returns the number of rows changed, and the notification is sent whatever that count is.
		int count = db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(notifyUri, null);
		return count;
	}

}
