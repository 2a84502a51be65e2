package com.gs.sdk.net.callback;

import okhttp3.Call;

/**
 * Result of a RequestCall, delivered on the Android main thread: the response body as text, or
 * the exception that ended the request. The id is the request id, always 0 here.
 */
public abstract class StringCallback {

    /**
     * The request failed: no response (for example UnknownHostException or
     * SocketTimeoutException), a status outside 2xx (ResponeseCodeException), or a request that
     * could not be built. call is null when the request never reached OkHttp.
     */
    public abstract void onError(Call call, Exception e, int id);

    /**
     * The request got a 2xx status; response is the body text, or null when there is no body.
     */
    public abstract void onResponse(String response, int id);
}
