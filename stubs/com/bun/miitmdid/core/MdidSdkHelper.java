// Stand-in for com.bun.miitmdid.core.MdidSdkHelper of the MSA OAID SDK 2.x (the "oaid_sdk" aar,
// which is not on Maven Central). It reports every device as unsupported, so the callers' own
// fallback runs.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

public class MdidSdkHelper {

    /** InitSdk result code of the real SDK: the device is not supported. */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * No certificate can be checked here.
     */
    public static boolean InitCert(Context context, String certPem) {
        return false;
    }

    public static void setGlobalTimeout(long timeoutMs) {
    }

    /**
     * Answers "device unsupported" and leaves the listener alone, as the real SDK does for a
     * synchronous error code.
     */
    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    /**
     * Nothing to ask for on an unsupported device.
     */
    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
    }
}
