/*
 * Closes the given search activity whenever the view it is attached to is clicked.
 */
package com.bravimex.filemanager.search;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final FileManagerSearchActivity activity;

    FinishClickListener(FileManagerSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
