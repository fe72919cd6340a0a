package ftp.server;

import android.util.Log;

/**
 * Stand-in for the FTP server library's logger (not served): writes to the Android log under
 * the tag it is made with.
 */
public class FtpLog {
    private final String tag;

    public FtpLog(String tag) {
        this.tag = tag;
    }

    public void log(int level, String message) {
        Log.println(level, tag, message);
    }

    /** The flag marks messages of the UI thread; they are logged the same way. */
    public void log(int level, String message, boolean uiThread) {
        log(level, message);
    }

    public void warn(String message) {
        log(Log.WARN, message);
    }
}
