/*
 * Keeps thumbnail loading off while the list moves: any state other than idle pauses the
 * activity's FileIconLoader, and going back to idle resumes it. It does nothing once onDestroy has
 * cleared the loader.
 */
package com.bravimex.secrecy.selector;

import android.widget.AbsListView;

import com.bravimex.filemanager.AppLog;

class ScrollStateListener implements AbsListView.OnScrollListener {

	final BaseSelectActivity activity;
	ScrollStateListener(BaseSelectActivity a) {
		activity = a;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AppLog.debug(BaseSelectActivity.TAG, "onScrollStateChanged, scrollState:" + scrollState);
		if (null != activity.thumbnailLoader) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				activity.thumbnailLoader.resume();
				
			} else {
				activity.thumbnailLoader.pause();
			}
		}
	}

}
