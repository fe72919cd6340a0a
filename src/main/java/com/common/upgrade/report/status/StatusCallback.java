package com.common.upgrade.report.status;

/**
 * Told each step of an update: the check, a new version found, its download.
 */
public interface StatusCallback {
    void onCheckVersion(String productId);

    void onNewVersion(String appName, String numStr, String version);

    void onDownloadStart(boolean started, String url, String fileName, String version);
}
