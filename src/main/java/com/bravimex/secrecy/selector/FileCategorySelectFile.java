/*
 * Picks files from one category (pictures, video, music or another) with checkboxes always shown
 * and a single confirm item on the bottom bar. Pressing confirm goes through BottomBarListener to
 * encryptSelectedFiles. Tapping a row toggles it in the selection manager, and long presses are
 * not consumed. The confirm item is enabled only while at least one item is selected. onResume
 * rebuilds the bar 300 ms later through MenuRefreshRunnable.
 */
package com.bravimex.secrecy.selector;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.R;
import com.bravimex.secrecy.category.EncryptCategoryLoader;
import com.bravimex.secrecy.category.FileCategoryActivityBase;
import com.bravimex.secrecy.category.FileCategoryAdapter;

public class FileCategorySelectFile extends FileCategoryActivityBase {

    private com.bravimex.cloudfile.widget.BottomActionBarListener actionListener = new BottomBarListener(this);

    @Override
    protected void initAdapter() {
        // The loader's encrypted-file filter follows the inherited withoutUsbOtg flag.
        categoryTitleHelper = new EncryptCategoryLoader(this, true);
        ((EncryptCategoryLoader) categoryTitleHelper).setFilterEncrypted(withoutUsbOtg);
        thumbnailLoader = new FileIconLoader(this);
        adapter = new FileCategoryAdapter(this, null, thumbnailLoader);
    }

    @Override
    public boolean alwaysShowsCheckBoxes() {
        return true;
    }

    @Override
    protected void updateTitle() {
        // The base title is set first, and only the three media categories replace it with a
        // select title.
        super.updateTitle();
        switch (category) {
        case Picture:
            titleView.setText(R.string.select_images_title);
            break;
        case Video:
            titleView.setText(R.string.select_video_title);
            break;
        case Music:
            titleView.setText(R.string.select_music_title);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        bottomBar.clearItems();
        // The bottom bar is cleared and rebuilt on each call, so MenuRefreshRunnable can call this
        // repeatedly without duplicating items.
        bottomBar.setNormalDisplayCount(getResources().getInteger(R.integer.bottom_bar_normal_item_count));
        bottomBar.setBottomActionBarListener(actionListener);
        // item 1 is the confirm button
        updateBottomBar(1, R.string.confirm, R.drawable.operation_button_ok);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of the adapter's items, so position 1 reads item 0. A null
        // item is logged and the click ignored.
        FileItem item = adapter.getFileItem(position - 1);
        if (item == null) {
            AppLog.error("FileCategorySelectFile", "onItemClick, FileInfo is null");
            return;
        }
        // The item's own selected flag decides whether this tap selects or deselects it.
        if (item.selected) {
            selectionManager.deselect(item, view);
        } else {
            selectionManager.select(item, view);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Confirm is enabled with one or more selected items; with zero it is disabled.
        if (selectionManager.getSelectedCount() > 0) {
            bottomBar.setItemEnabled(1, true);
        } else {
            bottomBar.setItemEnabled(1, false);
        }
        bottomBar.updateItems();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.postDelayed(new MenuRefreshRunnable(this), 300);
    }
}
