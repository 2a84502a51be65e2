package com.fenletix.supremesdk.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * Drawables of the login skin ("supreme_skin_*"), looked up in the app's resources. A skin image
 * the build does not carry gives null, and the pages then keep their default look.
 */
public class SkinResUtils {

    public static Drawable getSkinDrawable(Context context, String name) {
        return ResUtils.getDrawable(context, name);
    }

    /**
     * By resource id; a null or 0 id, or an id that does not resolve, gives null.
     */
    public static Drawable getSkinDrawable(Context context, Integer resId) {
        if (context == null || resId == null || resId == 0) {
            return null;
        }
        try {
            return context.getDrawable(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The drawable drawn at its own size, centred at the top of the view it fills (the big logo).
     */
    public static Drawable createTopCenterBackground(Drawable drawable) {
        if (drawable == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return drawable;
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable});
        layerDrawable.setLayerGravity(0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        return layerDrawable;
    }
}
