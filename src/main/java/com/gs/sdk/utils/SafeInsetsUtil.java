package com.gs.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * The safe area of an activity's window: how far content must keep from each edge to avoid the
 * display cutout (notch).
 */
public class SafeInsetsUtil {

    /**
     * The cutout's safe insets in pixels (left, top, right, bottom) on API 28 and above. All zero
     * below API 28, for a null activity, before the window is attached, or without a cutout.
     */
    public static Rect getSafeInsets(Activity activity) {
        Rect rect = new Rect();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return rect;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return rect;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            rect.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
        return rect;
    }
}
