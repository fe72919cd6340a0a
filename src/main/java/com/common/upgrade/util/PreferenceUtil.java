/*
 * Keeps every value in the private SharedPreferences file "common_upgrade". The static methods
 * take a context on each call, while getInstance wraps one context for getVersion. Writes use
 * apply, so they show in memory at once and reach disk in the background.
 */
package com.common.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.upgrade.model.UpgradeInfo;

/**
 * What the update library remembers: last check, ignored version, and the download under way.
 */
public final class PreferenceUtil {
    private final Context context;

    private PreferenceUtil(Context context) {
        this.context = context;
    }

    /**
     * Package-private; DialogUtil also reads update_show_times through it.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("common_upgrade", Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        // Makes a new wrapper on each call, with nothing cached.
        return new PreferenceUtil(context);
    }

    /** The version whose download was started. */
    public String getVersion() {
        // "" when no download was stored or after clearDownloadInfo.
        return prefs(context).getString("download_version", "");
    }

    public static String getDelayThreshold(Context context) {
        return prefs(context).getString("delay_threshold", "");
    }

    public static long getLastQueryTime(Context context) {
        return prefs(context).getLong("last_query_time", 0);
    }

    public static void saveLastQueryTime(Context context, long time) {
        prefs(context).edit().putLong("last_query_time", time).apply();
    }

    public static String getIgnoredVersion(Context context) {
        return prefs(context).getString("ignored_version", "");
    }

    public static void saveIgnoredVersion(Context context, String version) {
        prefs(context).edit().putString("ignored_version", version).apply();
    }

    /** The version the server says not to ask about again. */
    public static void saveUpdateVersion(Context context, String version) {
        prefs(context).edit().putString("update_version", version).apply();
    }

    public static String getApkUri(Context context) {
        return prefs(context).getString("apk_uri", "");
    }

    public static void saveApkUri(Context context, String uri) {
        prefs(context).edit().putString("apk_uri", uri).apply();
    }

    public static int getDownloadStatus(Context context) {
        return prefs(context).getInt("download_status", 0);
    }

    public static void saveDownloadStatus(Context context, int status) {
        prefs(context).edit().putInt("download_status", status).apply();
    }

    public static long getDownloadId(Context context) {
        // The -1 default matches the check in DownloadCompleteReceiver, so no saved id matches no
        // download.
        return prefs(context).getLong("download_id", -1);
    }

    public static void saveDownloadId(Context context, long id) {
        prefs(context).edit().putLong("download_id", id).apply();
    }

    public static void clearDownloadInfo(Context context) {
        // Removes only the four download keys in one edit; the ignored version and the last query
        // time stay.
        prefs(context).edit().remove("download_id").remove("download_version").remove("apk_uri")
                .remove("download_status").apply();
    }

    public static void saveVersionInfo(Context context, UpgradeInfo info) {
        // Written under "download_version", the key that getVersion reads back when the download
        // completes.
        prefs(context).edit().putString("download_version", info.getVersion()).apply();
    }
}
