/*
 * Mutable description of one request, which TokenRequests fills and RequestExecutor hands to its
 * transport. Params and headers keep the order they were added in, and adding a key again replaces
 * its value but keeps its place. The getters return the live collections, so changes made through
 * them are seen by later readers.
 */
package com.common.upgrade.jwt.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the update service: address, method, headers and form parameters.
 */
public class RequestOption {
    private String url;
    /**
     * POST unless setMethod is called.
     */
    private HttpMethod method = HttpMethod.POST;
    private List<String> paths = new ArrayList<String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public List<String> getPath() {
        return paths;
    }

    /**
     * Stores the given list itself. TokenRequests passes Collections.singletonList, so adding to
     * what getPath returns then throws UnsupportedOperationException.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /** Adds the request's signature headers; a plain request has none. */
    public RequestOption sign() {
        // Returns the same object so the call can be chained.
        return this;
    }
}
