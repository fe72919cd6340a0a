/*
 * Rebuilds and then re-prepares the options menu of a FileManagerSelectFile, passing null as the
 * menu each time.
 */
package com.bravimex.secrecy.selector;

class FileManagerMenuRefreshRunnable implements Runnable {

	final FileManagerSelectFile activity;

	FileManagerMenuRefreshRunnable(FileManagerSelectFile a) {
		activity = a;
	}

	@Override
	public void run() {
        activity.onCreateOptionsMenu(null);
        activity.onPrepareOptionsMenu(null);
	}

}
