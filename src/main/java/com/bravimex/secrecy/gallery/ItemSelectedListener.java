/*
 * Keeps the activity's currentIndex and title in step with the gallery selection.
 */
package com.bravimex.secrecy.gallery;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener
		implements AdapterView.OnItemSelectedListener {
	
	final EncryptGalleryActivity activity;
	
	ItemSelectedListener(EncryptGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
		// Positions at or past the adapter's count are ignored, but the controls are refreshed in
		// every case.
		if (position < activity.adapter.getCount()) {
			activity.currentIndex = position;
			activity.updateTitle();
		}
		
		activity.controls.refreshControls();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
