package com.bravimex.filemanager;

/**
 * Told how a file search goes.
 */
public interface SearchCallback {
    void onSearchStarted();

    void onSearchProgress(SearchProgress progress);

    void onSearchFinished(int result);
}
