/*
 * Builds a form-encoded POST body from the param map; OkHttpRequest.generateRequest sets the URL
 * and headers first, then calls applyMethod.
 */
package com.gs.sdk.net.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST request whose params are sent as a form body (application/x-www-form-urlencoded).
 */
public class PostFormRequest extends OkHttpRequest {

    private final Map<String, String> params;

    public PostFormRequest(String url, Map<String, String> headers, Map<String, String> params) {
        super(url, headers);
        this.params = params;
    }

    @Override
    protected void applyMethod(Request.Builder builder) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null map still posts an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Fields are encoded and sent in the map's iteration order.
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        builder.post(formBuilder.build());
    }
}
