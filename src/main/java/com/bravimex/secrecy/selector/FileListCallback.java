/*
 * The contract FileListTask uses: onLoadStart and getFilenameFilter in its constructor,
 * onLoadPending before work, onLoadFinished with the results.
 */
package com.bravimex.secrecy.selector;

import com.bravimex.filemanager.FileItem;

import java.io.FilenameFilter;
import java.util.ArrayList;

public interface FileListCallback {
    public void onLoadStart();

    public void onLoadFinished(ArrayList<FileItem> result);

    public void onLoadPending();

    public FilenameFilter getFilenameFilter();
}
