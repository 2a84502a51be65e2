package com.fenletix.core.util.net;

/**
 * Answer of an asynchronous request, on the HTTP client's thread. The first argument is the
 * request URL.
 */
public interface OKCallBack {
    void onResponse(String url, String body);

    void onFailure(String url, String msg);
}
