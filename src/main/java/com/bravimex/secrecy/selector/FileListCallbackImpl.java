/*
 * Connects a FileListTask to FileManagerSelectBase. It raises the activity's loading flag when a
 * task is built and schedules a delayed refresh indicator. When the load completes, it swaps in
 * the new items, restores the scroll position computed before loading, and clears the flag so
 * further loads can start.
 */
package com.bravimex.secrecy.selector;

import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;

import java.io.FilenameFilter;
import java.util.ArrayList;

class FileListCallbackImpl implements FileListCallback {
	/**
	 * A new one is created for each load in onLoadStart, posted in onLoadPending and removed in
	 * onLoadFinished, so it fires only when a load takes longer than 500 ms.
	 */
	Runnable hideRefreshTask;
	final FileManagerSelectBase activity;

	FileListCallbackImpl(FileManagerSelectBase a) {
		activity = a;
	}

	@Override
	public void onLoadStart() {
		activity.loading = true;
		hideRefreshTask = new HideRefreshRunnable(this);
	}

	@Override
	public void onLoadFinished(ArrayList<FileItem> data) {
		if (data != null) {
			activity.fileList.clear();
			activity.fileList.addAll(data);
			// Clears the task's list after copying it, so the activity's fileList is left as the
			// only holder of the items.
			data.clear();
		}
		activity.listView.removeCallbacks(hideRefreshTask);

		activity.adapter.notifyDataSetChanged();
		
		// On API 19 and later the saved position is applied at once; older versions post it to run
		// later on the list's message queue.
		if (FileUtils.sdkVersion >= 19) {
			activity.listView.setSelectionFromTop(activity.scrollPosition, activity.scrollTop);
		} else {
			activity.listView.post(new RestoreScrollRunnable(this));
		}

		activity.setEmptyViewVisible(activity.fileList.size() == 0);

		activity.loading = false;
		activity.refreshListView.onRefreshComplete();

		activity.onPrepareOptionsMenu(null);
	}

	@Override
	public void onLoadPending() {
		activity.listView.postDelayed(hideRefreshTask, 500);
		activity.computeScrollPosition(activity.currentPath);
	}

	@Override
	public FilenameFilter getFilenameFilter() {
		return activity.filter;
	}

}
