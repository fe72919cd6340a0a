/*
 * Sends usage events to Firebase Analytics, and each event is gated by the remote statistics flag
 * that StatisticsPrefs stores. getInstance creates the FirebaseAnalytics handle and keeps it in a
 * static field, which initialize and every log method use, so getInstance must run before any of
 * them. initialize turns collection on and sets the brand, model and manufacturer user properties.
 * Each log method sends a select_content event with one parameter whose key names what was used,
 * opened, shared or operated on.
 */
package com.bravimex.filemanager.statistics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravimex.SystemProperties;
import com.bravimex.cache.BaseConfigManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

  private static AnalyticsTracker instance;
  /**
   * Shared by all static methods and set only in the constructor, so it stays null until
   * getInstance has run.
   */
  private static FirebaseAnalytics firebaseAnalytics;

  private AnalyticsTracker(Context context) {
    if (firebaseAnalytics == null) {
      firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
  }

  public static AnalyticsTracker getInstance(Context context) {
    // Created once; later calls return the same tracker and ignore their context argument.
    if (instance == null) {
      instance = new AnalyticsTracker(context);
    }
    return instance;
  }

  public static void initialize() {
    firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    String brand = BaseConfigManager.getBrand();
    // A non-empty brand is upper-cased; a null or empty brand is passed on unchanged.
    if (!TextUtils.isEmpty(brand)) {
      brand = brand.toUpperCase();
    }
    firebaseAnalytics.setUserProperty("brand", brand);
    firebaseAnalytics.setUserProperty("model", Build.MODEL);
    firebaseAnalytics.setUserProperty("manufacturer", getManufacturer());
    firebaseAnalytics.setMinimumSessionDuration(1);
  }

  private static String getManufacturer() {
    // Any non-empty value of the system property gives the fixed vendor label, and a missing or
    // empty one gives Other.
    return TextUtils.isEmpty(SystemProperties.get("ro.internal.build.version", "")) ? "Other"
        : "Northwind";
  }

  /**
   * used module
   */
  public static void logUsedModule(Context context, String type) {
    // The flag reads false until ConfigListener has stored true from a config reply, so nothing is
    // logged before then.
    if (StatisticsPrefs.hasStatisticsEvent(context)) {
      Bundle params = new Bundle();
      params.putString("used_module", type);
      firebaseAnalytics.logEvent("select_content", params);
    }
  }

  public static void logOpenFile(Context context, String fileType) {
    if (StatisticsPrefs.hasStatisticsEvent(context)) {
      Bundle params = new Bundle();
      params.putString("open_file_type", fileType);
      firebaseAnalytics.logEvent("select_content", params);
    }
  }

  public static void logShareFile(Context context, String fileType) {
    if (StatisticsPrefs.hasStatisticsEvent(context)) {
      Bundle params = new Bundle();
      params.putString("share_file_type", fileType);
      firebaseAnalytics.logEvent("select_content", params);
    }
  }

  public static void logFileOperation(Context context, String operation) {
    if (StatisticsPrefs.hasStatisticsEvent(context)) {
      Bundle params = new Bundle();
      params.putString("operation_file_type", operation);
      firebaseAnalytics.logEvent("select_content", params);
    }
  }
}
