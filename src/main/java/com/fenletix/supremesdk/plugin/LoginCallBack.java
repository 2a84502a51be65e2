package com.fenletix.supremesdk.plugin;

/**
 * Result of a login plugin: code 0 with the login data JSON as content, or an error code and text.
 */
public interface LoginCallBack {
    void onResult(int code, String message, String content);
}
