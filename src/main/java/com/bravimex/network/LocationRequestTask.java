/*
 * Finds the device's country code in two GET requests: the first response gives the JSON field
 * ip2localUrl, and the second request goes to that URL. processResponse then takes data.country_id
 * from that reply when its code is 0 and upper-cases it. The caller's callback gets the code, or
 * null when parsing fails or the code is not 0.
 */
package com.bravimex.network;

import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequestTask extends NetworkRequestTask {

    public LocationRequestTask(String url, ResultCallback listener) {
        super(url, listener);
    }

    /**
     * Returns null when the body is not JSON or has no ip2localUrl string.
     */
    private String parseIp2LocalUrl(String retData) {
        String url = null;
        try {
            JSONObject jsonObj = new JSONObject(retData);
            url = jsonObj.getString("ip2localUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected String processResponse(String response) {
        String res = null;
        try {
            JSONObject jsonObj = new JSONObject(response);
            int code = jsonObj.getInt("code");
            // Any code other than 0 leaves res null, and so does a missing data object or
            // country_id.
            if (code == 0) {
                JSONObject jsonData = jsonObj.getJSONObject("data");
                res = jsonData.getString("country_id");
                // Locale.ENGLISH keeps the upper-casing the same whatever the device locale is, so
                // "tr" always becomes "TR".
                res = res.toUpperCase(Locale.ENGLISH);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected String fetchInBackground(Void... params) {
        String content = requestUrl(mUrl);
        String url2 = parseIp2LocalUrl(content);
        Log.d("NetworkConfigs","LocationRequestTask, content:"+content);

        String content2 = requestUrl(url2);
        String res = processResponse(content2);
        Log.d("NetworkConfigs","LocationRequestTask, content2:"+content2);
        return res;
    }

}
