/*
 * Queues paths for media scanning and hands each batch to the helper's scanPaths when flushed.
 */
package com.bravimex.filemanager.media;

public class ScanBatcher extends PathBatcher {
    public ScanBatcher(MediaStoreHelper mediaStoreHelper) {
        super(mediaStoreHelper);
    }

    @Override
    public void clearPaths() {
        helper.scanPaths(paths);
        super.clearPaths();
    }

    @Override
    public void addPath(String path) {
        paths.add(path);
        // Flushes on the 31st add, then blocks the calling thread for 200 ms; an interrupt during
        // that pause is printed and otherwise ignored.
        if (paths.size() > 30) {
            clearPaths();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
