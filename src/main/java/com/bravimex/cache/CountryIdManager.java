/*
 * Resolves the device's country id and hands it to waiting callbacks. A debug id in the
 * "local_info" preferences wins outright. Otherwise a cached id is used while fresh, and a stale
 * or missing one is looked up through an asynchronous location request when online. When the
 * lookup fails or the device is offline, the stale id is used; failing that, the id is "CN" when
 * the build version contains "CN_SUG", and otherwise invalid is reported. Listeners register on
 * the singleton, and each is called once.
 */
package com.bravimex.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.network.LocationRequestTask;
import com.bravimex.network.ResultCallback;

import java.util.ArrayList;
import java.util.Locale;

public class CountryIdManager extends BaseConfigManager implements ResultCallback {
    private static CountryIdManager instance;

    private ArrayList<CountryCallback> listeners = new ArrayList<CountryCallback>();

    protected CountryIdManager(Context context) {
        super(context);
    }

    protected synchronized static CountryIdManager getInstance(Context context, CountryCallback callback) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CountryIdManager(context);
            }

            if (callback != null) {
                instance.listeners.add(callback);
            }
            return instance;
        }
    }

    private void notifyListeners(String countryId, ResultType resultType) {
        Log.i("NetworkConfigs", "callbackListeners, mIsExist: " + destroyed);
        if (!destroyed) {
            ArrayList<CountryCallback> callbacks = new ArrayList<CountryCallback>();
            synchronized (LOCK) {
                callbacks.addAll(listeners);
                listeners.clear();
            }

            Log.d("NetworkConfigs", "callbackListeners, countryId:" + countryId + ", resultType:" + resultType);
            for (CountryCallback callback : callbacks) {
                if (callback != null) {
                    callback.onCountryResult(countryId, resultType);
                }
            }
            callbacks.clear();
        }
    }

    public static void getCountryId(Context context, CountryCallback callback) {
        if (callback != null) {
            String debugCountryId = getDebugCountryId(context);
            if (TextUtils.isEmpty(debugCountryId)) {
                getInstance(context, callback).loadCountryId();
            } else {
                // The debug id goes straight to this callback without registering it on the
                // singleton or touching the cache.
                callback.onCountryResult(debugCountryId, ResultType.fromCache);
            }
        }
    }

    private void cacheCountryId(String countryId) {
        Log.d("NetworkConfigs", "cacheCountryId, countryId: " + countryId);
        if (!TextUtils.isEmpty(countryId)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("country_id", countryId);
            // Stamps this manager's own "local_info" file, so the country id and the config json
            // age separately.
            editor.putLong("last_update_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    public static String getDebugCountryId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("local_info", Context.MODE_PRIVATE);
        // Reads the same "local_info" file the manager itself uses for its cached id.
        return preferences.getString("debug_country_id", "");
    }

    private void loadCountryId() {
        String countryId = prefs.getString("country_id", "");
        Log.d("NetworkConfigs", "getCountryId, countryId:" + countryId);
        if (TextUtils.isEmpty(countryId)) {
            if (isNetworkConnected(context)) {
                requestFromNetwork();
            } else {
                String versionCountry = getCountryIdFromSystemVersion();
                // Offline with no cached id, only the system version can answer; no usable value
                // there means invalid.
                notifyListeners(versionCountry, TextUtils.isEmpty(versionCountry)?ResultType.invalid:ResultType.fromCache);
            }
        } else {
            if (isCacheTimeout()) {
                if (isNetworkConnected(context)) {
                    requestFromNetwork();
                } else {
                    // Offline with a stale id, the stale id is still delivered, marked
                    // fromCacheTimeout.
                    notifyListeners(countryId, ResultType.fromCacheTimeout);
                }
            } else {
                notifyListeners(countryId, ResultType.fromCache);
            }
        }
    }

    private void requestFromNetwork() {
        if (request == null) {
            String url = getCdnBase(context) + "/config/ip2local/ip2localUrl.json";
            request = new LocationRequestTask(url, this);
            request.executeAsync();
        }
    }

    private static String getCountryIdFromSystemVersion() {
        String version = getSystemProperty("ro.internal.build.version", "acme");
        // Case-insensitive, so a version "v1.cn_sug.2" yields "CN"; the "acme" default has no
        // match and yields "".
        boolean retVal = version.toUpperCase(Locale.ENGLISH).contains("CN_SUG");
        Log.d("NetworkConfigs", "getCountryIdFromSystemVersion, version:" + version + ", retVal:" + retVal);
        return retVal ? "CN" : "";
    }

    @Override
    protected String getPreferenceName() {
        return "local_info";
    }

    @Override
    public void onResult(String data) {
        Log.i("NetworkConfigs", "requestFinish, mIsExist: " + destroyed);
        if (!destroyed) {
            String oldCountryId = prefs.getString("country_id", "");
            // Cleared so that the next requestFromNetwork may start a new task.
            request = null;
            Log.d("NetworkConfigs", "after network request, countryId:" + data + ", OldcountryId:" + oldCountryId);
            if (!TextUtils.isEmpty(data)) {
                cacheCountryId(data);
                notifyListeners(data, ResultType.fromNetwork);
            } else {
                if (!TextUtils.isEmpty(oldCountryId)) {
                    // An empty network answer falls back to the previously cached id, marked
                    // fromCacheTimeout even if it had not expired.
                    notifyListeners(oldCountryId, ResultType.fromCacheTimeout);
                } else {
                    String versionCountry = getCountryIdFromSystemVersion();
                    notifyListeners(versionCountry, TextUtils.isEmpty(versionCountry)?ResultType.invalid:ResultType.fromCache);
                }
            }
        }
    }
}
