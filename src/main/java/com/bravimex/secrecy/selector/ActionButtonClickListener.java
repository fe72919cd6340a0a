/*
 * Routes clicks from the custom action-mode bar. The select-all button toggles the selection
 * through the owning callback, cancel finishes the action mode, and any other view is ignored.
 */
package com.bravimex.secrecy.selector;

import android.view.View;

import com.bravimex.filemanager.R;

class ActionButtonClickListener implements View.OnClickListener {

    final SelectActionModeCallback owner;

    ActionButtonClickListener(SelectActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_unselect_all:
            owner.toggleSelectAll();
            break;
        case R.id.cancel:
            owner.actionMode.finish();
            break;
        default:
            break;
        }
    }

}
