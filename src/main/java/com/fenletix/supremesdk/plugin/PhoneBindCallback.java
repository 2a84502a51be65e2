package com.fenletix.supremesdk.plugin;

/**
 * Result of binding a phone number to an account: code 0 with the data JSON, or an error.
 */
public interface PhoneBindCallback {
    void onResult(int code, String message, String content);
}
