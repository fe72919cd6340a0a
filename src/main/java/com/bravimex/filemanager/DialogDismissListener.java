/*
 * Logs each dialog dismissal and clears the activity's mDialog reference, so it no longer points
 * at the dismissed dialog.
 */
package com.bravimex.filemanager;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {

	final FileExplorerTabActivity activity;

	DialogDismissListener(FileExplorerTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		AppLog.debug("FileExplorerTabActivity", "OnDismiss, dialog:" + dialog);
		activity.mDialog = null;
	}
}
