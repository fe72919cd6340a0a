/*
 * Dispatches messages to the activity: what 1 runs onDelayedStart, 3 registers the statistics
 * config listener, and 2 kills the app's own process; any other value is ignored.
 */
package com.bravimex.filemanager;

import android.os.Handler;
import android.os.Message;

import com.bravimex.filemanager.statistics.StatisticsPrefs;

class MessageHandler extends Handler {

	final FileExplorerTabActivity activity;

	MessageHandler(FileExplorerTabActivity activity) {
		// The no-argument Handler constructor binds to the looper of the constructing thread.
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		AppLog.info("FileExplorerTabActivity", "handleMessage, msg:" + message.what);
		switch (message.what) {
		default:
			return;

		case 1:
			activity.onDelayedStart();
			return;

		case 3:
			StatisticsPrefs.registerConfigListener(activity.getApplication());
			return;

		case 2:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
	}

}
