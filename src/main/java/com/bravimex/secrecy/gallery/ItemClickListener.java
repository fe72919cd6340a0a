/*
 * Tapping a picture in the gallery shows or hides the top and bottom controls through
 * CloudPhotoControls.toggleControls.
 */
package com.bravimex.secrecy.gallery;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener
		implements AdapterView.OnItemClickListener {
	
	final EncryptGalleryActivity activity;
	
	ItemClickListener(EncryptGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		activity.controls.toggleControls();
	}
}
