/*
 * Callback for the decrypt dialog. It decides whether decryption is offered, decrypts without a
 * target folder on confirm, or opens a folder picker whose result comes back to the activity's
 * onActivityResult under request code 1.
 */
package com.bravimex.secrecy.gallery;

import android.content.Intent;

import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.category.PathSelectCallback;
import com.bravimex.secrecy.selector.FileManagerSelectFile;

class FileSelectCallback implements PathSelectCallback {
	
	final EncryptGalleryActivity activity;

	FileSelectCallback(EncryptGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean isAvailable() {
		StorageManager sm =
				StorageManager.getInstance();
		
		if (sm.getExternalPath() != null) {
			return true;
		}
		
		FileItem fi =
				activity.adapter.getFileItem(activity.currentIndex);
		
		String rootPath =
				StorageManager.getInstance().getInternalPath();
		
		return rootPath != null
				&& fi.filePath != null
				&& fi.filePath.startsWith(rootPath);
	}

	@Override
	public void onConfirm() {
		activity.decryptTo(null);
	}

	@Override
	public void selectFolder() {
		Intent intent = new Intent(
				activity, FileManagerSelectFile.class);
		
		intent.setType("files/SelectFolder");
		
		activity.startActivityForResult(intent, 1);
	}
}
