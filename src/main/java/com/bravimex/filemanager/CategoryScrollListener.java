/*
 * Ties the icon loader to list scrolling: any state other than idle pauses it, and a return to
 * idle resumes it. Scroll positions are ignored.
 */
package com.bravimex.filemanager;

import android.widget.AbsListView;

class CategoryScrollListener implements AbsListView.OnScrollListener {
    final CategoryFragment fragment;
    CategoryScrollListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        AppLog.debug(CategoryFragment.TAG, "onScrollStateChanged, scrollState:" + scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.iconLoader.resume();
        } else {
            fragment.iconLoader.pause();
        }
    }
}
