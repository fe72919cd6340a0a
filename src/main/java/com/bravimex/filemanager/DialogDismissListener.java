package com.bravimex.filemanager;

import android.content.DialogInterface;

class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {

	final FileExplorerTabActivity activity;

	DialogDismissListener(FileExplorerTabActivity fileexplorertabactivity) {
		activity = fileexplorertabactivity;
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		// Clears the activity's dialog reference so it does not keep a dismissed dialog and a
		// later show starts fresh.
		AppLog.d("FileExplorerTabActivity", (new StringBuilder())
				.append("OnDismiss, dialog:").append(dialoginterface).toString());
		activity.mDialog = null;
	}
}
