/*
 * Runs when the delete confirmation is accepted. It removes the encrypted file currently shown,
 * reports the outcome in a toast, and then lets the activity reload the list or close.
 */
package com.bravimex.secrecy.gallery;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.R;
import com.bravimex.secrecy.crypt.EncryptFile;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final EncryptGalleryActivity activity;

	DeleteConfirmListener(EncryptGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// currentIndex is read at click time, so the file removed is the one selected when the
		// button is pressed.
		FileItem fi = activity.adapter.getFileItem(activity.currentIndex);
		boolean removeSuccess = new EncryptFile(activity.getApplicationContext(),
				fi.filePath, false).removeFiles();
		
		Toast.makeText(activity, removeSuccess
				? R.string.operation_success
				: R.string.delete_encrypt_file_fail,
				Toast.LENGTH_SHORT).show();
		
		activity.handleOperationResult(removeSuccess);
	}
}
