/*
 * Receives upgrade-check results: errors are only logged, while a result passes its cache key to
 * the activity's upgrade helper and logs the returned value.
 */
package com.bravimex.filemanager;

class UpgradeCallback implements com.common.upgrade.manager.UpgradeCallback {

	final FileExplorerTabActivity activity;

	UpgradeCallback(FileExplorerTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String message) {
		AppLog.debug("FileExplorerTabActivity", "onFail, error:" + message);
	}

	@Override
	public void onUpdateResult(boolean isAvailable, long cacheKey) {
		// handleCheckResult runs while the log text is built, so it is called for every result,
		// including when isAvailable is false.
		AppLog.debug("FileExplorerTabActivity", "onSuccess: b = " + isAvailable + "; l = " + cacheKey
				+ "; ret = " + activity.mUpgradeHelper.handleCheckResult(activity, cacheKey));
	}
}
