package com.fenletix.network.diagnostics.tools;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * Window helper for the diagnosis screen and its loading dialog: full-screen, no title, transparent
 * system bars, immersive, and drawn into the display cutout.
 */
public class DeviceUtils {

    private static volatile DeviceUtils instance;

    public static DeviceUtils getInstance() {
        if (instance == null) {
            synchronized (DeviceUtils.class) {
                if (instance == null) {
                    instance = new DeviceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Makes the window of the activity, or of the dialog when the activity is null, full-screen.
     * With noTitle the title feature is dropped too, which is only allowed before the content is
     * set, so callers run this first in onCreate.
     */
    public void navigationBarStatusBar(boolean noTitle, Activity activity, Dialog dialog) {
        Window window;
        if (activity != null) {
            if (noTitle) {
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            window = activity.getWindow();
        } else if (dialog != null) {
            if (noTitle) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            window = dialog.getWindow();
        } else {
            return;
        }
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Transparent status and navigation bars, drawn by the window itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hands the activity to the SDK's resource helper, which keeps its application context for
     * name-based resource lookups.
     */
    public void invokeResource(Activity activity) {
        ResUtils.invokeResource(activity);
    }
}
