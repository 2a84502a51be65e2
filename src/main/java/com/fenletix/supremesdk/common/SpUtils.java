package com.fenletix.supremesdk.common;

import android.content.Context;

/**
 * Static SharedPreferences access for the UI SDK, all in one file ("supreme_sdk"), on top of the
 * core SpUtils. A null context writes nothing and reads the default.
 */
public class SpUtils {

    private static final String SP_NAME = "supreme_sdk";

    public static void setSpString(Context context, String key, String value) {
        if (context != null) {
            com.fenletix.core.util.sp.SpUtils.getInstance().saveStringWithApply(context, SP_NAME, key, value);
        }
    }

    public static void setSpBoolean(Context context, String key, boolean value) {
        if (context != null) {
            com.fenletix.core.util.sp.SpUtils.getInstance().saveBoolWithApply(context, SP_NAME, key, value);
        }
    }

    public static String getSpString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return com.fenletix.core.util.sp.SpUtils.getInstance().getString(context, SP_NAME, key, defValue);
    }

    public static boolean getSpBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        return com.fenletix.core.util.sp.SpUtils.getInstance().getBoolean(context, SP_NAME, key, defValue);
    }
}
