package com.bravimex.filemanager;

import android.os.Handler;
import android.os.Message;

import com.bravimex.filemanager.statistics.StatisticsPrefs;

/**
 * Runs on the thread whose Looper was current at construction; unknown message codes are ignored.
 */
class MessageHandler extends Handler {

	final FileExplorerTabActivity activity;

	MessageHandler(FileExplorerTabActivity fileexplorertabactivity) {
		super();
		activity = fileexplorertabactivity;
	}

	@Override
	public void handleMessage(Message message) {
		AppLog.i("FileExplorerTabActivity", (new StringBuilder())
				.append("handleMessage, msg:").append(message.what).toString());
		switch (message.what) {
		default:
			return;

		case 1: // '\001'
			activity.onDelayedStart();
			return;

		case 3: // '\003'
			StatisticsPrefs.registerConfigListener(activity.getApplication());
			return;

		case 2: // '\002'
			// Ends the whole process at once, with no further lifecycle callbacks.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
	}

}
