/*
 * Rebuilds the category picker's bottom bar, then updates which items are enabled, by calling its
 * two menu callbacks with a null Menu.
 */
package com.bravimex.secrecy.selector;

class MenuRefreshRunnable implements Runnable {

    final FileCategorySelectFile fileSelectActivity;

    MenuRefreshRunnable(FileCategorySelectFile f) {
        fileSelectActivity = f;
    }

    @Override
    public void run() {
        fileSelectActivity.onCreateOptionsMenu(null);
        fileSelectActivity.onPrepareOptionsMenu(null);
    }

}
