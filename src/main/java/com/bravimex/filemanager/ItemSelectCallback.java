/*
 * Forwards a bottom action bar click to the selection manager, passing the manager's own activity
 * and the action id, and returns its result unchanged.
 */
package com.bravimex.filemanager;

import com.bravimex.cloudfile.widget.BottomActionBarListener;

class ItemSelectCallback implements BottomActionBarListener {
    final ListSelectionManager controller;

    ItemSelectCallback(ListSelectionManager controller) {
        this.controller = controller;
    }

    @Override
    public boolean onBarAction(int id) {
        return controller.selectItem(controller.activity, id);
    }

}
