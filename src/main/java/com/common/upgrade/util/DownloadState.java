package com.common.upgrade.util;

/**
 * Where the download of a new version stands.
 */
public enum DownloadState {
    DOWNLOADING(1),
    DOWNLOADED(2);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
