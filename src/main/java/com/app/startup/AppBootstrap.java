/*
 * Gives startup code the shared Updater instance held in Updater.INSTANCE.
 */
package com.app.startup;

import android.app.Application;

public final class AppBootstrap {
    public static Updater createUpdater(Application application) {
        return Updater.INSTANCE;
    }
}
