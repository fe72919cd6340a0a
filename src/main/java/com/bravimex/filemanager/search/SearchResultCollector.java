/*
 * Receives search callbacks and drives the search activity's result list, progress view and status
 * text. onSearchStarted shows a wait message and empties the adapter. Items from progress updates
 * are buffered in pendingResults and moved into the adapter in batches. A batch is flushed once
 * more than 20 items have arrived and the list is scrolled near its end, and the remainder is
 * flushed when the search ends without cancellation.
 */
package com.bravimex.filemanager.search;

import android.view.View;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.SearchCallback;
import com.bravimex.filemanager.SearchProgress;

import java.util.ArrayList;

public class SearchResultCollector implements SearchCallback {

    final FileManagerSearchActivity activity;

    private boolean stopped;

    /**
     * Counts buffered progress items since the last batch flush; only the threshold flush resets
     * it.
     */
    private int pendingCount;

    private ArrayList<FileItem> pendingResults;


    public SearchResultCollector(FileManagerSearchActivity activity, String keyword) {
        this.activity = activity;
        stopped = false;
        pendingCount = 0;

        // The keyword becomes activity.searchText, which the result count message later formats.
        if (keyword == null) {
            throw new IllegalArgumentException();
        }

        activity.searchText = keyword;

        pendingResults = new ArrayList<FileItem>();
    }


    private void flushPendingResults() {
        activity.resultAdapter.addAll(pendingResults);
        activity.resultAdapter.notifyDataSetChanged();
        pendingResults.clear();
        activity.progressView.setVisibility(View.GONE);
    }

    /**
     * Reads the count from the adapter, so it must run after the final flush to include every
     * buffered item.
     */
    private void updateResultCount() {
        activity.resultCount = activity.resultAdapter.getCount();
        activity.resultTextView.setVisibility(View.VISIBLE);
        activity.resultTextView
                .setText(activity
                        .getResources()
                        .getString(R.string.search_result, activity.searchText, activity.resultCount));
        activity.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onSearchStarted() {
        activity.resultTextView.setVisibility(View.VISIBLE);
        activity.resultTextView.setText(activity.getResources().getString(R.string.wait));
        activity.resultAdapter.clear();
        activity.resultAdapter.notifyDataSetChanged();
    }


    @Override
    public void onSearchFinished(int result) {
        AppLog.info("FMSearchActivity", "onTaskResult, size:" + activity.resultList.size());
        // -7: the search was cancelled
        if (result != -7) {
            flushPendingResults();
            updateResultCount();
            activity.searchTask = null;
        }
    }

    @Override
    public void onSearchProgress(SearchProgress progress) {
        if (progress.getSource() == null) {
            return;
        }
        FileItem item = progress.getSource();
        if (item != null) {
            pendingResults.add(item);
        }
        pendingCount++;
        // With 21 buffered items and last visible position 40, the batch is flushed only while the
        // adapter holds fewer than 46 items; otherwise buffering continues while earlier rows are
        // on screen.
        if (pendingCount > 20
                && (activity.resultListView.getLastVisiblePosition() + 6 > activity.resultAdapter.getCount())) {
            flushPendingResults();
            pendingCount = 0;
            AppLog.debug("FMSearchActivity", "updateSearchList");
        }
    }


}
