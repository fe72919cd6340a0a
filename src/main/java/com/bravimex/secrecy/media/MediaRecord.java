/*
 * Holds one file's metadata and moves it between the system MediaStore and the app's
 * EncryptFileProvider tables. findByPath builds a record from a MediaStore row, or from the file
 * itself when no row exists, and keeps every column in values. setMd5 and setEncryptPath must be
 * called before save, because save writes both fields as they are. loadThumbnail may run before
 * save, which inserts the row and then the thumbnail keyed by the new id. findById,
 * findByPathOrEncrypted and queryOne read rows back from the provider, and delete removes rows by
 * path and thumbnails by id.
 */
package com.bravimex.secrecy.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.CategoryTitleHelper;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.MimeTypes;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.provider.EncryptFileProvider;

import java.io.File;

public class MediaRecord {

	private long id;
	
	/**
	 * Holds the row to insert. Only findByPath or setValues fill it, so records read by queryOne
	 * have null values and save returns false for them.
	 */
	private ContentValues values;
	private String path;
	private int mediaType;
	private String mimeType;
	
	private Thumbnail thumbnail;  //缩略图，未加载或不是图像视频则为null.
	
	private String md5;
	private String encryptPath;
	private boolean sdcardFile;
	/**
	 * Holds the external storage root at save time. queryOne reads it back, and
	 * EncryptFile.restore uses it to swap in a changed root.
	 */
	private String originSdcardPath;
	
	/**
	 * Looks up a provider row by id, and returns null when no row matches.
	 */
	public static MediaRecord findById(Context context, long id) {
		String where = "_id=?";
		String[] whereArgs = { String.valueOf(id) };
		return queryOne(context, where, whereArgs);
	}
	
	/**
	 * Starts from the record's current type and overrides it only for the Picture and Video
	 * categories of the path. In both calls from findByPath that current type is 0, so other files
	 * stay 0.
	 */
	private static int resolveMediaType(MediaRecord record, String filePath) {
		int mediaType = record.mediaType;
		//可能不是图像视频文件，即从非媒体数据库中获取的
		FileCategory fc = CategoryTitleHelper.getCategory(filePath);
		AppLog.info("CHB", "resetMediaType, fc:"+fc);
		if (fc == FileCategory.Picture) {
			mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		} else if (fc == FileCategory.Video) {
			mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		}
		return mediaType;
	}
	
