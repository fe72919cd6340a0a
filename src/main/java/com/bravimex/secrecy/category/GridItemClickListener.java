package com.bravimex.secrecy.category;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.FileManagerApplication;

/**
 * Opens the category screen for the tapped grid cell, unless an operation is pending. The category
 * goes in the intent's type, and a need_token flag is added. The cell position indexes the
 * activity's categories array, so the grid order must match that array. Any category other than
 * the four handled ones starts nothing.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final EncryptMainActivity activity;

    GridItemClickListener(EncryptMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppLog.debug("EncryptMainActivity", "EncryptMainActivity mGridView onItemClick.");
        // While the application holds a pending operation, taps are ignored.
        if (FileManagerApplication.getInstance().getPendingOperation() == null) {
            Intent intent = new Intent(this.activity, EncryptCategoryActivity.class);
            intent.putExtra("need_token", true);
            // An existing top instance receives the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            FileCategory category = this.activity.categories[position];
            switch (category) {
                case Picture:
                    intent.setType("category/Picture");
                    break;
                case Music:
                    intent.setType("category/Music");
                    break;
                case Video:
                    intent.setType("category/Video");
                    break;
                case Other:
                    intent.setType("category/Other");
                    break;
                // Returns before startActivity, so a category outside these four opens no screen.
                default:
                    return;
            }
            this.activity.startActivity(intent);
        }
    }
}
