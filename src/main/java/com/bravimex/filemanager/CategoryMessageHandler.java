/*
 * Runs the fragment's MSG_ codes on the handler's thread, so tasks and timers can request UI work.
 * Messages that arrive after the fragment is detached go only to the base class, which does
 * nothing with them. MSG_RELOAD_CATEGORY_INFO runs the full SD check,
 * MSG_UPDATE_CATEGORY_COUNT_DELAY only recounts categories, and MSG_SCAN_MEDIA_FOR_CHANGED scans
 * only when the fragment has a bottom action bar.
 */
package com.bravimex.filemanager;

import android.os.Handler;
import android.os.Message;

class CategoryMessageHandler extends Handler {
    final CategoryFragment fragment;
    CategoryMessageHandler(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!fragment.isAdded()) {
            super.handleMessage(msg);
            return;
        }
        switch (msg.what) {
        case CategoryFragment.MSG_RELOAD_CATEGORY_INFO:
            fragment.onSdCardCheck();
            break;
        case CategoryFragment.MSG_UPDATE_CATEGORY_COUNT:
            fragment.categoryGridAdapter.notifyDataSetChanged();
            break;
        case CategoryFragment.MSG_SCAN_MEDIA_FOR_CHANGED:
            if(null != fragment.bottomActionBar)
                fragment.fileBrowser.scanMediaChanges();
            break;
        case CategoryFragment.MSG_REFRESH_FILELIST_FOR_MEDIASCANNER:
            fragment.fileBrowser.reloadFileList();
            break;
        case CategoryFragment.MSG_UPDATE_CATEGORY_COUNT_DELAY:
            AppLog.debug(CategoryFragment.TAG, "MSG_UPDATE_CATEGORY_COUNT, before reloadCategoryInfo.");
            fragment.reloadCategoryInfo();
            break;
        }
        super.handleMessage(msg);
    }
}
