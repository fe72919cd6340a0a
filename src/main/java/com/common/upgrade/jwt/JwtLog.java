/*
 * Passes the JWT code's log lines to AppLog. debug formats its arguments with the English locale,
 * whatever the device's locale is.
 */
package com.common.upgrade.jwt;

import com.bravimex.filemanager.AppLog;

import java.util.Locale;

public final class JwtLog {
    public static void debug(String tag, String format, Object... args) {
        AppLog.debug(tag, String.format(Locale.ENGLISH, format, args));
    }

    public static void error(String tag, String message) {
        AppLog.error(tag, message);
    }
}
