package com.bravimex.filemanager;

import android.content.DialogInterface;

/**
 * Hands a positive dialog click to the activity, which decides what confirmation means.
 */
class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	final FileExplorerTabActivity activity;

	ConfirmClickListener(FileExplorerTabActivity fileexplorertabactivity) {
		activity = fileexplorertabactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.onDialogConfirmed();
	}
}
