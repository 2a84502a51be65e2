package com.gs.sdk.net.request;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * What a builder collected, turned into an okhttp3.Request when the call is executed. A bad URL or
 * header makes generateRequest throw a RuntimeException, which RequestCall passes to onError.
 */
public abstract class OkHttpRequest {

    protected final String url;
    protected final Map<String, String> headers;

    protected OkHttpRequest(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public Request generateRequest() {
        Request.Builder builder = new Request.Builder().url(buildUrl());
        if (headers != null && !headers.isEmpty()) {
            Headers.Builder headerBuilder = new Headers.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.headers(headerBuilder.build());
        }
        applyMethod(builder);
        return builder.build();
    }

    /**
     * The URL to request; by default the one given to the builder.
     */
    protected String buildUrl() {
        return url;
    }

    /**
     * Sets the HTTP method, and the body if there is one.
     */
    protected abstract void applyMethod(Request.Builder builder);
}
