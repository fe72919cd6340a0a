/*
 * Receives progress callbacks from an encrypt, decrypt or delete task and shows them in the
 * activity's progress dialog. onStarted creates a non-cancelable indeterminate dialog, onProgress
 * updates its text and records the task's status code, and onFinished dismisses the dialog, clears
 * the task reference on both the activity and the application, and shows a toast chosen from the
 * last recorded status.
 */
package com.bravimex.filemanager;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.bravimex.filemanager.dialog.ToastHelper;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.TaskListener;
import com.bravimex.secrecy.task.TaskProgress;

import java.util.ArrayList;

class CryptoProgressListener implements TaskListener {

	final FileExplorerTabActivity activity;

	/**
	 * Last status reported by onProgress; it starts at 0 and selects the message in
	 * showResultToast.
	 */
	int statusCode;

	FileOperation operation;

	/**
	 * Builds the operation label followed by "(done/total)", e.g. decrypt with 3 of 10 done gives
	 * the decrypting string plus "(3/10)"; returns null for any operation outside the three cases.
	 */
	private String buildProgressText(TaskProgress taskProgress,
			FileOperation operation) {
		StringBuilder text = new StringBuilder();
		switch (operation) {
		case encrypt:
			text.append(activity.getString(R.string.encrypting));
			break;

		case decrypt:
			text.append(activity.getString(R.string.decrypting));
			break;

		case delete:
			text.append(activity.getString(R.string.operation_delete));
			break;

		default:
			return null;
		}
		text.append("(").append(taskProgress.getDone());
		text.append("/").append(taskProgress.getTotal()).append(")");
		return text.toString();
	}

	private void showResultToast() {
		// Codes 1 to 4 select the no-space, missing-source, source-error and cancel messages; 0 or
		// any other value reports success.
		if (statusCode == 1)
			ToastHelper.showToastResource(activity, R.string.encrypt_error_no_space, Toast.LENGTH_SHORT);
		else if (statusCode == 2)
			ToastHelper.showToastResource(activity, R.string.source_file_not_exist, Toast.LENGTH_SHORT);
		else if (statusCode == 3)
			ToastHelper.showToastResource(activity, R.string.encrypt_source_file_error, Toast.LENGTH_SHORT);
		else if (statusCode == 4)
			ToastHelper.showToastResource(activity, R.string.cancel, Toast.LENGTH_SHORT);
		else
			ToastHelper.showToastResource(activity, R.string.operation_success, Toast.LENGTH_SHORT);
	}

	CryptoProgressListener(FileExplorerTabActivity activity,
			FileOperation operation) {
		super();
		this.activity = activity;
		statusCode = 0;
		this.operation = operation;
	}

	@Override
	public void onFinished(ArrayList<String> results) {
		activity.dismissProgressDialog();
		activity.mEncryptTask = null;
		FileManagerApplication.getInstance().setEncryptTask(null);
		showResultToast();
	}

	@Override
	public void onProgress(TaskProgress taskProgress) {
		if (activity.mProgressDialog != null) {
			activity.mProgressDialog
					.setMessage(buildProgressText(taskProgress, operation));
		} else {
			AppLog.debug("FileExplorerTabActivity",
					"FileExplorerTabActivity...onProgressUpdate...mProgressDialog is null! ");
			// With no dialog present, showProgressDialog is asked to create one, and the message
			// is set again only if it returns true.
			if (activity.showProgressDialog(
					buildProgressText(taskProgress, operation)))
				activity.mProgressDialog
						.setMessage(buildProgressText(taskProgress, operation));
		}
		statusCode = taskProgress.getStatusCode();
	}

	@Override
	public void onStarted(TaskProgress taskProgress) {
		AppLog.debug("FileExplorerTabActivity",
				"FileExplorerTabActivity...onPreExecute.");
		activity.mProgressDialog = new ProgressDialog(
				activity);
		activity.mProgressDialog
				.setMessage(buildProgressText(taskProgress, operation));
		activity.mProgressDialog.setIndeterminate(true);
		activity.mProgressDialog.setCancelable(false);
		activity.mProgressDialog.show();
	}
}
