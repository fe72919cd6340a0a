package com.bravimex.filemanager;

import android.app.ProgressDialog;

import com.bravimex.filemanager.dialog.ToastHelper;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.AbstractEncryptTask;
import com.bravimex.secrecy.task.TaskListener;
import com.bravimex.secrecy.task.TaskProgress;

import java.util.ArrayList;

/**
 * Drives the progress dialog for one encrypt, decrypt or delete task and shows a toast with the
 * outcome when it ends.
 */
class CryptoProgressListener implements TaskListener {

	final FileExplorerTabActivity activity;

	/**
	 * Last code reported by the task: 1 no space, 2 source missing, 3 source error, 4 cancelled;
	 * any other value is shown as success.
	 */
	int progress;

	FileOperation operation;

	/**
	 * Gives, for example, "Encrypting(3/10)" with the localized label; returns null for an
	 * operation it has no label for.
	 */
	private String buildProgressText(TaskProgress taskprogress,
			FileOperation fileoperation) {
		StringBuilder stringbuilder = new StringBuilder();
		switch (fileoperation) {
		case encrypt:
			stringbuilder.append(activity.getString(R.string.encrypting));
			break;

		case decrypt:
			stringbuilder.append(activity.getString(R.string.decrypting));
			break;

		case delete:
			stringbuilder.append(activity.getString(R.string.operation_delete));
			break;

		default:
			return null;
		}
		stringbuilder.append("(").append(taskprogress.getDone());
		stringbuilder.append("/").append(taskprogress.getTotal()).append(")");
		return stringbuilder.toString();
	}

	private void showResultToast() {
		if (progress == 1)
			ToastHelper.showToastResource(activity, R.string.encrypt_error_no_space, 0);
		else if (progress == 2)
			ToastHelper.showToastResource(activity, R.string.source_file_not_exist, 0);
		else if (progress == 3)
			ToastHelper.showToastResource(activity, R.string.encrypt_source_file_error, 0);
		else if (progress == 4)
			ToastHelper.showToastResource(activity, R.string.cancel, 0);
		else
			ToastHelper.showToastResource(activity, R.string.operation_success, 0);
	}

	CryptoProgressListener(FileExplorerTabActivity fileexplorertabactivity,
			FileOperation fileoperation) {
		super();
		activity = fileexplorertabactivity;
		progress = 0;
		progress = 0;
		operation = fileoperation;
	}

	@Override
	public void onFinished(ArrayList<String> arraylist) {
		// Clears the task both on the activity and on the application so no stale task reference
		// is left after completion.
		activity.dismissProgressDialog();
		activity.mEncryptTask = null;
		FileManagerApplication.getInstance().setEncryptTask((AbstractEncryptTask) null);
		// Uses the last code seen in onProgress; if onProgress never ran the code is 0 and success
		// is shown.
		showResultToast();
	}

	@Override
	public void onProgress(TaskProgress taskprogress) {
		if (activity.mProgressDialog != null) {
			activity.mProgressDialog
					.setMessage(buildProgressText(taskprogress, operation));
		} else {
			AppLog.d("FileExplorerTabActivity",
					"FileExplorerTabActivity...onProgressUpdate...mProgressDialog is null! ");
			if (activity.showProgressDialog(
					buildProgressText(taskprogress, operation)))
				activity.mProgressDialog
						.setMessage(buildProgressText(taskprogress, operation));
		}
		int i = taskprogress.getProgress();
		progress = i;
	}

	@Override
	public void onStarted(TaskProgress taskprogress) {
		AppLog.d("FileExplorerTabActivity",
				"FileExplorerTabActivity...onPreExecute.");
		// The dialog cannot be cancelled, so the user cannot dismiss it while the task runs;
		// onFinished is what closes it.
		activity.mProgressDialog = new ProgressDialog(
				activity);
		activity.mProgressDialog
				.setMessage(buildProgressText(taskprogress, operation));
		activity.mProgressDialog.setIndeterminate(true);
		activity.mProgressDialog.setCancelable(false);
		activity.mProgressDialog.show();
	}
}
