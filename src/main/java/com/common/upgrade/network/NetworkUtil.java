/*
 * Static helpers that ask the connectivity service whether any network or Wi-Fi is usable, and
 * read or write an upload timestamp in the default shared preferences. Each network check returns
 * false instead of throwing when the context, the service or the network info is null.
 */
package com.common.upgrade.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class NetworkUtil {

    /**
     * check network is available or not
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Reads isAvailable rather than isConnected, so an available network that is
                    // still connecting counts as true.
                    isAvailable = networkInfo.isAvailable();
                }
            }
        }
        return isAvailable;
    }

    public static boolean isWifiConnected(Context context){
        boolean isConnected = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Asks for the Wi-Fi network by type rather than the active network, so the result
                // is true whenever Wi-Fi is connected, even if another network is the active one.
                NetworkInfo networkInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    isConnected = networkInfo.isConnected();
                }
            }
        }
        return isConnected;
    }

    public static long getUploadTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no upload time has been saved.
        return sharedPreferences.getLong("upload_time", 0);
    }

    public static void saveUploadTime(Context context, long timestamp) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putLong("upload_time", timestamp);
        // commit writes synchronously, blocking the calling thread until the preference file is
        // stored.
        preferencesEditor.commit();
    }
}
