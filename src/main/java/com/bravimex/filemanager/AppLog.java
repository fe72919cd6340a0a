/*
 * Wraps android.util.Log so that each level is written only when it is enabled. The five level
 * flags are computed once, when the class loads, from Log.isLoggable for TAG or from forceLog.
 * Later changes to TAG or forceLog leave the flags as they are, and the tag passed to each method
 * is not the one that gets checked.
 */
package com.bravimex.filemanager;

import android.util.Log;

public class AppLog {
    public static String TAG = "filemanager";
    private static boolean debugEnabled;
    private static boolean infoEnabled;
    private static boolean warnEnabled;
    private static boolean errorEnabled;
    private static boolean verboseEnabled;
    private static boolean forceLog = false;

    static {
        // Runs after the field initializers above, so forceLog is already false here.
        verboseEnabled = isLoggable(Log.VERBOSE);
        debugEnabled = isLoggable(Log.DEBUG);
        infoEnabled = isLoggable(Log.INFO);
        warnEnabled = isLoggable(Log.WARN);
        errorEnabled = isLoggable(Log.ERROR);
    }
    
    private static boolean isLoggable(final int level) {
        return forceLog || Log.isLoggable(TAG, level);
    }
    
    public static void verbose(final String tag, final String msg) {
        if(verboseEnabled) {
            Log.v(tag, msg);
        }
    }
    
    public static void debug(final String tag, final String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }
    
    public static void info(final String tag, final String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }
    
    /**
     * Logs under the shared TAG and is still gated by the info flag.
     */
    public static void infoWithDefaultTag(final String msg) {
        info(TAG, msg);
    }
    
    public static void warn(final String tag, final String msg) {
        if (warnEnabled) {
            Log.w(tag, msg);
        }
    }
    
    public static void error(final String tag, final String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
    }
}
