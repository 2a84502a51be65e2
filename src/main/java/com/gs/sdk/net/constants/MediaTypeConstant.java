package com.gs.sdk.net.constants;

import okhttp3.MediaType;

/**
 * Media types used for string bodies.
 */
public final class MediaTypeConstant {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private MediaTypeConstant() {
    }
}
