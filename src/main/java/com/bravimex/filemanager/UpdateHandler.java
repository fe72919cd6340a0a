/*
 * Delivers UI refresh messages to ServerControlFragment on the thread whose looper was current
 * when it was created.
 */
package com.bravimex.filemanager;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
	final ServerControlFragment owner;

	UpdateHandler(ServerControlFragment parent) {
		super();
		this.owner = parent;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // refresh the UI
			// Dropping queued what=0 messages folds a burst of refresh requests into a single
			// updateUi call.
			removeMessages(0);
			owner.updateUi();
			break;
		case 1: // resize request, only drops pending duplicates
			removeMessages(1);
			break;
		}
	}
}
