/*
 * Gives AbstractCheckNewVersionJob its endpoint by appending the fixed check path to a base
 * address. The base is read from default shared preferences on each call, so a changed setting
 * applies to the next check.
 */
package com.common.upgrade.task;

import android.content.Context;
import android.preference.PreferenceManager;

import com.common.upgrade.report.status.StatusCallback;

public class CheckVersionJob extends AbstractCheckNewVersionJob {
    public CheckVersionJob(Context context, String searchKey, String numStr, StatusCallback listener) {
        super(context, searchKey, numStr, listener);
    }

    @Override
    public String getRequestUrl() {
        // The update server: setting upgrade_server_url, else its own address.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("upgrade_server_url", "https://service.upgrade.example") + "/uploadapk/jwt/APKCheckVersion";
    }


}
