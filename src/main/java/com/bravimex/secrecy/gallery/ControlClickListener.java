/*
 * Routes taps on the gallery's top and bottom controls to the activity by view id. The title
 * closes the screen, the counter refreshes the controls, and the two bottom buttons open the
 * delete and decrypt flows.
 */
package com.bravimex.secrecy.gallery;

import android.view.View;

import com.bravimex.filemanager.R;

class ControlClickListener
		implements View.OnClickListener {
	
	final EncryptGalleryActivity activity;
	
	ControlClickListener(EncryptGalleryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cloudphoto_top_title:
			activity.finish();
			break;
		case R.id.cloudphoto_top_count:
			activity.controls.refreshControls();
			break;
		case R.id.cloudphoto_bottom_control_delete_img:
			activity.showDeleteConfirm();
			break;
		case R.id.cloudphoto_bottom_control_download_img:
			activity.showFolderPicker();
			break;
		}
	}

}
