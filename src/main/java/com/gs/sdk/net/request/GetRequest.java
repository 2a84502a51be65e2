package com.gs.sdk.net.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET request: each param is added to the URL as an encoded query parameter, after any query the
 * URL already has.
 */
public class GetRequest extends OkHttpRequest {

    private final Map<String, String> params;

    public GetRequest(String url, Map<String, String> headers, Map<String, String> params) {
        super(url, headers);
        this.params = params;
    }

    @Override
    protected String buildUrl() {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return urlBuilder.build().toString();
    }

    @Override
    protected void applyMethod(Request.Builder builder) {
        builder.get();
    }
}
