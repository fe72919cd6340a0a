/*
 * Reloads the category list when the user pulls to refresh; RefreshFileListTask later signals the
 * activity's handler, which ends the refresh animation.
 */
package com.bravimex.secrecy.category;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class FileListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final FileCategoryActivityBase activity;

    FileListRefreshListener(FileCategoryActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.refreshFileList();
    }
}
