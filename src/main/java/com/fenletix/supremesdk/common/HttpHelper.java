package com.fenletix.supremesdk.common;

/**
 * The older name of the SDK's HTTP helper, kept for the callers that still use it: the one
 * instance of HttpHelperV2, with its domains, headers and signing.
 */
public class HttpHelper {

    public static HttpHelperV2 getInstance() {
        return HttpHelperV2.getInstance();
    }
}
