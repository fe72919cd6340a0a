package com.bravimex.filemanager;

import android.app.Activity;

/**
 * The selection of a file list, as its selection bar and bottom bar act on it.
 */
class ListSelectionManager {
    final Activity activity;
    private final FileBrowser browser;

    ListSelectionManager(Activity activity, FileBrowser browser) {
        this.activity = activity;
        this.browser = browser;
    }

    /** A bottom bar action on the selection. */
    boolean selectItem(Activity activity, int id) {
        // The browser handles the id and reports whether it did.
        return browser.onBarAction(id);
    }

    void toggleSelectAll() {
        browser.toggleSelectAll();
    }
}
