package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
 * here: the members the app calls, recording what they are given instead of sending it. Events
 * are logged only while collection is enabled, as with the real library.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> events = new ArrayList<String>();
    public final List<Bundle> eventParams = new ArrayList<Bundle>();
    public final Map<String, String> userProperties = new HashMap<String, String>();
    /**
     * Starts false, so nothing is logged until enabled; the real library collects by default.
     */
    public boolean collectionEnabled;
    public long minimumSessionDuration;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setMinimumSessionDuration(long millis) {
        minimumSessionDuration = millis;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(name);
            eventParams.add(params);
        }
    }
}
