/*
 * Rebuilds and then re-prepares the activity's options menu when run, passing null as the menu to
 * both calls.
 */
package com.bravimex.secrecy.category;

class MenuRefreshRunnable implements Runnable {
    final EncryptCategoryActivity activity;

    MenuRefreshRunnable(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onCreateOptionsMenu(null);
        activity.onPrepareOptionsMenu(null);
    }
}
