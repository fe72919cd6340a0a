/*
 * Collects paths in a list and flushes it through clearPaths once it grows past 100 entries.
 * Subclasses override clearPaths to hand the batch to the MediaStoreHelper before emptying it;
 * this base flush only empties the list.
 */
package com.bravimex.filemanager.media;

import java.util.ArrayList;

public class PathBatcher {
    protected final MediaStoreHelper helper;

    protected final ArrayList<String> paths;

    public PathBatcher(MediaStoreHelper mediaStoreHelper) {
        paths = new ArrayList<String>();
        // A null helper is rejected at construction because subclasses use it on every flush.
        if (mediaStoreHelper == null) {
            throw new IllegalArgumentException("mediaStoreHelper has not been initialized.");
        }
        this.helper = mediaStoreHelper;
    }

    public void clearPaths() {
        paths.clear();
    }

    public void addPath(String path) {
        paths.add(path);
        // The flush fires on the 101st add, so a batch holds up to 101 paths; fewer paths stay
        // queued until clearPaths is called.
        if (paths.size() > 100) {
            clearPaths();
        }
    }

    public void scanPath(String path) {
        helper.scanPath(path);
    }
}
