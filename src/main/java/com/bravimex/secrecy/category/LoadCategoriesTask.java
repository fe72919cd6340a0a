/*
 * Refreshes the activity's category stats off the main thread, then sends message 100 to the
 * activity's handler.
 */
package com.bravimex.secrecy.category;

import android.os.AsyncTask;

class LoadCategoriesTask extends AsyncTask {
    final EncryptMainActivity activity;

    LoadCategoriesTask(EncryptMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        this.activity.categoryProvider.refreshStats(this.activity.categories);
        this.activity.handler.sendEmptyMessage(100);
        return null;
    }
}
