/*
 * Holds app-wide state through one lazily created instance. The running flag lives only in memory,
 * so it starts false in each new process. The hidden-files preference is read again from the
 * default shared preferences on every call, so changes show up at once.
 */
package com.bravimex.filemanager;

import android.preference.PreferenceManager;

public class AppSettings {

    private static AppSettings instance;

    private boolean running = false;

    private AppSettings() {}

    public static AppSettings getInstance() {
        if (instance == null)
            instance = new AppSettings();
        return instance;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return this.running;
    }

    /** The user's "show hidden files" preference; off unless set. */
    public boolean isShowHiddenFiles() {
        return PreferenceManager.getDefaultSharedPreferences(FileManagerApplication.getAppContext())
                .getBoolean("show_hidden_files", false);
    }
}
