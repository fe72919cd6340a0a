/*
 * Reads the storage items on a background thread. Then, on the UI thread, it replaces the contents
 * of the fragment's storageInfos with them and tells the capacity adapter to redraw.
 */
package com.bravimex.filemanager;

import android.os.AsyncTask;

import java.util.List;

class LoadStorageInfosTask extends AsyncTask<Void, Void, List> {
    LoadStorageInfosTask(CategoryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List doInBackground(Void... params) {
        return loadStorageInfos(params);
    }

    @Override
    protected void onPostExecute(List infos) {
        showStorageInfos(infos);
    }

    protected List loadStorageInfos(Void... params) {
        return fragment.storageManager.getStorageItems();
    }

    protected void showStorageInfos(List infos) {
        // Clearing and refilling keeps the same list object that SdCapacityAdapter reads from.
        fragment.storageInfos.clear();
        fragment.storageInfos.addAll(infos);
        fragment.sdCapacityAdapter.notifyDataSetChanged();
    }

    final CategoryFragment fragment;
}
