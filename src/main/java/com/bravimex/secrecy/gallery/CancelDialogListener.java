/*
 * Click listener for the delete confirmation's cancel button; its onClick does nothing, so the
 * dialog simply closes.
 */
package com.bravimex.secrecy.gallery;

import android.content.DialogInterface;

class CancelDialogListener
		implements DialogInterface.OnClickListener {
	
	final EncryptGalleryActivity activity;

	CancelDialogListener(EncryptGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
