/*
 * Sends debug messages under one fixed tag, prefixing each with the caller's tag.
 */
package com.fenletix.network.diagnostics;

import com.fenletix.core.util.log.GSLogger;

public class DiagnosisLog {
    private static final String TAG = "NetworkDiagnosisSDK";
    public static void d(String tag, String msg) {
        GSLogger.d(TAG, tag + "-" + msg);
    }
}
