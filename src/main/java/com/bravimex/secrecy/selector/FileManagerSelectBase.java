/*
 * Directory browser behind the selector. parseIntent reads the root path, the start path, the
 * selection type and the file filter, and onCreate wires up the adapter, the title and the
 * navigation strip. Every directory change goes through loadDirectory, which runs a FileListTask.
 * The loading flag is set by the task's callback and cleared when results arrive, which keeps
 * loads from overlapping. Before each load, computeScrollPosition records where the user was in
 * the previous directory and picks where the new listing should open, so going back to a parent
 * restores its scroll. Back first ends an action mode, then moves up one level, and only then
 * leaves the screen.
 */
package com.bravimex.secrecy.selector;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileExtFilter;
import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.StorageManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;

public class FileManagerSelectBase extends BaseSelectActivity {
    protected FileBrowserAdapter adapter;
    /**
     * Shared with the adapter, which displays it; FileListCallbackImpl replaces its contents after
     * each load.
     */
    protected ArrayList<FileItem> fileList = new ArrayList<FileItem>();

    protected String currentPath;
    protected String rootPath;
    protected StorageManager storageManager;

    protected SelectType selectType;

    protected FileExtFilter filter;
    protected boolean withoutUsbOtg = false;

    protected PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullRefreshListener(this);

    /**
     * True from the moment a FileListTask is constructed until its results are applied. While it
     * is set, loadDirectory and pull-to-refresh start nothing.
     */
    boolean loading = false;

    protected void initTitle() {
        titleView.setText(selectType == SelectType.SelectFolder ? R.string.select_folder_title
                : R.string.select_file_title);
    }

    protected FileListCallback listCallback = new FileListCallbackImpl(this);

