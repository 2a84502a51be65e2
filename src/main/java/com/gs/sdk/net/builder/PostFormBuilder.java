package com.gs.sdk.net.builder;

import com.gs.sdk.net.request.PostFormRequest;
import com.gs.sdk.net.request.RequestCall;

import java.util.Map;

/**
 * Builder of a POST request whose params are sent as an application/x-www-form-urlencoded body.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private Map<String, String> params;

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(new PostFormRequest(url, headers, params));
    }
}
