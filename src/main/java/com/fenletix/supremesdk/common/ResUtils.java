package com.fenletix.supremesdk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by bare name in the app's own package (getIdentifier), so the SDK needs no R
 * class. A missing resource gives 0, "" or null instead of throwing.
 */
public class ResUtils {

    private static Context sContext;

    /**
     * Keeps the application context, so later lookups work even when the caller's context is
     * null. Called before the SDK shows anything.
     */
    public static void invokeResource(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static int getIdentifier(Context context, String name, String type) {
        Context ctx = context != null ? context : sContext;
        if (ctx == null || name == null) {
            return 0;
        }
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : (context != null ? context : sContext).getString(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableId(context, name);
        return id == 0 ? null : (context != null ? context : sContext).getDrawable(id);
    }

    /**
     * The colour as an ARGB int; 0 (transparent) when missing.
     */
    public static int getColorValue(Context context, String name) {
        int id = getColorId(context, name);
        return id == 0 ? 0 : (context != null ? context : sContext).getColor(id);
    }

    /**
     * The dimension in pixels; 0 when missing.
     */
    public static int getDimenValue(Context context, String name) {
        int id = getIdentifier(context, name, "dimen");
        return id == 0 ? 0 : (context != null ? context : sContext).getResources().getDimensionPixelSize(id);
    }
}
