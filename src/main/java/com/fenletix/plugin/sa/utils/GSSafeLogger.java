/*
 * Writes each given string as its own debug line under the network tag; passing no strings logs
 * nothing.
 */
package com.fenletix.plugin.sa.utils;

import com.fenletix.core.util.log.GSLogger;

public class GSSafeLogger {
    private static final String TAG = "FENLETIX-Tools-Network";


    public static void logCore(String... s) {
        for(String info : s) {
            GSLogger.d(TAG, info);
        }

    }




}
