/*
 * Runs a file list screen through the FileOperationListener it is given. When it is built, it
 * becomes the list's handler for taps and long presses, and it asks the listener to load the list
 * for displayPath, with loading set until onListLoaded clears it. A tap opens a file, hands it
 * back in Pick mode, or toggles its check while selecting; a long press starts selection. The
 * selecting flag decides which of these happens, which check boxes are drawn and whether the copy,
 * move and send buttons are enabled, so each change to it or to a file's selected flag is followed
 * by notifyListChanged and updateBottomBar.
 */
package com.bravimex.filemanager;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.cloudfile.widget.BottomActionBar;
import com.bravimex.filemanager.media.MediaStoreHelper;

import java.util.ArrayList;

/**
 * Drives the file list of a FileOperationListener: loads it, opens or picks the file tapped,
 * selects files on a long press and hands copy, move and send (104, 106, 107) to the listener. The
 * operation it prepares is one for the whole app, like a clipboard.
 */
public class FileBrowser implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Static, so every browser and getFileOperation share this one object, and prepareOperation
     * overwrites whatever it held.
     */
    static final FileOperation fileOperation = new FileOperation();

    private final FileOperationListener listener;
    private final ListSelectionManager selectionManager;
    private String displayPath = "";
    private FileOpenMode openMode = FileOpenMode.View;
    private boolean loading;
    private boolean selecting;

    public FileBrowser(FileOperationListener listener) {
        this.listener = listener;
        // The listener's context must be an Activity, or this cast throws.
        this.selectionManager = new ListSelectionManager((Activity) listener.getContext(), this);
        // Replaces any click and long-click handlers set on the list before.
        listener.getListView().setOnItemClickListener(this);
        listener.getListView().setOnItemLongClickListener(this);
    }

    public void setDisplayPath(String path) {
        displayPath = path;
        // The path is written to the navigation bar only when that view is a TextView, but
        // displayPath is kept either way as the key that reloadFileList loads by.
        View bar = listener.findViewById(R.id.navigation_bar);
        if (bar instanceof TextView) {
            ((TextView) bar).setText(path);
        }
    }

    public String getPathPrefix() {
        return listener.getTabTitle(" / ");
    }

    public void setRootPath(String path) {
    }

    public void setCategoryMode(boolean categoryMode) {
    }

    public void setTabIndex(int index) {
    }

    public void setOpenMode(FileOpenMode mode) {
        openMode = mode;
    }

    public FileOperation getFileOperation() {
        return fileOperation;
    }

    /** Loads the list anew, leaving selection. */
    public void refreshList() {
        exitSelectionMode();
        reloadFileList();
    }

    public void reloadFileList() {
        // True when a load has started; it stays set until FileListAdapter.setCursor calls
        // onListLoaded.
        loading = listener.startCategoryLoad(displayPath, SortSettings.getInstance(listener.getContext()));
    }

    public boolean isBusy() {
        return loading;
    }

    void onListLoaded() {
        loading = false;
    }

    boolean isSelecting() {
        return selecting;
    }

    /** Sends the media scanner over the storage again, to catch files changed behind its back. */
    public void scanMediaChanges() {
        new MediaStoreHelper(listener.getContext()).rescanStorage();
    }

    /** With a null menu the actions go on the screen's bottom bar. */
    public void createOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.add(Menu.NONE, R.id.button_operation_copy, Menu.NONE, R.string.operation_copy);
            menu.add(Menu.NONE, R.id.button_operation_move, Menu.NONE, R.string.operation_move);
            return;
        }
        // Without a menu the three actions become bar buttons with ids 104, 106 and 107; clearing
        // first keeps repeated calls from adding them twice.
        BottomActionBar bar = (BottomActionBar) listener.findViewById(R.id.bottom_aciton_bar);
        if (bar != null) {
            bar.clearItems();
            bar.setBottomActionBarListener(new ItemSelectCallback(selectionManager));
            bar.setActionButton(listener.getContext().getString(R.string.operation_copy), null, 104);
            bar.setActionButton(listener.getContext().getString(R.string.operation_move), null, 106);
            bar.setActionButton(listener.getContext().getString(R.string.send_file), null, 107);
            // The new buttons start enabled or disabled according to the current selection.
            updateBottomBar();
        }
    }

    public void prepareOptionsMenu(Menu menu) {
        // Copy and move can be used only while some file is selected.
        boolean enabled = !listener.getSelectedFiles().isEmpty();
        for (int id : new int[]{R.id.button_operation_copy, R.id.button_operation_move}) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setEnabled(enabled);
            }
        }
    }

    private void updateBottomBar() {
        BottomActionBar bar = (BottomActionBar) listener.findViewById(R.id.bottom_aciton_bar);
        if (bar != null) {
            // Both conditions are needed: outside selection mode the buttons stay off even if the
            // listener still reports selected files.
            boolean enabled = selecting && !listener.getSelectedFiles().isEmpty();
            bar.setItemEnabled(104, enabled);
            bar.setItemEnabled(106, enabled);
            bar.setItemEnabled(107, enabled);
            bar.updateItems();
        }
    }

    /** The selected files become the operation the operation tab carries out. */
    public void prepareOperation() {
        fileOperation.set(FileOperationType.none, getSelectedFileList());
    }

    public ArrayList<FileItem> getSelectedFileList() {
        // A copy, so the list handed out does not change with later taps.
        return new ArrayList<FileItem>(listener.getSelectedFiles());
    }

    public void exitSelectionMode() {
        // Does nothing outside selection mode, so refreshList, release and back can all call it.
        if (selecting) {
            // Only the selected items need clearing; every other item already has selected false.
            for (FileItem item : listener.getSelectedFiles()) {
                item.selected = false;
            }
            selecting = false;
            listener.notifyListChanged();
            updateBottomBar();
        }
    }

    /** Selects every file of the list, or none when all are selected already. */
    void toggleSelectAll() {
        // Compares counts. With 5 files and 5 selected, all is true and every file is cleared;
        // with 3 of 5 selected, all 5 are checked.
        boolean all = listener.getSelectedFiles().size() == listener.getFileCount();
        for (int i = 0; i < listener.getFileCount(); i++) {
            FileItem item = listener.getFileItem(i);
            if (item != null) {
                item.selected = !all;
            }
        }
        // Selection mode stays on even when this clears every check.
        selecting = true;
        listener.notifyListChanged();
        updateBottomBar();
    }

    /** Back ends selection first, then leaves the list (action 3). */
    public boolean onBackPressed() {
        // Back is consumed while selecting, so the first press only ends selection.
        if (selecting) {
            exitSelectionMode();
            return true;
        }
        return listener.onMenuAction(3);
    }

    public void release() {
        exitSelectionMode();
    }

    boolean onBarAction(int id) {
        return listener.onMenuAction(id);
    }

    private FileItem itemAt(AdapterView<?> parent, int position) {
        // The list's positions count header rows, so they are subtracted to get the listener's
        // item index; for example, position 3 with one header is item 2.
        return listener.getFileItem(position - ((ListView) parent).getHeaderViewsCount());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = itemAt(parent, position);
        // Header rows and positions without an item are ignored.
        if (item == null) {
            return;
        }
        if (selecting) {
            item.selected = !item.selected;
            // Unchecking the last selected file leaves selection mode, which hides the check
            // boxes.
            if (listener.getSelectedFiles().isEmpty()) {
                exitSelectionMode();
            }
            // Needed when selection goes on, because exitSelectionMode did not run and so did not
            // notify.
            listener.notifyListChanged();
            updateBottomBar();
        } else if (openMode == FileOpenMode.Pick) {
            listener.onFileChosen(item);
        } else {
            MimeTypes.openFile(listener.getContext(), item.filePath, false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem item = itemAt(parent, position);
        // A long press while already selecting is not consumed and changes nothing here.
        if (item == null || selecting) {
            return false;
        }
        // The pressed file becomes the first one selected.
        selecting = true;
        item.selected = true;
        listener.notifyListChanged();
        updateBottomBar();
        return true;
    }
}
