/*
 * Keeps the token client's settings (scheme, authority, method, paths, token, application and app
 * key) as strings in one shared map and mirrors them to a private SharedPreferences file. init
 * must run first. It stores a weak reference to the context, reloads the saved values, then
 * overwrites scheme, method, application and app key with fixed or context-derived values. Setters
 * and getters touch only the map, and saveToPreferences writes all eight entries back. Load and
 * save do nothing once the context has been collected.
 */
package com.common.upgrade.jwt.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.common.upgrade.jwt.net.HttpMethod;
import com.common.upgrade.jwt.net.UrlScheme;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenConfig {
    /**
     * Weak, so the config does not keep the context alive. It stays null until init, so
     * loadFromPreferences or saveToPreferences called before init throws a NullPointerException.
     */
    private WeakReference<Context> contextRef;
    /**
     * A ConcurrentHashMap, so concurrent access is allowed but null values are rejected: passing
     * null to any setter throws a NullPointerException.
     */
    private Map<String, String> values;
    private static final String TAG = TokenConfig.class.getName();

    /**
     * Package-private; getInstance returns the instance held by ConfigHolder.
     */
    TokenConfig() {
        Log.d(TAG, "Configuration");
        values = new ConcurrentHashMap<String, String>();
    }

    /**
     * 获取实例
     *
     * @return 配置管理实例
     */
    public static TokenConfig getInstance() {
        return ConfigHolder.config;
    }

    public void init(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        // Loading first lets the four setters below override saved scheme, method, application and
        // app key, while authority, paths and token keep their saved values.
        this.loadFromPreferences();
        this.setScheme(UrlScheme.HTTPS);
        this.setMethod(HttpMethod.POST);
        this.setParamApplication(context.getPackageName());
        this.setParamAppKey(AppKeyProvider.getAppKey(context));
    }

    public void setMethod(HttpMethod method) {
        this.values.put("key_method", method.getValue());
    }

    public void setScheme(UrlScheme scheme) {
        this.values.put("key_scheme", scheme.getValue());
    }

    public void setAuthority(String authority) {
        this.values.put("key_authority", authority);
    }

    /**
     * 从Preferences中恢复配置内容
     */
    public void loadFromPreferences() {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com_bravimex_common_configuration",
                    Context.MODE_PRIVATE);

            String scheme = prefs.getString("key_scheme", "https");
            String authority = prefs.getString("key_authority", "");
            String method = prefs.getString("key_method", "post");
            String pathWhitelist = prefs.getString("key_path_whitelist", "");
            String pathUuid = prefs.getString("key_path_uuid", "");
            String token = prefs.getString("key_token", "");
            String paramApplication = prefs.getString("key_param_application", "");
            String paramAppKey = prefs.getString("key_param_app_key", "");

            // Clearing before refilling replaces every in-memory value, including unsaved setter
            // changes, with the stored or default ones.
            this.values.clear();
            this.values.put("key_scheme", scheme);
            this.values.put("key_authority", authority);
            this.values.put("key_method", method);
            this.values.put("key_path_whitelist", pathWhitelist);
            this.values.put("key_path_uuid", pathUuid);
            this.values.put("key_token", token);
            this.values.put("key_param_application", paramApplication);
            this.values.put("key_param_app_key", paramAppKey);
        }
    }

    public void setPathWhitelist(String pathWhitelist) {
        this.values.put("key_path_whitelist", pathWhitelist);
    }

    /**
     * 将配置内容保存到Preferences
     */
    public void saveToPreferences() {
        Context context = contextRef.get();
        if (context != null) {
            String scheme = this.values.get("key_scheme");
            String authority = this.values.get("key_authority");
            String method = this.values.get("key_method");
            String pathWhitelist = this.values.get("key_path_whitelist");
            String pathUuid = this.values.get("key_path_uuid");
            String token = this.values.get("key_token");
            String paramApplication = this.values.get("key_param_application");
            String paramAppKey = this.values.get("key_param_app_key");

            SharedPreferences.Editor editor = context.getSharedPreferences
                    ("com_bravimex_common_configuration", Context.MODE_PRIVATE).edit();
            editor.putString("key_scheme", scheme);
            editor.putString("key_authority", authority);
            editor.putString("key_method", method);
            editor.putString("key_path_whitelist", pathWhitelist);
            editor.putString("key_path_uuid", pathUuid);
            editor.putString("key_token", token);
            editor.putString("key_param_application", paramApplication);
            editor.putString("key_param_app_key", paramAppKey);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so this call does not wait for the write.
            editor.apply();
        }
    }

    public void setPathUuid(String pathUuid) {
        this.values.put("key_path_uuid", pathUuid);
    }

    public UrlScheme getScheme() {
        String _scheme = this.values.get("key_scheme");
        // Anything other than empty or the HTTPS value selects HTTP, so an unrecognised stored
        // scheme becomes HTTP instead of failing.
        if (TextUtils.isEmpty(_scheme) || _scheme.equals(UrlScheme.HTTPS.getValue())) {
            return UrlScheme.HTTPS;
        }
        return UrlScheme.HTTP;
    }

    public void setToken(String token) {
        this.values.put("key_token", token);
    }

    public String getAuthority() {
        return this.values.get("key_authority");
    }

    public void setParamApplication(String paramApplication) {
        this.values.put("key_param_application", paramApplication);
    }

    public HttpMethod getMethod() {
        String _method = this.values.get("key_method");
        // Same fallback rule: empty or the POST value gives POST, anything else GET.
        if (TextUtils.isEmpty(_method) || _method.equals(HttpMethod.POST.getValue())) {
            return HttpMethod.POST;
        }
        return HttpMethod.GET;
    }

    public void setParamAppKey(String paramAppKey) {
        this.values.put("key_param_app_key", paramAppKey);
    }

    public String getPathWhitelist() {
        return this.values.get("key_path_whitelist");
    }

    public String getPathUuid() {
        return this.values.get("key_path_uuid");
    }

    public String getToken() {
        return this.values.get("key_token");
    }

    public String getParamApplication() {
        return this.values.get("key_param_application");
    }

    public String getParamAppKey() {
        return this.values.get("key_param_app_key");
    }

}
