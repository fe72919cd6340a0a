/*
 * Holds a bitmap and its size and stores them as a row in the provider's thumbnails table, tied to
 * a file row through imageId. insert compresses the bitmap into the row's data column and keeps
 * the new row id. delete removes every row with the same imageId. Equality and hashing use imageId
 * alone.
 */
package com.bravimex.secrecy.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravimex.secrecy.provider.EncryptFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Thumbnail {

	private long id;
	private Bitmap bitmap;
	private long imageId;
	private int kind;
	private int width;
	private int height;
	
	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Returns false when there is no bitmap, when compression throws, or when the provider returns
	 * no URI. Kind 1 is stored as PNG and any other kind as JPEG at quality 100. width and height
	 * are 0 unless set first.
	 */
	public boolean insert(Context context) {
		boolean result = false;
		if (this.bitmap != null) {
			Uri uri = EncryptFileProvider.thumbnailsUri();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Thumbnails.KIND, this.kind);
			values.put(MediaStore.Images.Thumbnails.IMAGE_ID, this.imageId);
			values.put(MediaStore.Images.Thumbnails.HEIGHT, this.height);
			values.put(MediaStore.Images.Thumbnails.WIDTH, this.width);
			
			ByteArrayOutputStream baos = null;
			
			try {
				baos = new ByteArrayOutputStream();
				Bitmap.CompressFormat fmt = kind == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
				this.bitmap.compress(fmt, 100, baos);
				values.put(MediaStore.Images.Thumbnails.DATA, baos.toByteArray());
			} catch (Exception e) {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// No row without image data.
				return result;
			}
			
			Uri newRowUri = context.getContentResolver().insert(uri, values);
			if (newRowUri != null) {
				this.id = ContentUris.parseId(newRowUri);
				result = true;
			}
		}
		return result;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Ignores this object's own id and deletes by imageId; returns true only when at least one row
	 * was deleted.
	 */
	public boolean delete(Context context) {
		boolean succes = true;
		Uri uri = EncryptFileProvider.thumbnailsUri();
		succes = context.getContentResolver().delete(uri, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] { String.valueOf(this.imageId) }) > 0;
		return succes;
	}

	public void setHeight(int height) {
		this.height = height;
	}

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
		Thumbnail other = (Thumbnail) obj;
		if (imageId != other.imageId) {
			return false;
		}
		return true;
	}

	/**
	 * Folds the 64-bit imageId into 32 bits by xoring its two halves, which keeps it consistent
	 * with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (imageId ^ (imageId >>> 32));
		return result;
	}
}
