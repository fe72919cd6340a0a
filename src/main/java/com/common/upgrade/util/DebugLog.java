/*
 * Single shared log that forwards to AppLog.
 */
package com.common.upgrade.util;

import com.bravimex.filemanager.AppLog;

/**
 * The update library's log; debug lines only while debugging is on.
 */
public final class DebugLog {
    private static final DebugLog instance = new DebugLog();
    /**
     * Starts false and is shared by all callers, so debug lines are dropped until setDebug(true);
     * info and error always pass.
     */
    private boolean debug;

    public static DebugLog getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void debug(String tag, String msg) {
        if (debug) {
            AppLog.debug(tag, msg);
        }
    }

    public void info(String tag, String msg) {
        AppLog.info(tag, msg);
    }

    public void error(String tag, String msg) {
        AppLog.error(tag, msg);
    }
}
