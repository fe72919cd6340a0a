/*
 * Shared base for the config and country-id managers. Each subclass gets its own private
 * preferences file, named by getPreferenceName, plus one in-flight request slot and a destroyed
 * flag that is checked before results go out. Static helpers supply the CDN base address, the
 * network state, system properties read by reflection, and a staleness test on the per-file
 * "last_update_time", which subclasses stamp whenever they cache data.
 */
package com.bravimex.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.network.NetworkRequestTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseConfigManager {
    /**
     * Static, so ConfigManager and CountryIdManager both synchronize on this one object when they
     * touch their listener lists.
     */
    protected static Object LOCK = new Object();
    public static boolean enabled = false;
    /** True reads configs from /debug/ instead of /config/. */
    public static final boolean DEBUG = false;

    /**
     * Always the application context, so a manager held in a static singleton does not keep an
     * activity alive.
     */
    protected Context context;
    /**
     * At most one request runs per manager; a non-null value blocks a new one until the subclass's
     * onResult sets it back to null.
     */
    protected NetworkRequestTask request;
    protected SharedPreferences prefs;
    protected boolean destroyed;

    protected BaseConfigManager(Context context) {
        this.context = context.getApplicationContext();
        destroyed = false;
        // getPreferenceName is called here, during super construction, so overrides must return a
        // value without using subclass fields.
        prefs = this.context.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
    }

    protected abstract String getPreferenceName();

    /** The config CDN's base address: setting cdn_base_url, else the CDN's own. */
    protected static String getCdnBase(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("cdn_base_url", "https://cdn.acme.example");
    }

    /** Whether config.json entries without a "v" key are the ones used. */
    public static boolean useUnversionedConfigs() {
        return false;
    }

    protected boolean isCacheTimeout() {
        // With no "last_update_time" stored, the default 0 makes curDur the whole epoch time, so a
        // file that never cached data always counts as timed out.
        long updateDur = prefs.getLong("update_data_dur", 259200000L);
        long lastUpdateTime = prefs.getLong("last_update_time", 0);
        long curDur = System.currentTimeMillis() - lastUpdateTime;
        Log.d("NetworkConfigs", "isCacheTimeout, curDur:" + curDur);
        return curDur > updateDur;
    }

    // Reads a system property through the hidden SystemProperties class; null on failure
    public static String getSystemProperty(String key, String def) {
        String value = null;
        try {
            Class<?> systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertyClass.getMethod("get", String.class, String.class);
            // The method is static, so the receiver argument is ignored; any reflection failure
            // leaves value null rather than def.
            value = (String) get.invoke(systemPropertyClass, key, def);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                isConnected = true;
            }
        }
        Log.d("NetworkConfigs", "isNetworkConnected, isConnected:" + isConnected);
        return isConnected;
    }

    // Parses the last 8 hex digits of the Android id
    public static long getUuidValue(Context context) {
        String uuid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        long uuidValue = 0;
        String subUUId = uuid;
        if (!TextUtils.isEmpty(uuid)) {
            if (uuid.length() > 8) {
                subUUId = uuid.substring(uuid.length() - 8, uuid.length());
            }
            // For an id "abcdef0012345678", the last eight characters "12345678" parse as hex to
            // 305419896; an empty or missing id gives 0, and non-hex text throws
            // NumberFormatException out of this method.
            uuidValue = Long.parseLong(subUUId, 16);
        }
        Log.d("NetworkConfigs", "getUUID, uuid:" + uuid + ", subUUId:" + subUUId + ", uuidValue:" + uuidValue);
        return uuidValue;
    }


    public static String getBrand() {
        String brand = getSystemProperty("ro.real.brand", "");
        Log.d("NetworkConfigs", "getBrand, ro.real.brand:" + brand);
        if (brand == null || brand.isEmpty()) {
            brand = android.os.Build.BRAND;
        }
        return brand;
    }

    public static boolean isVendorDevice() {
        boolean retVal = false;
        String version = getSystemProperty("ro.internal.build.version", "");
        Log.d("NetworkConfigs", "isAcmeMobile, version:" + version);
        if (version != null && !version.isEmpty()) {
            retVal = true;
        }
        return retVal;
    }
}
