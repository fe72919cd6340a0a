/*
 * Keeps the statistics flags in one private shared-preferences file and asks ConfigManager for the
 * config object whose reply writes them through ConfigListener.
 */
package com.bravimex.filemanager.statistics;

import android.content.Context;

import com.bravimex.cache.ConfigManager;

public class StatisticsPrefs {
    public static void registerConfigListener(Context ctx) {
        // The listener keeps the application context, so it does not hold on to an activity passed
        // in as ctx.
        ConfigManager.requestConfig(
                ctx,
                NWConfigsData.class,
                new ConfigListener(ctx.getApplicationContext()));
    }

    public static boolean hasStatisticsEvent(Context ctx) {
        // Mode 0 is the private mode; the flag reads false until a reply has stored it.
        return ctx.getSharedPreferences("statistics_preferences", 0)
                .getBoolean("has_statistics_event", false);
    }

    static void setHasStatisticsEvent(Context ctx, boolean hasEvent) {
        ctx.getSharedPreferences("statistics_preferences", 0).edit()
                .putBoolean("has_statistics_event", hasEvent)
                .apply();
    }

    static void setModsOpen(Context ctx, boolean hasEvent) {
        ctx.getSharedPreferences("statistics_preferences", 0).edit()
                .putBoolean("isModsOpen", hasEvent)
                .apply();
    }
}
