/*
 * Queries the encrypted picture category off the UI thread. Back on the UI thread, it hands the
 * cursor to the gallery adapter and reselects currentIndex.
 */
package com.bravimex.secrecy.gallery;

import android.database.Cursor;
import android.os.AsyncTask;

import com.bravimex.filemanager.FileCategory;
import com.bravimex.secrecy.category.EncryptCategoryLoader;

class LoadCursorTask extends AsyncTask<Void, Void, Cursor> {
	
	final EncryptGalleryActivity activity;
	
	LoadCursorTask(EncryptGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Cursor doInBackground(Void... params) {
		EncryptCategoryLoader loader = new EncryptCategoryLoader(
				activity.getApplicationContext(), false);
		
		Cursor cursor = loader.query(
				FileCategory.Picture, null);
		
		return cursor;
	}
	
	@Override
	protected void onPostExecute(Cursor cursor) {
		activity.adapter.changeCursor(cursor);
		// The selection is reapplied after the swap because the new cursor may hold different
		// rows, for example after a delete.
		activity.gallery.setSelection(
				activity.currentIndex);
	}
}
