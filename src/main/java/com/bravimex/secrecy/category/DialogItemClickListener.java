/*
 * Handles a tap in the decrypt destination list: the first row confirms the default path, any
 * other row opens a folder picker, and the dialog closes either way.
 */
package com.bravimex.secrecy.category;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final DecryptDialog dialog;

    DialogItemClickListener(DecryptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0) {
            dialog.pathOptions.onConfirm();
        } else {
            this.dialog.pathOptions.selectFolder();
        }

        this.dialog.dismiss();
    }
}
