package com.bravimex.filemanager;

import android.os.AsyncTask;

/**
 * A background search that reports to a SearchCallback on the main thread: started, each
 * progress step, and the result (0 done, -1 nothing to search, -7 cancelled).
 */
public abstract class CallbackTask extends AsyncTask<Void, SearchProgress, Integer> {
    private final SearchCallback callback;

    protected CallbackTask(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * For doInBackground to poll, so a cancelled search can stop early.
     */
    protected boolean isTaskCancelled() {
        return isCancelled();
    }

    @Override
    protected void onPreExecute() {
        callback.onSearchStarted();
    }

    @Override
    protected void onProgressUpdate(SearchProgress... progress) {
        for (SearchProgress step : progress) {
            callback.onSearchProgress(step);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onSearchFinished(result);
    }

    @Override
    protected void onCancelled(Integer result) {
        // After a cancel, onPostExecute is skipped and the result is always reported as -7.
        callback.onSearchFinished(-7);
    }
}
