/*
 * Sends one HTTP request described by a RequestOption through an Apache HttpClient and returns the
 * response body as a UTF-8 Reader. The constructor builds the client once. Each execute call
 * builds a GET or a form-encoded POST, copies the option's headers and runs the request. For
 * status 200 only, it passes the response to getResponseReader, which unwraps gzip bodies detected
 * either from Content-Encoding or from the body's first two bytes. I/O failures reach the caller
 * unchecked through sneakyThrow, and shutdown closes the connection manager that all of this
 * instance's requests use.
 */
package com.common.upgrade.jwt.net.http;

import android.text.TextUtils;

import com.common.upgrade.jwt.JwtLog;
import com.common.upgrade.jwt.net.HttpMethod;
import com.common.upgrade.jwt.net.RequestOption;
import com.common.upgrade.jwt.net.Transport;
import com.common.upgrade.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ApacheHttpTransport implements Transport {
    private RequestOption requestOption;
    private HttpClient httpClient;
    /**
     * Set by each execute call to the request it builds; a later call replaces it.
     */
    private HttpRequestBase request;
    public static final String SERVER_TOKEN = "Apache".toLowerCase();

    public ApacheHttpTransport(RequestOption requestOption) {
        this.requestOption = requestOption;
        httpClient = createHttpClient();
    }

    /**
     * 大端序读入short
     *
     * @param buf 待读入的数据
     * @return 大端序读入后的short值
     */
    private int readBigEndianShort(byte[] buf) {
        // The first byte is sign-extended, so only the second is masked. For example, bytes 0x1f
        // and 0x8b give 31 * 256 + 139 = 8075, while a first byte of 0x80 or more yields a
        // negative number. Callers must pass at least two bytes.
        return buf[0] << 8 | buf[1] & 0xff;
    }

    /**
     * 判断是否是gzip Encode
     *
     * @param entity HttpEntity
     * @return true是GZIP Encode; false不是GZIP Encode
     */
    private boolean isGzipEncoded(HttpEntity entity) {
        // 头信息判断
        if (entity != null && entity.getContentEncoding() != null && !TextUtils.isEmpty(entity.getContentEncoding().getValue())) {
            // Lower-casing makes the match case-insensitive, and contains also accepts values
            // listing several encodings.
            String headerContentEncoding = entity.getContentEncoding().getValue().toLowerCase();
            //如果返回的头里有gzip，认为是gzip压缩，
            return headerContentEncoding.contains("gzip");
        } else {
            //否则没有gzip头，则认为不是压缩的
            return false;
        }
    }

    /**
     * 获取DefaultHttpClient
     *
     * @return a HttpClient
     */
    public static HttpClient createHttpClient() {
        // 使用系统默认的信任管理器，并校验主机名
        HttpClient httpClient = null;
        try {
            // An empty keystore of the platform's default type; load(null, null) initialises it
            // with no entries so it can be handed to the socket factory.
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);

            // TrustAllSocketFactory applies the hostname verifier set below when it layers TLS
            // over an existing socket.
            SSLSocketFactory sf = new TrustAllSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            // Timeouts are in milliseconds: 30 s to connect and 30 s of socket inactivity. They
            // are written into the same params object the client is built with.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure while building the keystore, TLS factory or pool falls back to a default
            // client, without the scheme registry, UTF-8 charset and 30 s timeouts above.
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    @Override
    public Reader execute() {
        // 拼接路径
        StringBuilder path = new StringBuilder();
        List<String> _path = requestOption.getPath();
        if (_path != null && _path.size() > 0) {
            for (String s : _path) {
                path.append(s).append("/");
            }
            path.deleteCharAt(path.length() - 1);
        }

        // 构建请求
        if (requestOption.getMethod() == HttpMethod.POST) {

            // When buildEntity returns null, the POST goes out without a body.
            HttpPost requestPost = new HttpPost(requestOption.getUrl());
            HttpEntity entity = buildEntity();
            if (null != entity) {
                requestPost.setEntity(entity);
            }
            request = requestPost;

        } else {
            request = new HttpGet(requestOption.getUrl());
        }

        // 加入自定义Header
        Map<String, String> header = requestOption.getHeaders();
        // Accept-Encoding is added only when at least one custom header exists. addHeader appends,
        // so a custom Accept-Encoding header would be sent alongside this one.
        if (header != null && header.size() > 0) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                request.addHeader(key, value);
            }
            //gzip压缩
            request.addHeader("Accept-Encoding", "gzip,deflate");
        }

        // 执行请求
        JwtLog.debug(TAG, "<<<execute>>> <HttpClient> Request{method=%s, url=%s}", request.getMethod(), request.getURI().toString());
        HttpResponse response;
        try {
            // sneakyThrow rethrows the original IOException unwrapped, even though execute
            // declares no checked exceptions.
            response = httpClient.execute(request);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        Reader result = null;
        // Only status 200 produces a reader. Any other status, including other 2xx codes, yields
        // null, so callers must null-check the result.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            result = getResponseReader(response);
        }

        return result;
    }

    /**
     * 解析回应数据为Reader
     *
     * @param response response
     * @return Reader
     */
    protected Reader getResponseReader(HttpResponse response) {
        // The returned reader wraps the entity's content stream, so the caller owns it and closing
        // it closes that stream.
        InputStreamReader inputStreamReader;
        InputStream responseIs;
        try {
            responseIs = response.getEntity().getContent();
            if (isGzipEncoded(response.getEntity())) //通过headerContentEncoding头判断gzip
            {
                DebugLog.getInstance().debug(TAG, "ContentEncoding:gzip by headerContentEncoding");
                GZIPInputStream gis = new GZIPInputStream(responseIs);
                inputStreamReader = new InputStreamReader(gis, HTTP.UTF_8);
            } else { // 通过返回头判断gzip
                // 读入头2字节的数据，然后重置流
                BufferedInputStream bis = new BufferedInputStream(responseIs);
                // Marking before the read and resetting after it keeps the two sniffed bytes in
                // the buffer, so the decoder or plain reader still sees the whole body.
                bis.mark(2);
                byte[] header = new byte[2];
                // read may return fewer than two bytes. With a one-byte body header[1] stays 0,
                // and with an empty body result is -1, so the body is read as plain text.
                int result = bis.read(header);
                bis.reset();

                //判断头2字节是否是gzip的类型（0x1f8b）
                int ret = readBigEndianShort(header);
                if (result != -1 && ret == 8075) {
                    DebugLog.getInstance().debug(TAG, "ContentEncoding:gzip by headerData");
                    GZIPInputStream gis = new GZIPInputStream(bis);
                    inputStreamReader = new InputStreamReader(gis, HTTP.UTF_8);
                } else {
                    DebugLog.getInstance().debug(TAG, "ContentEncoding:none");
                    inputStreamReader = new InputStreamReader(bis, HTTP.UTF_8);
                }
            }
        } catch (Throwable e) {
            // Any Throwable is rethrown unchecked, including an IOException from a malformed gzip
            // header or a NullPointerException from a response without an entity.
            throw sneakyThrow(e);
        }
        return inputStreamReader;
    }

    @Override
    public void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * Returns a UTF-8 form-encoded body of all params only for a POST with at least one param,
     * otherwise null. For POST, getParams must not return null, since size() is called on it; for
     * other methods the check short-circuits first.
     */
    public HttpEntity buildEntity() {
        // 加入自定义Param
        Map<String, String> param = requestOption.getParams();
        if (requestOption.getMethod() == HttpMethod.POST && param.size() > 0) {
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            for (String key : param.keySet()) {
                String value = param.get(key);
                nameValuePair.add(new BasicNameValuePair(key, value));
            }
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8);
                return entity;
            } catch (UnsupportedEncodingException e) {
                // The trace is printed and control falls through to return null, so the POST would
                // carry no body.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 不经包装地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased, so nothing is checked at runtime and the
        // original throwable propagates. The RuntimeException return type only lets callers write
        // throw sneakyThrow(e); the method never returns normally.
        throw (T) thrown;
    }
}
