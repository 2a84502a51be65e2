package com.gs.sdk.net.builder;

import com.gs.sdk.net.request.RequestCall;

import java.util.Map;

/**
 * Common part of the request builders: the URL and the headers. Each setter returns the concrete
 * builder, so calls can be chained in any order before build().
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Map<String, String> headers;

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Freezes the settings into a call. Nothing is sent until RequestCall.execute.
     */
    public abstract RequestCall build();
}
