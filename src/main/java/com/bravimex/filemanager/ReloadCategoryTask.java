/*
 * If storage permission is granted, recounts categories on a pool thread and then posts
 * MSG_UPDATE_CATEGORY_COUNT so the grid redraws; without permission it does nothing.
 */
package com.bravimex.filemanager;

import android.os.AsyncTask;

class ReloadCategoryTask extends AsyncTask<Object, Void, Object> {

    final CategoryFragment fragment;

    ReloadCategoryTask(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (!PermissionHelper.needsStoragePermission(fragment.activity)) {
            fragment.categoryManager.refreshCategoryInfo();
            fragment.messageHandler.sendEmptyMessage(CategoryFragment.MSG_UPDATE_CATEGORY_COUNT);
        }
        return null;
    }
}
