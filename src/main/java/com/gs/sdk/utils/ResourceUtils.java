package com.gs.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the app's own package, written as "R.&lt;type&gt;.&lt;name&gt;"
 * (e.g. "R.layout.activity_network_diagnostics"), so that code can use resources without R.
 */
public class ResourceUtils {

    /**
     * The resource ID, or 0 when the context is null, the text does not have the form
     * "R.&lt;type&gt;.&lt;name&gt;" (e.g. "-1") or no such resource exists.
     */
    public static int getResourceID(Context context, String resource) {
        if (context == null || resource == null) {
            return 0;
        }
        String[] parts = resource.trim().split("\\.", 3);
        if (parts.length != 3 || !"R".equals(parts[0]) || parts[1].isEmpty() || parts[2].isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /**
     * The string resource, or "" when it is not found.
     */
    public static String getString(Context context, String resource) {
        int id = getResourceID(context, resource);
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The drawable resource, or null when it is not found.
     */
    public static Drawable getDrawable(Context context, String resource) {
        int id = getResourceID(context, resource);
        return id == 0 ? null : context.getDrawable(id);
    }
}
