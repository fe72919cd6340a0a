/*
 * Picks and downloads the config that fits this device. The first GET fetches config.json, under a
 * debug or config path, with the device id sent as an encrypted uuid parameter. That file becomes
 * a map from region+brand+model to URL, and the best match is then fetched. processResponse
 * returns the data array as a string and saves a gray flag in SharedPreferences. The response code
 * in the base class records why no data came back.
 */
package com.bravimex.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bravimex.cache.BaseConfigManager;

public class NetworkConfigTask extends NetworkRequestTask {

    private Context mContext;
    private String mAndroidId;
    private String mCountryId;
    private String mBaseUrl;
    private String mBrand;
    private String mModel;

    public NetworkConfigTask(Context context, String baseUrl, String countryId, ResultCallback listener) {
        super(null, listener);
        mContext = context;
        mBaseUrl = baseUrl;
        mCountryId = countryId;
    }

    /**
     * A ratio of 100 always clears the flag; otherwise uuid 1234 with ratio 30 gives 34 <= 30,
     * false, while uuid 1210 gives 10, true. Because of <=, ratio 0 still flags a remainder of 0.
     */
    private void saveGrayFlag(int grayRatio) {
        long uuid = BaseConfigManager.getUuidValue(mContext);
        boolean isGray;
        if (grayRatio == 100) {
            isGray = false;
        } else {
            isGray = (uuid % 100) <= grayRatio;
        }
        SharedPreferences pref = mContext.getSharedPreferences("networkConfigs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_use_gray_value", isGray);
        // commit writes synchronously, which is fine here because the caller runs on the
        // background thread.
        editor.commit();
    }

    /**
     * The loops stop at the first hit with the country outermost and the model innermost, so for
     * country FR, brand B and model M the keys tried are FRBM, FRBdefault, FRdefaultM,
     * FRdefaultdefault, then defaultBM and so on, ending at defaultdefaultdefault.
     */
    private String findMatchingConfig() {
        String url = null;
        HashMap<String, String> urlMap = buildConfigMap();
        String[] countryIds = new String [] {mCountryId, "default"};
        String[] brands = new String [] {mBrand, "default"};
        String[] models = new String [] {mModel, "default"};

        if (urlMap.size() > 0) {
            for (String countryId : countryIds) {
                for (String brand : brands) {
                    for (String model : models) {
                        String lookup = countryId + brand + model;
                        url = urlMap.get(lookup);
                        if (url != null) {
                            break;
                        }
                    }
                    if (url != null) {
                        break;
                    }
                }
                if (url != null) {
                    break;
                }
            }
            // A non-empty map with no match sets 404 so isNotFound reports it; an empty map keeps
            // the code left by the config.json request.
            if (url == null) {
                mResponseCode = HttpURLConnection.HTTP_NOT_FOUND;
            }
        }

        return url;
    }

    /**
     * Trims, upper-cases and replaces spaces with underscores, so " Galaxy Tab " becomes
     * "GALAXY_TAB"; config b and m values must use this form to match, while the country id and
     * the "default" literal are used unchanged.
     */
    private String normalizeKey(String key) {
        return key.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
    }

    /**
     * Builds the lookup map from the "data" array, where each entry gives key r+b+m and value u; a
     * later entry with the same key overwrites an earlier one.
     */
    private HashMap<String, String> buildConfigMap() {
        boolean useUnversioned = false;
        HashMap<String, String> urlMap = new HashMap<String, String>();
        if (BaseConfigManager.useUnversionedConfigs()) {
            useUnversioned = true;
        }

        StringBuilder sb = new StringBuilder(mBaseUrl);
        if (BaseConfigManager.DEBUG) {
            sb.append("/").append("debug");
        } else {
            sb.append("/").append("config");
        }
        sb.append("/").append(mContext.getPackageName());
        sb.append("/").append("config.json");
        String url = sb.toString();
        // The android id goes as the encrypted uuid parameter; when it is empty the URL is used
        // unchanged.
        String retData = doGetRequest(url, getAndroidId());

        if (mResponseCode == HttpURLConnection.HTTP_OK && retData != null) {
            try {
                JSONObject jsonObj = new JSONObject(retData);
                JSONArray jsons = jsonObj.getJSONArray("data");
                for (int i = 0; i < jsons.length(); i++) {
                    JSONObject json = jsons.getJSONObject(i);
                    // A missing r, b, m or u throws JSONException, which ends the loop and keeps
                    // only the entries read so far.
                    String key = json.getString("r") + json.getString("b") + json.getString("m");
                    String value = json.getString("u");
                    boolean noV = !json.has("v");
                    // entries with a "v" field are used only when unversioned ones are not requested
                    if (useUnversioned) {
                        if (noV) {
                            urlMap.put(key, value);
                        }
                    } else {
                        if (!noV) {
                            urlMap.put(key, value);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return urlMap;
    }

    /**
     * Read once and cached, since it is needed for both the config.json request and the config
     * request.
     */
    private String getAndroidId() {
        if (mAndroidId == null) {
            mAndroidId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mAndroidId;
    }

    @Override
    protected String processResponse(String response) {
        JSONArray jsonArray = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            jsonArray = jsonObj.getJSONArray("data");
            String retData = jsonArray.toString();

            // With no gray_ratio field the ratio is 100, which saveGrayFlag turns into false.
            int grayRatio = 100;
            if (jsonObj.has("gray_ratio")) {
                grayRatio = jsonObj.getInt("gray_ratio");
            }
            if (!TextUtils.isEmpty(retData)) {
                saveGrayFlag(grayRatio);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when the body is not JSON or has no data array, and fetchInBackground turns
        // that into 204.
        return jsonArray != null ? jsonArray.toString() : null;
    }

    @Override
    protected String fetchInBackground(Void... params) {
        // The result stays "" when no URL matched or the request did not return 200.
        String retData = "";
        // The brand and model must be set before findMatchingConfig, which reads them to build the
        // lookup keys.
        mBrand = normalizeKey(BaseConfigManager.getBrand());
        mModel = normalizeKey(Build.MODEL);

        mUrl = findMatchingConfig();
        Log.i("NetworkConfigs", "ConfigRequestTask, mUrl:"+mUrl);
        if (mUrl != null) {
            String data = doGetRequest(mUrl, getAndroidId());
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                retData = processResponse(data);
                if (retData == null) {
                    mResponseCode = HttpURLConnection.HTTP_NO_CONTENT;
                }
            }
        }
        Log.i("NetworkConfigs", "ConfigRequestTask, retData:"+retData);
        return retData;
    }
}
