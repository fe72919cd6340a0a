/*
 * Queues paths and, each time the batch is flushed, asks the shared MediaStoreHelper to delete
 * them before the list is emptied.
 */
package com.bravimex.filemanager.media;

public class DeleteBatcher extends PathBatcher {

    public DeleteBatcher(MediaStoreHelper mediaStoreHelper) {
        super(mediaStoreHelper);
    }

    @Override
    public void clearPaths() {
        // Deletion runs on every flush, including the automatic one that PathBatcher.addPath
        // triggers past 100 paths, and always before the base class clears the list.
        helper.deletePaths(paths);
        super.clearPaths();
    }

}
