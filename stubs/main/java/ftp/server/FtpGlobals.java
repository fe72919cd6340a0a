package ftp.server;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the settings of the FTP server library the app was built with (not served): the
 * application context, the charset chosen for file names, the status text (which nothing reads)
 * and the folder the server shares. Only the members the app calls.
 */
public class FtpGlobals {
    private static Context context;
    private static String charset = "UTF-8";
    private static File chrootDir;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static String getCharset() {
        return charset;
    }

    public static void setCharset(String value) {
        charset = value;
    }

    public static void setStatus(String value) {
    }

    public static File getChrootDir() {
        return chrootDir;
    }

    public static void setChrootDir(File dir) {
        chrootDir = dir;
    }
}
