package com.bravimex.secrecy.selector;

class MenuRefreshRunnable2 implements Runnable {

	final FileManagerSelectFile activity;

	MenuRefreshRunnable2(FileManagerSelectFile a) {
		activity = a;
	}

	@Override
	public void run() {
        // Rebuilds and then refreshes the menu; null is passed because the menu object is not used
        // here.
        activity.onCreateOptionsMenu(null);
        activity.onPrepareOptionsMenu(null);
	}

}
