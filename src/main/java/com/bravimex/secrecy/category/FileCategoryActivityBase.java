/*
 * Base screen that lists the files of one category in a pull-to-refresh list with multi-select
 * support. onCreate builds the adapter through the subclass hook, sets the title and wires the
 * list. Each resume, media unmount, scan completion and pull gesture calls refreshFileList, which
 * runs RefreshFileListTask in the background. That task posts message 1 to the handler when done,
 * ending the pull-to-refresh animation. The category comes from the part after the slash in the
 * intent's type.
 */
package com.bravimex.secrecy.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.CategoryTitleHelper;
import com.bravimex.filemanager.SortSettings;
import com.bravimex.filemanager.FileCategory;
import com.bravimex.filemanager.FileItem;
import com.bravimex.secrecy.selector.BaseSelectActivity;
import com.bravimex.secrecy.selector.SelectActionModeCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.util.Iterator;

public abstract class FileCategoryActivityBase extends BaseSelectActivity implements Handler.Callback,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	protected FileCategory category;
	protected FileCategoryAdapter adapter;
	/**
	 * Set from the withoutUsbOTG intent extra, false when absent.
	 */
	protected boolean withoutUsbOtg = false;

	@SuppressLint("HandlerLeak")
	protected Handler handler;
	protected PullToRefreshBase.OnRefreshListener<ListView> refreshListener;

	protected CategoryTitleHelper categoryTitleHelper;

	/**
	 * The handler is made in the constructor, so it binds to the looper of the thread creating the
	 * activity, which is the main thread.
	 */
	public FileCategoryActivityBase() {
		handler = new Handler(this);
		refreshListener = new FileListRefreshListener(this);
	}

	/**
	 * Subclasses must set adapter here; onCreate calls this before the title is set and the list
	 * receives the adapter.
	 */
	protected abstract void initAdapter();

	@Override
	public FileItem getItem(int position) {
		return adapter.getFileItem(position);
	}

	protected boolean fileExists(FileItem item) {
		File file = new File(item.filePath);
		return file.exists();
	}

	public abstract boolean alwaysShowsCheckBoxes();

	@Override
	public void onMediaMounted() {

	}

	@Override
	public void onMediaUnmounted() {
		// While selecting, items whose files vanished with the storage are dropped from the
		// selection, then the title and action mode are refreshed to match.
		if (actionMode != null) {
			Iterator<FileItem> it = selectionManager.getSelectedItems().iterator();
			while (it.hasNext()) {
				FileItem item = it.next();
				if (!fileExists(item)) {
					it.remove();
				}
			}

			if (actionModeCallback != null && actionModeCallback instanceof SelectActionModeCallback) {
				SelectActionModeCallback callback = (SelectActionModeCallback) actionModeCallback;
				callback.refreshTitle();
			}

			actionMode.invalidate();
		}
		refreshFileList();
	}

	@Override
	public void onMediaScanFinished() {
		refreshFileList();
	}

	@Override
	protected void parseIntent() {
		super.parseIntent();

		Intent intent = getIntent();
		String type = intent.getType();
		String[] strs = type.split("/");
		if (strs.length != 2) {
			AppLog.error("FileCategoryActivityBase", "Intent type is error, type:" + type);
			finish();
			return;
		}

		withoutUsbOtg = intent.getBooleanExtra("withoutUsbOTG", false);
		String prompt = intent.getStringExtra("withoutUsbPrompt");
		showMessageDialog(prompt);
		String catStr = strs[1];
		AppLog.info("FileCategoryActivityBase", "parseIntent, type:" + type + ", categoryStr:" + catStr);
		if (catStr.equals("*")) catStr = "All";
		category = FileCategory.valueOf(catStr);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 is sent by RefreshFileListTask after it installs new data.
		switch (msg.what) {
		case 1:
			refreshListView.onRefreshComplete();
			return true;
		}
		return false;
	}

	/**
	 * Closes the adapter's cursor and drops the items cached from it; always returns true.
	 */
	public boolean closeCursor() {
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
			adapter.clearCache();
		}

		return true;
	}

	@Override
	public int getItemCount() {
		return adapter.getCount();
	}

	@Override
	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	protected void updateTitle() {
		titleView.setText(categoryTitleHelper.getCategoryName(category));
	}

	protected void setupListView() {
		refreshListView.setOnRefreshListener(refreshListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	/**
	 * Returns false and loads nothing for the All category; otherwise the query runs on the thread
	 * pool, and the current count is passed so the task can tell whether the list size changed.
	 */
	protected boolean refreshFileList() {
		long startTime = System.currentTimeMillis();
		if (category == FileCategory.All) return false;

		int oldCount = getItemCount();
		new RefreshFileListTask(this, SortSettings.getInstance(this), category, startTime, oldCount).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	@Override
	public void onBackPressed() {
		// When finishActionMode returns false, back falls through to the default behaviour.
		if (!finishActionMode()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLog.info("FileCategoryActivityBase", "onCreate.");

		navigationBar.setVisibility(View.GONE);

		// The adapter is made before the title and list are set up.
		initAdapter();

		updateTitle();

		setupListView();
	}

	@Override
	protected void onDestroy() {
		closeCursor();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the list so changes made elsewhere show up.
		refreshFileList();
	}

}
