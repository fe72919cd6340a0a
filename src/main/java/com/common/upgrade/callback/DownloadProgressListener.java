/*
 * Callback interface that receives download status codes and download progress, each as a plain
 * int.
 */
package com.common.upgrade.callback;

public interface DownloadProgressListener {
	
	/**
	 * 回报下载状态
	 */
	void onStatusChanged(int status);
	
	void onProgress(int progress);
}
