/*
 * Handles taps on list rows. A directory ends any action mode and is then opened, while a file
 * toggles its selection through SelectionManager, which also updates the row's checkbox.
 */
package com.bravimex.secrecy.selector;

import android.view.View;
import android.widget.AdapterView;

import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.AppLog;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final FileManagerSelectBase activity;
	
	ItemClickListener(FileManagerSelectBase a) {
		activity = a;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is one ahead of the adapter index, so the row at position 1 is adapter
		// item 0.
		final FileItem lFileInfo = activity.adapter.getItem(position - 1);
        if (lFileInfo == null) {
            AppLog.error("FileManagerSelectBase", "onItemClick, lFileInfo is null");
            return;
        }

        if (lFileInfo.isDir) {
        	
        	activity.finishActionMode();
        	
            activity.currentPath = lFileInfo.filePath;
            activity.loadDirectory(activity.currentPath);
        } else if (lFileInfo.selected) {
        	activity.selectionManager.deselect(lFileInfo, view);
        } else {
        	activity.selectionManager.select(lFileInfo, view);
        }
	}

}
