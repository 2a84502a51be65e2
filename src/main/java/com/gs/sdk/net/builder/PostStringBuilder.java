package com.gs.sdk.net.builder;

import com.gs.sdk.net.request.PostStringRequest;
import com.gs.sdk.net.request.RequestCall;

import okhttp3.MediaType;

/**
 * Builder of a POST request whose body is the given content string, sent with the given media
 * type (for example MediaTypeConstant.MEDIA_TYPE_JSON).
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(new PostStringRequest(url, headers, content, mediaType));
    }
}
