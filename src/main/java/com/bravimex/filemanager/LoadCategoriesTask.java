package com.bravimex.filemanager;

import android.os.AsyncTask;

import java.util.List;

/**
 * Reads the storage infos off the UI thread. It then replaces the fragment's list with them and
 * refreshes the capacity adapter.
 */
class LoadCategoriesTask extends AsyncTask<Void, Void, List> {
    LoadCategoriesTask(CategoryFragment activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List doInBackground(Void... infoObjs) {
        return loadCategories(infoObjs);
    }

    @Override
    protected void onPostExecute(List infos) {
        showCategories(infos);
    }

    protected List loadCategories(Void... infoObjs) {
        return activity.appSettings.getStorageItems();
    }

    /**
     * Runs on the UI thread. The list is emptied and refilled in place, so an adapter that holds
     * this same list sees the new contents.
     */
    protected void showCategories(List infos) {
        activity.storageInfos.clear();
        activity.storageInfos.addAll(infos);
        activity.sdCapacityAdapter.notifyDataSetChanged();
    }

    final CategoryFragment activity;
}
