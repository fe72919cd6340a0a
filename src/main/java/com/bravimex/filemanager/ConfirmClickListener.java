/*
 * Forwards a dialog button click to the activity's onDialogConfirmed, whichever button was
 * pressed.
 */
package com.bravimex.filemanager;

import android.content.DialogInterface;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	final FileExplorerTabActivity activity;

	ConfirmClickListener(FileExplorerTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDialogConfirmed();
	}
}
