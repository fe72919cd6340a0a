/*
 * Fetches a remote JSON config array, caches it in preferences, and turns it into an instance of a
 * caller-supplied class through reflective setters. A request first checks the cache. If the cache
 * is empty or stale, it resolves a country id through CountryIdManager, then starts a network task
 * whose onResult caches the JSON and rebuilds the object. Callers register ConfigCallbacks on the
 * singleton, and each waiting listener is called once and then removed. When the network gives
 * nothing, cached JSON is served, or else invalid is reported.
 */
package com.bravimex.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.configelment.BaseElement;
import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.DoubleElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;
import com.bravimex.network.NetworkConfigTask;
import com.bravimex.network.ResultCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager extends BaseConfigManager implements ResultCallback {
    /**
     * Process-wide singleton; the context and configClass of the first getInstance call are kept,
     * and later values are ignored.
     */
    private static ConfigManager instance;

    private Class<?> configClass;
    /**
     * Callbacks waiting for the next result, guarded by LOCK; each is called once and then
     * removed.
     */
    private ArrayList<ConfigCallback> listeners = new ArrayList<ConfigCallback>();

    protected ConfigManager(Context context, Class<?> configClass) {
        super(context);
        this.configClass = configClass;
    }

    public static ConfigManager getInstance(Context context, Class<?> configClass, ConfigCallback callback) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ConfigManager(context, configClass);
            }

            if (callback != null) {
                instance.listeners.add(callback);
            }
            return instance;
        }
    }

    void notifyListeners(Object data, ResultType resultType) {
        Log.i("NetworkConfigs", "callbackListeners, mIsExist: " + destroyed);
        if (!destroyed) {
            // Null data is always reported as invalid, whatever type the caller passed.
            if (data == null) {
                resultType = ResultType.invalid;
            }

            // Listeners are copied and cleared under LOCK, then called outside it, so a callback
            // that requests again registers for the next round instead of changing this loop.
            ArrayList<ConfigCallback> callbacks = new ArrayList<ConfigCallback>();
            synchronized (LOCK) {
                callbacks.addAll(listeners);
                listeners.clear();
            }
            Log.i("NetworkConfigs", "callbackListeners, data: " + data + ", resultType:" + resultType);
            for (ConfigCallback callback : callbacks) {
                if (callback != null) {
                    callback.onConfigResult(data, resultType);
                }
            }
            callbacks.clear();
        }

    }

    public static void requestConfig(Context context, Class<?> configClass, ConfigCallback callback) {
        // A null callback starts no load at all.
        if (callback != null) {
            getInstance(context, configClass, callback).loadConfig();
        }
    }

    boolean fetchRemoteConfig(String countryId) {
        if (isNetworkConnected(context)) {
            // If a request is already running, nothing new starts; listeners registered meanwhile
            // get the running request's result through onResult.
            if (request == null) {
                String url = getCdnBase(context);
                request = new NetworkConfigTask(context, url, countryId, this);
                request.executeAsync();
            }
        } else {
            fallBackToCache();
        }
        // Always false; the result arrives asynchronously through onResult or fallBackToCache.
        return false;
    }

    private void cacheConfigJson(String jsonString) {
        // Empty input leaves both the stored json and its timestamp unchanged.
        if (!TextUtils.isEmpty(jsonString)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("data", jsonString);
            editor.putLong("last_update_time", System.currentTimeMillis());
            editor.apply();
        }
    }

    // Upper-cases the first letter of the field name to form its setter name
    private String getSetterName(String name) {
        byte[] val = name.getBytes();
        // Adding -32 to the first byte turns a lowercase ASCII letter into upper case, so field
        // "timeout" gives "setTimeout".
        val[0] += -97 + 65;
        String methodVal = new String(val);
        String methodName = "set" + methodVal;
        return methodName;
    }

    private void loadConfig() {
        String jsonString = prefs.getString("data", "");
        // A fresh cache is answered at once as fromCache; otherwise the country id is resolved
        // first, and the adapter continues into fetchRemoteConfig.
        if (TextUtils.isEmpty(jsonString) || isCacheTimeout()) {
            CountryIdManager.getCountryId(context, new CountryCallbackAdapter(this));
        } else {
            Object config = buildConfigObject();
            notifyListeners(config, ResultType.fromCache);
        }
    }

    private void fallBackToCache() {
        String jsonString = prefs.getString("data", "");
        if (TextUtils.isEmpty(jsonString)) {
            notifyListeners(null, ResultType.invalid);
        } else {
            Object config = buildConfigObject();
            // Cached json is served whenever the network can't supply new data, marked
            // fromCacheTimeout whatever its age.
            notifyListeners(config, ResultType.fromCacheTimeout);
        }
    }

    private HashMap<String, JSONObject> getJsonObjectMapFromCache() {
        HashMap<String, JSONObject> configMap = new HashMap<String, JSONObject>();
        String jsonString = prefs.getString("data", "");
        Log.i("NetworkConfigs", "getJsonObjectFromCache, jsonString: " + jsonString);
        if (!jsonString.isEmpty()) {
            JSONArray itemArray;
            try {
                itemArray = new JSONArray(jsonString);
                for (int i = 0; i < itemArray.length(); i ++) {
                    JSONObject object = itemArray.getJSONObject(i);
                    // Each array entry must be an object with a "param" key, which later matches a
                    // field name. A duplicate key keeps the last entry, and a parse error stops
                    // the loop while keeping the entries read so far.
                    configMap.put(object.getString("param"), object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configMap;
    }

    @Override
    protected String getPreferenceName() {
        return "networkConfigs";
    }

    @Override
    public void onResult(String jsonString) {
        boolean isNotFound = false;
        if (request != null) {
            // Read before request is cleared; clearing it also lets the next fetchRemoteConfig
            // start a new task.
            isNotFound = request.isNotFound();
        }
        request = null;

        Log.i("NetworkConfigs", "requestFinish, mIsExist: " + destroyed);
        if (!destroyed) {
            if (!TextUtils.isEmpty(jsonString)) {
                cacheConfigJson(jsonString);
                Object config = buildConfigObject();
                notifyListeners(config, ResultType.fromNetwork);
            } else {
                // A not-found response reports invalid even when older cached json exists; other
                // empty results fall back to the cache.
                if (isNotFound) {
                    notifyListeners(null, ResultType.invalid);
                    cacheConfigJson("");
                } else {
                    fallBackToCache();
                }
            }
        }
    }

    // Fills a new config object by calling the setter of each field found in the cached json
    public Object buildConfigObject() {
        Object obj = null;
        HashMap<String, JSONObject> configMap = getJsonObjectMapFromCache();
        boolean isGray = prefs.getBoolean("is_use_gray_value", false);
        try {
            // configClass needs an accessible no-argument constructor; any exception here or in
            // the loop makes the result null, which notifyListeners reports as invalid.
            obj = configClass.newInstance();
            Field[] fields = configClass.getDeclaredFields();
            for (Field field: fields) {
                String typeName = field.getGenericType().toString();
                BaseElement item = null;
                Class<?> itemClass = null;
                JSONObject object = configMap.get(field.getName());
                if (object != null) {
                    // Matching uses the field's declared type string, so only fields typed exactly
                    // as one of these five element classes are filled. Other fields, and fields
                    // with no json entry, keep their constructor value.
                    if (typeName.equals("class com.bravimex.configelment.StringElement")) {
                        item = StringElement.fromJson(object, isGray);
                        itemClass = StringElement.class;
                    } else if (typeName.equals("class com.bravimex.configelment.BooleanElement")) {
                        item = BooleanElement.fromJson(object, isGray);
                        itemClass = BooleanElement.class;
                    } else if (typeName.equals("class com.bravimex.configelment.IntElement")) {
                        item = IntElement.fromJson(object, isGray);
                        itemClass = IntElement.class;
                    } else if (typeName.equals("class com.bravimex.configelment.LongElement")) {
                        item = LongElement.fromJson(object, isGray);
                        itemClass = LongElement.class;
                    } else if (typeName.equals("class com.bravimex.configelment.DoubleElement")) {
                        item = DoubleElement.fromJson(object, isGray);
                        itemClass = DoubleElement.class;
                    }

                    if (item != null && itemClass != null) {
                        // The setter must be public and take exactly the element class as its one
                        // parameter, since getMethod matches signatures exactly.
                        Method m = configClass.getMethod(getSetterName(field.getName()), itemClass);
                        m.invoke(obj, item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }
}
