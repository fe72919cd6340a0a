/*
 * Applies the activity's saved row and offset to the list; it is posted on devices below API 19
 * instead of being run at once.
 */
package com.bravimex.secrecy.selector;

class RestoreScrollRunnable implements Runnable {

	final FileListCallbackImpl callback;

	RestoreScrollRunnable(FileListCallbackImpl c) {
		callback = c;
	}
	@Override
	public void run() {
		callback.activity.listView.setSelectionFromTop(callback.activity.scrollPosition, callback.activity.scrollTop);
	}

}
