/*
 * Reloads the current directory when the user pulls the list down. If a load is already running,
 * the pull starts nothing.
 */
package com.bravimex.secrecy.selector;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	final FileManagerSelectBase activity;

	PullRefreshListener(FileManagerSelectBase a) {
		activity = a;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!activity.loading) {
			activity.loadDirectory(activity.currentPath);
		}
	}
}
