package com.dranenor.antiaddiction;

import android.content.Context;

/**
 * Resource lookup by name for the anti-addiction pages. It delegates to the login SDK's
 * ResUtils, which resolves names in the app's own package and gives 0 or "" when a resource is
 * missing.
 */
public class ResUtils {

    public static int getLayoutId(Context context, String name) {
        return com.fenletix.supremesdk.common.ResUtils.getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return com.fenletix.supremesdk.common.ResUtils.getId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return com.fenletix.supremesdk.common.ResUtils.getStyleId(context, name);
    }

    public static String getString(Context context, String name) {
        return com.fenletix.supremesdk.common.ResUtils.getString(context, name);
    }
}
