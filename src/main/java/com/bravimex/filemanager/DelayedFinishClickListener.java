/*
 * On a dialog click, marks the activity as exiting and posts a FinishRunnable to its handler to
 * finish it 100 ms later.
 */
package com.bravimex.filemanager;

import android.content.DialogInterface;

class DelayedFinishClickListener implements android.content.DialogInterface.OnClickListener {

	final FileExplorerTabActivity activity;

	DelayedFinishClickListener(FileExplorerTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mExiting = true;
		activity.mHandler.postDelayed(new FinishRunnable(this), 100L);
	}
}
