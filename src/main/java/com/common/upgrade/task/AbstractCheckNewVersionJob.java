/*
 * Asks an update server whether a newer app version exists and returns what it found as an
 * UpgradeInfo. run hands off to checkVersion, which needs a non-empty token before calling
 * requestVersionInfo. That method builds the form parameters once for the POST body and once into
 * a SignedRequest whose headers go on the connection, then parses the first entry of the JSON
 * array reply. A null result means the jwt-status header rejected the call, and checkVersion then
 * fetches a second token and tries once more. Subclasses supply only the request URL; a found
 * version is also stored through PreferenceUtil and reported to the StatusCallback.
 */
package com.common.upgrade.task;

import android.content.Context;
import android.os.Build;

import com.common.upgrade.report.status.StatusCallback;
import com.common.upgrade.jwt.net.HttpMethod;
import com.common.upgrade.jwt.token.SignedRequest;
import com.common.upgrade.jwt.token.TokenManager;
import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.parser.json.VersionParser;
import com.common.upgrade.util.DebugLog;
import com.common.upgrade.util.DeviceUtil;
import com.common.upgrade.util.DialogUtil;
import com.common.upgrade.util.EncodeUtil;
import com.common.upgrade.util.PreferenceUtil;
import com.common.upgrade.util.StringUtil;
import com.common.upgrade.util.job.Job;
import com.common.upgrade.util.job.JobContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public abstract class AbstractCheckNewVersionJob implements Job {
    protected Context context;
    protected String searchKey;
    protected String numStr;
    /**
     * May be null; it is checked before onNewVersion is called.
     */
    protected StatusCallback listener;

    public AbstractCheckNewVersionJob(Context context, String searchKey, String numStr, StatusCallback listener) {
        this.context = context;
        this.searchKey = searchKey;
        this.numStr = numStr;
        this.listener = listener;
    }

    /**
     * Closing the stream finishes the request body before getResponseCode reads the reply.
     */
    private void writeBody(HttpURLConnection connection, byte[] body) throws IOException {
        OutputStream o = connection.getOutputStream();
        if (o != null) {
            o.write(body);
            o.close();
        }
    }

    /**
     * 請求更新
     */
    private byte[] buildRequestParams(boolean needDebug, SignedRequest request) {
        // Each parameter goes in twice: as key=value pairs joined by '&' for the body, and into
        // the SignedRequest. The last pair, androidVersion, has no trailing '&'.
        StringBuffer tmpBuffer = new StringBuffer();
        // search key
        if (!StringUtil.isEmpty(this.searchKey)) {
            // A non-empty key is sent in its EncodeUtil form in both places; otherwise the value
            // goes out unchanged.
            String hexKey = EncodeUtil.encode(this.searchKey.getBytes());
            tmpBuffer.append("searchKey").append("=")
                    .append(hexKey).append("&");
            request.addParam("searchKey",hexKey);
        } else {
            tmpBuffer.append("searchKey").append("=")
                    .append(this.searchKey).append("&");
            request.addParam("searchKey",this.searchKey);
        }

        // 沒有numStr則重新取得並保存
        String numStr = this.numStr;
        // Only a blank numStr triggers the DialogUtil lookup, and the result is kept in the field,
        // so a retry from checkVersion sends the same value.
        if (StringUtil.isEmpty(this.numStr)) {
            numStr = String.valueOf(DialogUtil.getNumStr(this.context));
            this.numStr = numStr;
        }
        tmpBuffer.append("numStr").append("=").append(numStr).append("&");
        request.addParam("numStr",numStr);

        // 是否需要Debug模式
        tmpBuffer.append("debug").append("=").append(String.valueOf(needDebug)).append("&");
        request.addParam("debug",String.valueOf(needDebug));

        tmpBuffer.append("vendor").append("=").append(DeviceUtil.getVendor()).append("&");
        request.addParam("vendor",DeviceUtil.getVendor());

        tmpBuffer.append("model").append("=").append(android.os.Build.MODEL).append("&");
        request.addParam("model",android.os.Build.MODEL);

        tmpBuffer.append("clientVersion").append("=").append("1000").append("&");
        request.addParam("clientVersion","1000");

        tmpBuffer.append("androidVersion").append("=").append(android.os.Build.VERSION.RELEASE);
        request.addParam("androidVersion",android.os.Build.VERSION.RELEASE);
        DebugLog.getInstance().debug("AbstractVersionJob", "AbstractCheckNewVersionJob request params : " + tmpBuffer.toString());
        // getBytes uses the platform default charset, which on Android is UTF-8 and so matches the
        // charset named in the Content-type header.
        return tmpBuffer.toString().getBytes();
    }


    private UpgradeInfo requestVersionInfo() {
        // needDebug is fixed at false here, so the debug parameter is sent as false and DebugLog
        // debugging is switched off on every check.
        boolean needDebug = false;
        InputStream in = null;
        DebugLog.getInstance().debug("AbstractVersionJob","[Debug mode] : " +needDebug);
        DebugLog.getInstance().setDebug(needDebug);

        // Starts as an empty UpgradeInfo so error paths can return it with a message; null is
        // returned only in the token-rejected case.
        UpgradeInfo version = new UpgradeInfo();


        try {
            URL url = new URL(getRequestUrl());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 15 seconds; a timeout is an IOException and
            // ends up as the message on the returned object.
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept-Encoding", "identity"); // 避免使用GZIP
            SignedRequest request = new SignedRequest();
            request.setMethod(HttpMethod.POST);


            // buildRequestParams fills the SignedRequest's parameters, and the URL path is set,
            // before sign() is called and its headers are copied onto the connection.
            byte[] content = buildRequestParams(needDebug,request);

            List<String> paths = new ArrayList<>();
            paths.add(url.getPath());
            request.setPaths(paths);
            request.sign();
            Map<String,String> headers = request.getHeaders();
            // Headers must be set before writeBody, because HttpURLConnection rejects request
            // properties once getOutputStream has opened the connection.
            for (Map.Entry<String,String> header : headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }

            writeBody(con, content);

            int responseCode = 0;
            responseCode = con.getResponseCode();

            if (responseCode == 200) {

                // A missing jwt-status header reads as -1. Integer division makes jwtStatus / 1000
                // equal -1 for any value from -1000 to -1999, so -1500 returns null while -1 and 0
                // continue; -999 is the one other value that returns null.
                int jwtStatus = con.getHeaderFieldInt("jwt-status", -1);
                String jwtMessage = con.getHeaderField("jwt-message");

                DebugLog.getInstance().debug("AbstractVersionJob", "jwtStatus == " + jwtStatus);
                DebugLog.getInstance().debug("AbstractVersionJob", "jwtMessage == " + jwtMessage);

                if(jwtStatus == -999 || jwtStatus / 1000 == -1 ){
                    // Returning null rather than an UpgradeInfo is what makes checkVersion fetch a
                    // new token and retry.
                    return null;
                } else {

                    in = con.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int ch;
                    // Reads the body one byte at a time into memory; toString then decodes it with
                    // the default charset.
                    while ((ch = in.read()) != -1) {
                        baos.write(ch);
                    }
                    String strOutput = baos.toString();

                    DebugLog.getInstance().debug("AbstractVersionJob", "[response str] : " + strOutput);

                    JSONArray jArray = new JSONArray(strOutput);
                    // Only the first entry VersionParser returns is used; an empty array or empty
                    // result leaves the blank UpgradeInfo created above.
                    if (jArray != null && jArray.length() > 0) {
                        ArrayList<UpgradeInfo> versions = new VersionParser().parse(jArray);
                        if (versions != null && versions.size() > 0) {
                            version = versions.get(0);

                            // needUpdate is a string: blank changes nothing stored, "true" in any
                            // case stores a version and notifies the listener, and anything else
                            // clears the stored version.
                            if (version != null && !StringUtil.isEmpty(version.getNeedUpdate())) {
                                if (Boolean.parseBoolean(version.getNeedUpdate())) {
                                    // 是否不在提醒更新
                                    if (!StringUtil.isEmpty(version.getNotAsk()) && 1 == Integer.valueOf(version.getNotAsk())) {
                                        PreferenceUtil.saveUpdateVersion(context, version.getVersion());
                                    } else {
                                        PreferenceUtil.saveUpdateVersion(context, "");
                                    }
                                    // The numStr sent in the request is copied onto the result and
                                    // passed to the listener.
                                    version.setNumStr(numStr);
                                    if (listener != null) {
                                        listener.onNewVersion(version.getAppName(), numStr, version.getVersion());
                                    }
                                } else {
                                    // 清除存貯的更新版本號
                                    PreferenceUtil.saveUpdateVersion(context, "");
                                }
                            }
                        }
                    }
                }

            } else {
                // Any status other than 200 is reported only through the message, e.g.
                // "responseCode == 500".
                version.setMessage("responseCode == " + responseCode);
            }


        } catch (MalformedURLException e) {
            DebugLog.getInstance().error("AbstractVersionJob", "[response error] : " + e.getMessage());
            version.setMessage(e.getMessage());
            e.printStackTrace();

        } catch (IOException e) {
            DebugLog.getInstance().error("AbstractVersionJob", "[response error] : " + e.getMessage());
            version.setMessage(e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            DebugLog.getInstance().error("AbstractVersionJob", "[response error] : " + e.getMessage());
            version.setMessage(e.getMessage());
            e.printStackTrace();

        } finally {
            // The input stream is closed whether or not reading and parsing succeeded.
            try {
                if (in != null) {
                    in.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return version;
    }



    /**
     * Full endpoint the POST goes to; its path is also handed to the SignedRequest.
     */
    public abstract String getRequestUrl();


    /**
     * 獲取新更新資料
     */
    public UpgradeInfo checkVersion(JobContext jobContext) {

        DebugLog.getInstance().debug("AbstractVersionJob", "AbstractCheckNewVersionJob : run");

        UpgradeInfo version;
        // 獲取token
        TokenManager tokenManager = TokenManager.getInstance();
        // A blank token skips the network call and returns null. The log shows the token only when
        // it is blank and masks it otherwise.
        String token = tokenManager.getToken(1);
        DebugLog.getInstance().debug("AbstractVersionJob", "token == " + (StringUtil.isEmpty(token) ? token : "***"));
        if (StringUtil.isEmpty(token)) {
            version = null;
            DebugLog.getInstance().debug("AbstractVersionJob", "get token is null");

        } else {
            // At most two requests are made: a null result gets one retry after getToken(2)
            // returns a non-empty token, and a null from that retry is returned as is.
            version = requestVersionInfo();
            if (version == null) {
                String retoken = tokenManager.getToken(2);
                if (!StringUtil.isEmpty(retoken)) {
                    DebugLog.getInstance().debug("AbstractVersionJob", "retry token == ***");
                    version = requestVersionInfo(); //重新取token後再取版本
                } else {
                    DebugLog.getInstance().debug("AbstractVersionJob", "retry token is null");
                }
            }
        }


        return version;
    }

    /**
     * Entry point for the job runner; the returned Object is the UpgradeInfo or null from
     * checkVersion.
     */
    @Override
    public Object run(JobContext jobContext) {
        return this.checkVersion(jobContext);
    }
}
