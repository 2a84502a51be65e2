package com.fenletix.supremesdk.plugin;

/**
 * Result of an SMS code request: code 0 with the response data JSON, or an error code and text.
 */
public interface GetSMSCodeCallback {
    void onResult(int code, String message, String content);
}
