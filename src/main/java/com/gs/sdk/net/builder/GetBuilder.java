package com.gs.sdk.net.builder;

import com.gs.sdk.net.request.GetRequest;
import com.gs.sdk.net.request.RequestCall;

import java.util.Map;

/**
 * Builder of a GET request; the params are appended to the URL as query parameters.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    private Map<String, String> params;

    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(new GetRequest(url, headers, params));
    }
}
