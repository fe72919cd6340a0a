/*
 * Lists one directory on a background thread and reports to a FileListCallback in a fixed order:
 * onLoadStart and the filter are read in the constructor, onLoadPending runs before the work
 * starts, and onLoadFinished gets the items on the UI thread. The storage-root path is handled
 * differently: it yields the storage volumes from StorageManager instead of a directory listing,
 * and leaves out OTG storage when asked. Any other directory is listed through the callback's
 * filter, pruned by FileUtils checks and sorted with the comparator from SortSettings.
 */
package com.bravimex.secrecy.selector;

import android.content.Context;
import android.os.AsyncTask;

import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.SortSettings;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.filemanager.AppSettings;
import com.bravimex.filemanager.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class FileListTask extends AsyncTask<Void, Object, Object> {

    private ArrayList<FileItem> fileList;
    private String directoryPath;
    private FileListCallback listener;
    private SortSettings sortHelper;
    private StorageManager storageManager;
    private Context context;
    private boolean withoutUsbOtg;
    private FilenameFilter filter;

    public FileListTask(Context context, String dir, FileListCallback callback, boolean withoutUsbOtg) {

        this.context = context;
        directoryPath = dir;
        sortHelper = SortSettings.getInstance(this.context);
        storageManager = StorageManager.getInstance();

        listener = callback;
        // Decides whether OTG storage is left out of the storage-root listing.
        this.withoutUsbOtg = withoutUsbOtg;

        // Calls onLoadStart straight away, so the caller's loading flag is already set before the
        // task is executed.
        if (listener != null) {
            listener.onLoadStart();
            this.filter = listener.getFilenameFilter();
        }
    }

    /**
     * Results go into the fileList field rather than the return value, which is always null;
     * onPostExecute hands that field to the callback.
     */
    protected Object loadFiles(Void... params) {

        fileList = new ArrayList<FileItem>();
        fileList.clear();

        File dir = new File(directoryPath);
        if (FileUtils.getStorageRootPath().equals(directoryPath)) {
            if (withoutUsbOtg) {
                fileList.addAll(storageManager.getMountedStorageItems());
            } else {
                fileList.addAll(storageManager.getStorageItems());
            }
        } else {
            // A null filter lists every entry. A null array, such as from an unreadable directory,
            // leaves the list empty and unsorted.
            File[] fileArray = dir.listFiles(filter);
            if (null != fileArray) {
                boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                for (File file : fileArray) {
                    String path = file.getAbsolutePath();
                    if (FileUtils.isValidFile(path) && FileUtils.shouldShowFile(path)) {
                        FileItem fileItem = FileUtils.createFileItem(file, filter, showHidden);
                        // createFileItem may return null, and such entries are dropped.
                        if (null != fileItem) {
                            fileList.add(fileItem);
                        }
                    }
                }
                // Storage-root entries keep StorageManager's order; only directory listings are
                // sorted.
                Collections.sort(fileList, sortHelper.getComparator());
            }
        }

        return null;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadFiles(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            listener.onLoadFinished(fileList);
        }
    }
    
    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadPending();
        }
    }
}
