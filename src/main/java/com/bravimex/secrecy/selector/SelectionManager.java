/*
 * Tracks the selected FileItems of a BaseSelectActivity in a set and mirrors each item's selected
 * flag, keeping the row checkbox and the action mode in step. Selecting an item through a row
 * starts the action mode when none is open. Later changes re-initialise the mode's callback and
 * invalidate the mode so its menu reflects the new count. Bulk operations ask the activity for its
 * items and refresh the whole list through notifyDataChanged.
 */
package com.bravimex.secrecy.selector;

import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;

import com.bravimex.filemanager.R;
import com.bravimex.filemanager.FileItem;

import java.util.HashSet;

public class SelectionManager {

    private BaseSelectActivity activity;
    /**
     * Membership uses FileItem's equals and hashCode, which decide what counts as a duplicate.
     */
    private HashSet<FileItem> selectedItems = new HashSet<FileItem>();
    private SelectActionModeCallback actionModeCallback;

    public SelectionManager(BaseSelectActivity a) {
        activity = a;
        actionModeCallback = new SelectActionModeCallback(a);

    }

    public HashSet<FileItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelected(FileItem lFileInfo) {
        return selectedItems.contains(lFileInfo);
    }

    /**
     * Returns false without touching the view if the item is already in the set. With a null view,
     * only the set and the flag change and no action mode is started.
     */
    public boolean select(FileItem item, View view) {
        if (selectedItems.contains(item)) {
            return false;
        } else {
            item.selected = true;
            selectedItems.add(item);
            if (view != null) {
                ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);

                checkBox.setImageResource(R.drawable.btn_check_on_holo_light);
                
                // startSelectionMode returns true when it opens a new mode, which it has already
                // initialised, so only an existing mode needs re-initialising and invalidating.
                if (!startSelectionMode()) {
                	actionModeCallback.init();
                	if (null != activity.getActionMode()) {
                        activity.getActionMode().invalidate(); 
                    }
                    
                }
            }

            return true;
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * The flag is cleared even when the item was not in the set. The checkbox and action mode
     * change only when a view is given and an item was actually removed.
     */
    public boolean deselect(FileItem item, View view) {
        item.selected = false;
        boolean removed = selectedItems.remove(item);
        if (view != null && removed) {
            ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);

            checkBox.setImageResource(R.drawable.btn_check_off_holo_light);
            
        	actionModeCallback.init();
        	if (null != activity.getActionMode()) {
                activity.getActionMode().invalidate(); 
            }
        }
        return removed;
    }

    /**
     * Drops the old selection and then adds only file items; directories are never selected.
     */
    public void selectAll() {
        selectedItems.clear();
        for (int i = 0; i < activity.getItemCount(); i++) {
            FileItem item = activity.getItem(i);
            if (item != null && !item.isDir) {
                item.selected = true;
                selectedItems.add(item);
            }
        }

        startSelectionMode();
        activity.notifyDataChanged();

    }

    /**
     * Refreshes the list even when nothing was selected, and returns whether any item was
     * selected.
     */
    public boolean clearSelection() {
        boolean updated = false;
        if (selectedItems.size() > 0) {
            updated = true;

            for (FileItem item : selectedItems) {
                if (item != null) {
                    item.selected = false;
                }
            }

            selectedItems.clear();
        }
        activity.notifyDataChanged();
        return updated;
    }

    public boolean isAllSelected() {
        int count = 0;
        for (int i = 0; i < activity.getItemCount(); i++) {
            FileItem item = activity.getItem(i);
            if (item != null && !item.isDir) {
                count++;
            }
        }

        // A listing that is empty or holds only folders never counts as all selected.
        return (count != 0 && count == selectedItems.size());
    }


    /**
     * Opens an action mode only when none is set, and returns true in that case.
     */
    public boolean startSelectionMode() {
        if (activity.getActionMode() == null) {
            ActionMode mode = activity.startActionMode(actionModeCallback);
            activity.setActionMode(mode);
            actionModeCallback.init();
            return true;
        }
        return false;
    }
}
