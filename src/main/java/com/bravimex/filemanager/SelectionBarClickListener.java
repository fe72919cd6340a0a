/*
 * Handles the selection bar's two buttons: select/unselect-all toggles selection through the
 * manager, and cancel finishes the manager's activity. Clicks from any other view id are ignored.
 */
package com.bravimex.filemanager;

import android.view.View;

class SelectionBarClickListener implements View.OnClickListener {

    final ListSelectionManager controller;

    SelectionBarClickListener(ListSelectionManager controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_unselect_all:
                controller.toggleSelectAll();
                break;
            case R.id.cancel:
                controller.activity.finish();
                break;
        }
    }

}
