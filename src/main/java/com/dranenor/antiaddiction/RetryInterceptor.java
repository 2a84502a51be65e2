package com.dranenor.antiaddiction;

/**
 * OkHttp interceptor of the anti-addiction client: when the main domain fails or answers non-2xx,
 * the request is sent once more with the main domain replaced by the parked one.
 */
public class RetryInterceptor extends com.fenletix.statistical.net.RetryInterceptor {

    public RetryInterceptor(String mainUrl, String backUrl) {
        super(mainUrl, backUrl);
    }
}
