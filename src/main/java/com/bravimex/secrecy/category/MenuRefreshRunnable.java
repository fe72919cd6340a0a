package com.bravimex.secrecy.category;

import android.view.Menu;

/**
 * Rebuilds the options menu by calling create then prepare with a null menu.
 */
class MenuRefreshRunnable implements Runnable {
    final EncryptCategoryActivity activity;

    MenuRefreshRunnable(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onCreateOptionsMenu((Menu) null);
        activity.onPrepareOptionsMenu((Menu) null);
    }
}
