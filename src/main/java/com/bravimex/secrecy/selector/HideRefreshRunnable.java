/*
 * Posted 500 ms after a load starts; if that load is still running, it calls setRefreshing(false)
 * on the pull-to-refresh list.
 */
package com.bravimex.secrecy.selector;

class HideRefreshRunnable implements Runnable {

	final FileListCallbackImpl callback;

	HideRefreshRunnable(FileListCallbackImpl c) {
		callback = c;
	}

	@Override
	public void run() {
		if (callback.activity.loading) {
			callback.activity.refreshListView.setRefreshing(false);
		}
	}

}
