package com.gs.sdk.net.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST request whose body is a content string. Without a media type the body goes out as
 * "text/plain; charset=utf-8"; a null content is refused.
 */
public class PostStringRequest extends OkHttpRequest {

    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain; charset=utf-8");

    private final String content;
    private final MediaType mediaType;

    public PostStringRequest(String url, Map<String, String> headers, String content, MediaType mediaType) {
        super(url, headers);
        this.content = content;
        this.mediaType = mediaType == null ? MEDIA_TYPE_PLAIN : mediaType;
    }

    @Override
    protected void applyMethod(Request.Builder builder) {
        if (content == null) {
            throw new IllegalArgumentException("content == null");
        }
        builder.post(RequestBody.create(mediaType, content));
    }
}
