package com.bravimex.filemanager;

/**
 * Only logs results; the check result is handed to the activity's upgrade helper inside the log
 * message, so building that message is what performs the handling.
 */
class UpgradeCallback implements com.common.upgrade.manager.UpgradeCallback {

	final FileExplorerTabActivity activity;

	UpgradeCallback(FileExplorerTabActivity fileexplorertabactivity) {
		activity = fileexplorertabactivity;
	}

	@Override
	public void onError(String s) {
		AppLog.d("FileExplorerTabActivity", (new StringBuilder())
				.append("onFail, error:").append(s).toString());
	}

	@Override
	public void onUpdateResult(boolean flag, long l1) {
		AppLog.d(
				"FileExplorerTabActivity",
				(new StringBuilder()).append("onSuccess: b = ").append(flag)
						.append("; l = ").append(l1).append("; ret = ")
						.append(activity.mUpgradeHelper.handleCheckResult(activity, l1)).toString());
	}
}
