/*
 * Sends one request through an ApacheHttpTransport built from the option, reads the whole body,
 * parses it as JSON and returns the code together with the typed data.
 */
package com.common.upgrade.jwt.net;

import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.JwtLog;
import com.common.upgrade.jwt.net.http.ApacheHttpTransport;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Sends a request and reads its JSON answer {"code":..,"data":{..}}; the data becomes the type
 * asked for through its JSONObject constructor. Any failure is code -999.
 */
public class RequestExecutor {
    private final RequestOption option;

    public RequestExecutor(RequestOption option) {
        this.option = option;
    }

    public <T> UFOResult<T> execute(ParameterizedType<T> type) {
        Transport transport = new ApacheHttpTransport(option);
        try {
            Reader reader = transport.execute();
            // A null reader means the answer was not 200, and that gives code -999 with no data.
            if (reader == null) {
                return new UFOResult<T>(-999, null);
            }
            StringBuilder body = new StringBuilder();
            BufferedReader lines = new BufferedReader(reader);
            // readLine drops the line breaks, so the lines are joined straight together, which the
            // JSON parser does not mind.
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                body.append(line);
            }
            JSONObject json = new JSONObject(body.toString());
            JSONObject data = json.optJSONObject("data");
            @SuppressWarnings("unchecked")
            T value = data == null ? null : (T) type.rawType.getConstructor(JSONObject.class).newInstance(data);
            // A missing "code" also gives -999, even when data was read.
            return new UFOResult<T>(json.optInt("code", -999), value);
        } catch (Exception e) {
            JwtLog.error("RequestExecutor", "request failed: " + e);
            return new UFOResult<T>(-999, null);
        } finally {
            // Runs on every path, including the early return and the catch.
            transport.shutdown();
        }
    }
}
