/*
 * Runs a multi-select action mode whose bar is the host's custom view: a count title, a select-all
 * toggle and a cancel button wired to ActionButtonClickListener. onCreateActionMode must run
 * first, because it finds the views that refreshTitle and toggleSelectAll use. Toggling selects
 * all or clears all, re-prepares the host's menu and refreshes the title. Ending the mode clears
 * the selection, detaches the mode from the host and invalidates the options menu.
 */
package com.bravimex.secrecy.selector;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.filemanager.R;

public class SelectActionModeCallback implements ActionMode.Callback {
    private BaseSelectActivity host;
    private TextView titleView;
    private Button selectAllButton;
    private Button cancelButton;
    ActionMode actionMode;
    
    public SelectActionModeCallback(BaseSelectActivity a) {
        host = a;
    }
    
    public void init() {
        refreshTitle();
    }
    
    /**
     * If everything is selected, the selection is cleared; any partial selection becomes a full
     * one, so 3 of 5 selected becomes all 5.
     */
    public void toggleSelectAll() {
        SelectionManager selectionManager = host.getSelectionManager();
        boolean allSelected = selectionManager.isAllSelected();
        if (allSelected) {
            selectionManager.clearSelection();

        } else {
            selectionManager.selectAll();
        }
        // Re-prepares with a null Menu so the host refreshes its bottom bar for the new count.
        onPrepareActionMode(actionMode, null);
        refreshTitle();
    }
    
    /**
     * With 2 selected, the title is the plural string for quantity 2 filled with 2. The button
     * offers to cancel select-all only when everything is selected.
     */
    public void refreshTitle() {
        SelectionManager selectionManager = host.getSelectionManager();
        boolean allSelected = selectionManager.isAllSelected();
        int selected = selectionManager.getSelectedCount();
        titleView.setText(host.getResources().getQuantityString(
                R.plurals.multi_select_title, selected, selected));
        selectAllButton.setText(allSelected ? R.string.operation_cancel_selectall
                : R.string.operation_selectall);
    }
    
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No menu items are handled; only the custom view's buttons act.
        return false;
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        View customActionBarView = host.getActionModeView();
        mode.setCustomView(customActionBarView);
        
        ActionButtonClickListener clickListener = new ActionButtonClickListener(this);
        
        titleView = (TextView) customActionBarView.findViewById(R.id.title_select_count);
        
        selectAllButton = (Button) customActionBarView.findViewById(R.id.select_unselect_all);
        selectAllButton.setOnClickListener(clickListener);
        
        cancelButton = (Button) customActionBarView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(clickListener);
        
        init();
        
        return true;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cancel also ends here, so leaving the mode in any way drops the selection.
        host.getSelectionManager().clearSelection();
        host.setActionMode(null);
        host.invalidateOptionsMenu();
    }
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        host.onPrepareOptionsMenu(menu);
        // Reports that the action mode menu itself did not change.
        return false;
    }

}
