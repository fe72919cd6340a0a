/*
 * Picks a folder or file on the storage tree with a single confirm item on the bottom bar whose
 * presses go to MenuItemListener. returnSelectedFile sends back the current directory, not the
 * selected items, as RESULT_OK and finishes. The confirm item is hidden at the storage root. Below
 * the root, folder mode always enables it, and other modes enable it only while something is
 * selected. onResume refreshes the bar after 300 ms through FileManagerMenuRefreshRunnable.
 */
package com.bravimex.secrecy.selector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;

import java.io.File;
import java.net.URISyntaxException;

public class FileManagerSelectFile extends FileManagerSelectBase {

    private com.bravimex.cloudfile.widget.BottomActionBarListener actionListener = new MenuItemListener(this);

    public void returnSelectedFile() {
        try {
            Intent results = Intent.parseUri(Uri.fromFile(new File(currentPath)).toString(), 0);
            setResult(Activity.RESULT_OK, results);
            this.finish();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        bottomBar.clearItems();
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // At the root there is no directory to confirm, so the item is hidden instead of disabled.
        if (FileUtils.getStorageRootPath().equals(currentPath)) {
            bottomBar.setItemVisible(1, false);
        } else {
            bottomBar.setItemVisible(1, true);
            if (selectType == SelectType.SelectFolder) {
                if (currentPath.equals(FileUtils.getStorageRootPath())) {
                    bottomBar.setItemEnabled(1, false);
                } else {
                    bottomBar.setItemEnabled(1, true);
                }
            } else {
                if (selectionManager.getSelectedCount() > 0) {
                    bottomBar.setItemEnabled(1, true);
                } else {
                    bottomBar.setItemEnabled(1, false);
                }
            }
        }
        bottomBar.updateItems();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.postDelayed(new FileManagerMenuRefreshRunnable(this), 300);
    }
}
