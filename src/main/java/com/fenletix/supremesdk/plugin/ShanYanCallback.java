package com.fenletix.supremesdk.plugin;

/**
 * Result of reading the one-click (ShanYan) phone data: code 0 with the data, or 50001-50004.
 */
public interface ShanYanCallback {
    void onResult(int code, String message, String content);
}
