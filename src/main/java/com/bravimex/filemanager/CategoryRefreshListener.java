/*
 * On a pull to refresh, replaces any queued file-list reload message with a single new one, so
 * repeated pulls before the handler runs reload the list once.
 */
package com.bravimex.filemanager;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CategoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>  {
    final CategoryFragment fragment;
    CategoryRefreshListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.messageHandler.removeMessages(CategoryFragment.MSG_REFRESH_FILELIST_FOR_MEDIASCANNER);
        fragment.messageHandler.sendEmptyMessage(CategoryFragment.MSG_REFRESH_FILELIST_FOR_MEDIASCANNER);
    }
}