	/**
	 * Never returns null and always sets path. values may be empty when neither a MediaStore row
	 * nor the file exists, and id then stays 0.
	 */
	public static MediaRecord findByPath(Context context, String path) {
		MediaRecord record = new MediaRecord();
		record.setPath(path);
		
		Uri uri = MediaStore.Files.getContentUri("external");
		boolean mediaFileCorrect = false;
		Cursor cur = context.getContentResolver().query(uri, null, MediaStore.Files.FileColumns.DATA + "=?", new String[]{ path }, null);
		ContentValues values = new ContentValues();
		if (cur != null) {
			// Only the first matching row is copied.
			if (cur.moveToFirst()) {
				mediaFileCorrect = true;
				String[] columns = cur.getColumnNames();
				for (int i=0; i< cur.getColumnCount(); i++) {
					String colName = cur.getColumnName(i);
					int colType = cur.getType(i);
					switch (colType) {
					case Cursor.FIELD_TYPE_BLOB:
						byte[] tmpBlob = cur.getBlob(i);
						values.put(colName, tmpBlob);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						double tmpFloat = cur.getDouble(i);
						values.put(colName, tmpFloat);
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						long tmpInt = cur.getLong(i);
						// _id goes to the record only and is kept out of values, so the provider
						// assigns its own id on insert.
						if ("_id".equals(colName)) {
							record.setId(tmpInt);
						} else if (MediaStore.Files.FileColumns.MEDIA_TYPE.equals(colName)) {
							record.mediaType = (int) tmpInt;
							// A stored type of 0 is replaced by one taken from the path's category
							// before it is copied.
							if (record.mediaType == 0) {
								record.mediaType = resolveMediaType(record, path);
							}
							values.put(colName, record.mediaType);
						} else {
							values.put(colName, tmpInt);
						}
						break;
					// NULL columns fall through to the string case and are stored as null.
					case Cursor.FIELD_TYPE_NULL:
					case Cursor.FIELD_TYPE_STRING:
						String tmpStr = cur.getString(i);
						if (MediaStore.Files.FileColumns.MIME_TYPE.equals(colName)) {
							record.mimeType = tmpStr;
						}
						values.put(colName, tmpStr);
						break;
					}
				}
			}
			cur.close();
		}
		
		//如果在媒体数据库中查找失败，则直接根据文件生成记录。
		if (!mediaFileCorrect) {
			File file = new File(path);
			if (file.exists()) {
				record.mediaType = resolveMediaType(record, path);
				values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, record.mediaType);
				values.put(MediaStore.Files.FileColumns.SIZE, file.length());
				values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
				values.put(MediaStore.Files.FileColumns.DATA, path);
				record.mimeType = MimeTypes.getMimeType(path);
				// The catch-all MIME type is stored as an empty string.
				if (record.mimeType.equals("*/*")) {
					record.mimeType = "";
				}
				values.put(MediaStore.Files.FileColumns.MIME_TYPE, record.mimeType);
				record.setId(-1);
			}
		}
		record.setValues(values);
		return record;
	}

	/**
	 * isEncryptedPath selects the encrypt_path column; otherwise the original _data column is
	 * matched.
	 */
	public static MediaRecord findByPathOrEncrypted(Context context, String path, boolean isEncryptedPath) {
		String where = isEncryptedPath ? "encrypt_path=?" :
			MediaStore.Files.FileColumns.DATA + "=?";
		String[] whereArgs = new String[] { path };
		return queryOne(context, where, whereArgs);
	}
	
	/**
	 * Reads only the first matching row, and returns null when the cursor is null or empty.
	 * is_sdcard_file counts as true only when it is exactly 1.
	 */
	public static MediaRecord queryOne(Context context, String where, String[] whereArgs) {
		MediaRecord record = null;
		Uri uri = EncryptFileProvider.filesUri();
		Cursor cur = context.getContentResolver().query(uri, null, where, whereArgs, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				record = new MediaRecord();
				record.id = cur.getLong(cur.getColumnIndex("_id"));
				record.path = cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				record.mediaType = cur.getInt(cur.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
				record.mimeType = cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
				record.md5 = cur.getString(cur.getColumnIndex("md5"));
				record.encryptPath = cur.getString(cur.getColumnIndex("encrypt_path"));
				int sdcardFile = cur.getInt(cur.getColumnIndex("is_sdcard_file"));
				record.sdcardFile = sdcardFile == 1 ? true : false;
				record.originSdcardPath = cur.getString(cur.getColumnIndex("origin_sdcard_path"));
			}
			cur.close();
		}
		return record;
	}
	
	
	public long getId() {
		return this.id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public void setValues(ContentValues values) {
		this.values = values;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns true once the provider returns a row URI, and takes the new id from that URI.
	 */
	public boolean save(Context context) {
		boolean result = false;
		if (this.values != null) {
			Uri uri = EncryptFileProvider.filesUri();
			boolean sdcardFile = false;
			String sdcardPath = StorageManager.getInstance().getExternalPath();
			// origin_sdcard_path is written only when path lies under the current external root.
			// path must be non-null whenever that root exists.
			if (sdcardPath != null && this.path.startsWith(sdcardPath)) {
				this.values.put("origin_sdcard_path", sdcardPath);
				sdcardFile = true;
			}
			this.values.put("md5", this.md5);
			this.values.put("encrypt_path", this.encryptPath);
			this.values.put("is_sdcard_file", sdcardFile ? 1 : 0);
			Uri newRowUri = context.getContentResolver().insert(uri, this.values);
			if (newRowUri != null) {
				this.id = ContentUris.parseId(newRowUri);
				result = true;
				
				// The thumbnail needs the new row id, so it is inserted only after the record row.
				// Its result does not change the return value.
				if (this.thumbnail != null) {
					thumbnail.setImageId(this.id);
					thumbnail.insert(context);
				}
			}
		}
		return result;
	}

	public String getPath() {
		return this.path;
	}

	public void setEncryptPath(String encryptPath) {
		this.encryptPath = encryptPath;
	}

	/**
	 * Removes every provider row with this path. Thumbnails are removed by id only for images,
	 * videos and APKs, so id must be the provider's row id. The result reflects the file rows
	 * alone.
	 */
	public boolean delete(Context context) {
		int deleteNum = 0;
		if (this.path != null) {
			Uri uri = EncryptFileProvider.filesUri();
			deleteNum = context.getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?" , 
					new String[] { this.path });
			
			if (isRecognizedMedia()) {
				Thumbnail thumbnail = new Thumbnail();
				thumbnail.setImageId(this.id);
				thumbnail.delete(context);
			}
		}
		return  deleteNum > 0;
	}

	public String getEncryptPath() {
		return this.encryptPath;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	/**
	 * Only images and videos get a bitmap, so a thumbnail made here always has kind 2, and other
	 * files return false. Call it before save for the thumbnail to be stored.
	 */
	public boolean loadThumbnail(Context context) {
		boolean result = false;
		Bitmap bitmap = null;
		int kind = 1;  //缩略图类型：1为非图像视频，2为图像或视频。
		if (this.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
				|| this.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
				) {
			int width = 0, height = 0;
			WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			width = wm.getDefaultDisplay().getWidth(); //手机屏幕的宽度
			height = wm.getDefaultDisplay().getHeight(); //手机屏幕的高度

			// Requests a square as wide as the screen's shorter side: a 1080 by 1920 screen asks
			// for 1080 by 1080.
			width = height < width ? height : width;
			height = width;
			
			bitmap = EncryptTool.loadThumbnail(this.path, width, height, mediaType);
			
			kind = 2;
		}
		
		if (bitmap != null) {			
			this.thumbnail = new Thumbnail();
			thumbnail.setWidth(bitmap.getWidth());
			thumbnail.setHeight(bitmap.getHeight());
			thumbnail.setKind(kind);
			thumbnail.setBitmap(bitmap);
			result = true;
		}
		return result;
	}
	
	public String getMd5() {
		return this.md5;
	}

	public boolean isSdcardFile() {
		return this.sdcardFile;
	}

	public String getOriginSdcardPath() {
		return this.originSdcardPath;
	}

	/**
	 * Covers image and video types or the Android package MIME type; these are the records for
	 * which delete also clears thumbnails.
	 */
	public boolean isRecognizedMedia() {
		return this.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
				|| this.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
				|| (this.mimeType != null && this.mimeType.equals("application/vnd.android.package-archive"));
	}
	
	/**
	 * Equality and hashCode both use path only, so two records for the same path are equal
	 * whatever their ids.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MediaRecord other = (MediaRecord) obj;
		if (path == null) {
			if (other.path != null) {
				return false;
			}
		} else if (!path.equals(other.path)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(this.id);
		sb.append(", ").append("data:").append(this.path);
		sb.append(", ").append("mediaType:").append(this.mediaType);
		sb.append(", ").append("encryptPath:").append(this.encryptPath);
		
		return sb.toString();
	}

}
