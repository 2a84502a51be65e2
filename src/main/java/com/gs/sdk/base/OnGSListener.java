package com.gs.sdk.base;

/**
 * Game-facing result listener, registered through FENLETIX.init or addGSListener.
 */
public interface OnGSListener {

    /**
     * @param module module that was called, such as "platform"
     * @param method method that was called, such as "login"
     * @param result result JSON text
     */
    void callback(String module, String method, String result);
}