    /**
     * Returns false for a missing path or a plain file. For a directory it returns true even when
     * a load is already running; in that case nothing is started and the navigation strip keeps
     * its old path.
     */
    protected boolean loadDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        } else if (!dir.isDirectory()) {
            return false;
        }
        // Start listing only when no load is running
        if (!loading) {
            FileListTask task = new FileListTask(this, path, listCallback, withoutUsbOtg);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            navigationView.setCurrentPath(path);
        }

        return true;
    }

    protected void initListView() {
        thumbnailLoader = new FileIconLoader(this);
        adapter = new FileBrowserAdapter(this, R.layout.file_browser_item, fileList, thumbnailLoader);
        refreshListView.setOnRefreshListener(refreshListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    public void onMediaMounted() {

    }

    // Fall back to the storage root when the current path is on no mounted storage
    @Override
    public void onMediaUnmounted() {
        // Example: with only /storage/emulated/0 mounted and currentPath /storage/sdcard1/Music,
        // no mounted root is a prefix, so validPath stays true and the storage root is loaded.
        boolean validPath = true;
        for (String root : storageManager.getMountedPaths()) {
            if (currentPath.startsWith(root)) {
                validPath = false;
            }
        }
        if (validPath) {
            currentPath = FileUtils.getStorageRootPath();
            loadDirectory(currentPath);
        }
    }

    @Override
    public void onMediaScanFinished() {

    }

    protected void initNavigationBar() {
        navigationView.setNavigationClickListener(new NavigationClickListener(this));
        String rootTitle;
        // The root title is a literal slash for the filesystem top, a string resource for the
        // storage root, and otherwise StorageManager's description of that path.
        if (rootPath.equals("/")) {
            rootTitle = rootPath;
        } else if (rootPath.equals(FileUtils.getStorageRootPath())) {
            rootTitle = getString(R.string.storage_root);
        } else {
            rootTitle = StorageManager.getInstance().getDescriptionPath(rootPath);
        }
        navigationView.setRootPath(rootPath, rootTitle);
    }

    @Override
    protected void parseIntent() {
        super.parseIntent();
        Intent intent = getIntent();

        /* Get root path from intent */
        String rootPathIntent = intent.getStringExtra("root_path");
        if (TextUtils.isEmpty(rootPathIntent)) {
            rootPath = FileUtils.getStorageRootPath();
        } else {
            rootPath = rootPathIntent;
        }

        // Extras read here are root_path, withoutUsbOTG, withoutUsbPrompt (shown in a dialog when
        // present) and, further down, ext_filter.
        withoutUsbOtg = intent.getBooleanExtra("withoutUsbOTG", false);

        String withoutUsbPrompt = intent.getStringExtra("withoutUsbPrompt");
        showMessageDialog(withoutUsbPrompt);

        // Get init path from intent, it is optional
        Uri initPathUri = intent.getData();
        if (initPathUri != null) {
            currentPath = initPathUri.getPath();
        }
        // A missing start path is replaced by rootPath, and so is one that does not start with
        // rootPath as a string.
        if (TextUtils.isEmpty(currentPath) || !currentPath.startsWith(rootPath)) {
            currentPath = rootPath;
        }

        /*
         * Get select type from the subtype of the intent type
         */
        String[] typeStr = intent.getType().split("/");
        // A type that does not split into exactly two parts is treated like the wildcard subtype.
        String type;
        if (typeStr.length != 2) {
            type = "*";
        } else {
            type = typeStr[1];
        }

        // Subtypes are matched against the enum names ignoring case. For example, x/selectfolder
        // picks folder mode with an empty extension filter, and x/SelectOtherFiles picks file mode
        // with NonMediaFilter. A subtype that matches none of the names leaves selectType and
        // filter as they were.
        if (type != null && !type.equals("*") && !type.equalsIgnoreCase(SelectType.SelectFiles.toString())) {
            if (type.equalsIgnoreCase(SelectType.SelectFolder.toString())) {
                selectType = SelectType.SelectFolder;
                filter = new FileExtFilter(new String[0]);
            } else if (type.equalsIgnoreCase(SelectType.SelectOtherFiles.toString())) {
                selectType = SelectType.SelectFiles;
                filter = new NonMediaFilter(null);
            }
        } else {
            // Get file ext-filter, it is optional
            String[] ext_filter = intent.getStringArrayExtra("ext_filter");

            // The wildcard and SelectFiles subtypes both select files, filtered by the optional
            // ext_filter list or not filtered at all.
            selectType = SelectType.SelectFiles;

            if (ext_filter != null) {
                filter = new FileExtFilter(ext_filter);
            } else {
                filter = null;
            }
        }
    }

    /**
     * From a mounted root other than rootPath, going up jumps to the storage root listing. It
     * returns false at rootPath or at the filesystem top, so back then leaves the activity.
     */
    public boolean navigateUp() {
        for (String root : storageManager.getMountedPaths()) {
            if (root.equals(currentPath) && !rootPath.equals(currentPath)) {
                currentPath = FileUtils.getStorageRootPath();
                loadDirectory(currentPath);
                return true;
            }
        }
        // Example: with rootPath /sdcard and currentPath /sdcard/DCIM/Camera, the parent
        // /sdcard/DCIM is loaded and true is returned; at /sdcard itself false is returned.
        if (rootPath.equals(currentPath) || new File(currentPath).getParent() == null) {
            return false;
        } else {
            currentPath = new File(currentPath).getParent();

            loadDirectory(currentPath);
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public FileItem getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // An open action mode consumes the back press before any navigation happens.
        if (finishActionMode()) {
            return;
        }
        if (navigateUp()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageManager = StorageManager.getInstance();
        // Initialised on every creation, even after the base class may already have done so.
        storageManager.init(getApplication());

        initTitle();
        initListView();
        initNavigationBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the screen was hidden show up.
        loadDirectory(currentPath);
    }

    /**
     * The row index and pixel offset for the next listing, written by computeScrollPosition and
     * applied when the results arrive.
     */
    int scrollPosition = 0;
    int scrollTop = 0;
    private String lastPath;

    // To easy list jump
    private ArrayList<ScrollPosition> scrollHistory = new ArrayList<ScrollPosition>();

    // To store all scroll positions
    int computeScrollPosition(final String path) {
        // Called from onLoadPending before each load, with the path about to be shown; lastPath is
        // the path shown before it. The result defaults to the top of the list, which is what the
        // first load and each newly entered subdirectory get.
        scrollPosition = 0;
        scrollTop = 0;

        if (lastPath != null) {
            // Covers both entering a subdirectory and reloading the same directory, since a path
            // starts with itself. The current row and offset are saved for lastPath, either by
            // updating the newest entry or by pushing a new one.
            if (path.startsWith(lastPath)) {
                int pos = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(0);
                int top = 0;
                if (view != null) {
                    top = view.getTop();
                }
                // When the newest entry is already lastPath, it is updated and the listing keeps
                // its current position.
                if (scrollHistory.size() != 0
                        && lastPath.equals(scrollHistory.get(scrollHistory.size() - 1).path)) {
                    scrollPosition = pos;
                    scrollTop = top;
                    scrollHistory.get(scrollHistory.size() - 1).position = scrollPosition;
                    scrollHistory.get(scrollHistory.size() - 1).top = scrollTop;
                    AppLog.info("FileManagerSelectBase", "computeScrollPosition: update item: " + lastPath + " " + pos);
                } else if (lastPath.equals(path)) {
                    scrollPosition = pos;
                    scrollTop = top;
                    scrollHistory.add(new ScrollPosition(this, lastPath, scrollPosition, scrollTop));
                } else {
                    scrollHistory.add(new ScrollPosition(this, lastPath, pos, top));
                    AppLog.info("FileManagerSelectBase",
                            "computeScrollPosition: add item: " + lastPath + " " + pos + " " + top);
                }
            } else {
                // Moving up or sideways: i counts the leading entries that are ancestors of path.
                // Example: with history [/a (5,10), /a/b (2,0)] and path /a, i is 1, so position 5
                // and offset 10 are restored and every entry from index 0 on is removed. When i is
                // zero nothing is restored and the whole history is dropped.
                int i = 0;
                while (i < scrollHistory.size() && path.startsWith(scrollHistory.get(i).path)) {
                    i++;
                }
                if (i > 0) {
                    scrollPosition = scrollHistory.get(i - 1).position;
                    scrollTop = scrollHistory.get(i - 1).top;
                }
                for (int j = scrollHistory.size() - 1; j >= i - 1 && j >= 0; j--) {
                    scrollHistory.remove(j);
                }
            }
        }

        AppLog.info("FileManagerSelectBase",
                "computeScrollPosition: result path:" + path + ", pos:" + scrollPosition + ", top:" + scrollTop);
        lastPath = path;
        return scrollPosition;
    }
}
