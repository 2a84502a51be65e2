package com.fenletix.core.oaid.common;

import android.util.Log;

import com.fenletix.core.util.log.GSLogger;

/**
 * Debug log of the OAID sources, forwarded to GSLogger. Ids are logged only through maskId.
 */
public final class OAIDLog {

    private static final String TAG = "OAID";

    private OAIDLog() {
    }

    public static void print(String msg) {
        GSLogger.d(TAG, msg);
    }

    public static void print(Throwable throwable) {
        GSLogger.d(TAG, Log.getStackTraceString(throwable));
    }

    /**
     * Keeps the first and last 4 characters: "1234abcd5678" becomes "1234****5678". Ids of 8
     * characters or fewer are fully hidden; null and "" are returned as they are.
     */
    public static String maskId(String id) {
        if (id == null || id.isEmpty()) {
            return id;
        }
        if (id.length() <= 8) {
            return "****";
        }
        return id.substring(0, 4) + "****" + id.substring(id.length() - 4);
    }
}
