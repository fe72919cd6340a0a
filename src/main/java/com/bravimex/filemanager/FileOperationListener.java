package com.bravimex.filemanager;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.Collection;

/**
 * The screen a FileBrowser works for: where its list is, what is selected, and what happens
 * when a file is chosen, a list must load or a menu action is taken.
 */
public interface FileOperationListener {
    void onFileChosen(FileItem file);

    void onFileSelected(FileItem file);

    int getFileCount();

    Collection<FileItem> getSelectedFiles();

    void onRefreshEvent(SortSettings sortSettings);

    void notifyListChanged();

    Context getContext();

    ListView getListView();

    boolean isSelectionMode();

    boolean onSearchClosed(String key);

    /**
     * FileBrowser passes 3 when back leaves the list, and the ids given to onBarAction.
     */
    boolean onMenuAction(int actionId);

    boolean isOperationCode(int opCode);

    /**
     * FileBrowser passes positions with the list's header rows already taken off.
     */
    FileItem getFileItem(int position);

    FileIconLoader getIconLoader();

    void onSearchClicked();

    void onPageChanged();

    String getDefaultTitle(String tabTag);

    String getTabTitle(String tabTag);

    View findViewById(int viewId);

    void runOnUiThread(Runnable r);

    /**
     * True when a load started; FileBrowser reports busy until the list arrives.
     */
    boolean startCategoryLoad(String key, SortSettings sortSettings);
}
