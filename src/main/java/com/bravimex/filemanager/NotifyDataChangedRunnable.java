/*
 * Redraws the file list; only while the SD card is available does it also show the empty view when
 * no rows remain.
 */
package com.bravimex.filemanager;

class NotifyDataChangedRunnable implements Runnable {
    final CategoryFragment fragment;
    NotifyDataChangedRunnable(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.fileListAdapter.notifyDataSetChanged();
        if (FileUtils.isSdCardAvailable() )
            fragment.setEmptyViewVisible(fragment.fileListAdapter.getCount() == 0);
    }
}
