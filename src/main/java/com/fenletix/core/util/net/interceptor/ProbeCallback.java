package com.fenletix.core.util.net.interceptor;

/**
 * Receives what NetworkInterceptor recorded about one call.
 */
public interface ProbeCallback {
    void onDataCollected(NetworkRequestInfo info);
}
