package com.fenletix.supremesdk.listener;

import java.util.Map;

/**
 * Result of a custom third-party authorisation: the fields to send to appAuth, or null on failure.
 */
public interface ThirdAuthCallback {
    void onResult(int code, Map<String, String> resultMap);
}
