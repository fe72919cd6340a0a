/*
 * Base AsyncTask for GET requests: doInBackground calls fetchInBackground, which by default
 * fetches mUrl with requestUrl and passes the body through processResponse. onPostExecute gives
 * the result to the ResultCallback on the main thread. mResponseCode is shared state that
 * doGetRequest and subclasses set during the run and that isNotFound reads afterwards.
 */
package com.bravimex.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetworkRequestTask extends AsyncTask<Void, Void, String> {

    protected String mUrl;
    protected ResultCallback mListener;
    /**
     * 0 until a request runs; then the HTTP status, or 404 or 204 set by this class and subclasses
     * for failures.
     */
    protected int mResponseCode = 0;

    public NetworkRequestTask(String url, ResultCallback listener) {
        mUrl = url;
        mListener = listener;
    }

    /**
     * Runs on the shared thread pool, so several tasks run in parallel rather than queueing on the
     * default serial executor.
     */
    public AsyncTask<Void, Void, String> executeAsync() {
        return executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    protected String processResponse(String response) {
        return response;
    }

    protected String doGetRequest(String url, String param) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        InputStreamReader in = null;
        StringBuilder resultBuffer = new StringBuilder("");

        // A non-empty param is AES-encrypted, Base64-encoded and URL-encoded, so "+", "/", "=" and
        // the inserted spaces get escaped before it goes on as uuid.
        String allParams = param;
        if (!TextUtils.isEmpty(param)) {
            String key = "AES_KEY_16_BYTES";
            allParams = AesCodec.encryptAes(key, param);
            // urlencode
            try {
                allParams = URLEncoder.encode(allParams, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(allParams)) {
                allParams = "uuid=" + allParams;
                // Uses "&" when the URL already has a query string, otherwise starts one with "?".
                if (url.indexOf('?') == -1) {
                    url = url + "?" + allParams;
                } else {
                    url = url + "&" + allParams;
                }
            }
        }

        try {
            URL getUrl = new URL(url);
            Log.d("NetworkConfigs","HttpURLConnection, url:"+url);
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setConnectTimeout(10*1000);
            conn.setReadTimeout(10*1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.connect();
            // getInputStream comes before getResponseCode, and HttpURLConnection throws on 4xx and
            // 5xx statuses, so those usually end up in the catch blocks rather than the else
            // branch.
            inputStream = conn.getInputStream();
            in = new InputStreamReader(inputStream);
            mResponseCode = conn.getResponseCode();
            if (mResponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader buffReader = new BufferedReader(in);
                String line;
                while ((line = buffReader.readLine()) != null) {
                    resultBuffer.append(line);
                    // Each line gets a trailing newline, so a one-line body "x" comes back as
                    // "x\n".
                    resultBuffer.append("\n");
                }
                Log.i("NetworkConfigs", "NetWorkRequestTask success, data:" + resultBuffer);
            } else {
                Log.i("NetworkConfigs", "NetWorkRequestTask doPost, network request error: " + mResponseCode);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mResponseCode = HttpURLConnection.HTTP_NOT_FOUND;
        }catch (Exception ex) {
            ex.printStackTrace();
            mResponseCode = HttpURLConnection.HTTP_NO_CONTENT;
            Log.i("NetworkConfigs", "NetWorkRequestTask, request error, e:" + ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Never null: every failure returns "", and callers tell the outcomes apart by
        // mResponseCode.
        return resultBuffer.toString();
    }

    /**
     * Subclasses override this to chain requests or change the URL; whatever it returns reaches
     * the listener.
     */
    protected String fetchInBackground(Void... params) {
        String content = requestUrl(mUrl);
        String retData = processResponse(content);
        Log.d("NetworkConfigs","NetWorkRequestTask, content:"+content);
        Log.d("NetworkConfigs","NetWorkRequestTask, result:"+retData);
        return retData;
    }

    protected void deliverResult(String retData) {
        if (mListener != null) {
            mListener.onResult(retData);
        }
    }

    /**
     * Meant to be read once the task has finished, because the background run sets mResponseCode.
     */
    public boolean isNotFound() {
        return mResponseCode == HttpURLConnection.HTTP_NOT_FOUND;
    }

    protected String requestUrl(String url) {
        return doGetRequest(url, null);
    }

    /**
     * Runs off the main thread; onPostExecute later gets its return value on the main thread.
     */
    @Override
    protected String doInBackground(Void... params) {
        return fetchInBackground(params);
    }

    @Override
    protected void onPostExecute(String retData) {
        deliverResult(retData);
    }
}
