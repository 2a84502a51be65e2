package com.gs.sdk.utils.loading;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gs.sdk.utils.GSActivityUtils;

import java.lang.ref.WeakReference;

/**
 * The SDK's default waiting indicator (used while a pay order is created): a spinning progress
 * circle in a borderless, non-cancelable dialog, built in code. One instance; getInstance(activity)
 * names the activity the next show() uses, and dismiss() closes whatever is showing. show() and
 * dismiss() may be called from any thread; the work is posted to the main thread, in call order.
 */
public class GSDefaultLoadingDialog {

    private static GSDefaultLoadingDialog instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private Dialog dialog;

    private GSDefaultLoadingDialog() {
    }

    /**
     * A null activity keeps the one given before.
     */
    public static synchronized GSDefaultLoadingDialog getInstance(Activity activity) {
        if (instance == null) {
            instance = new GSDefaultLoadingDialog();
        }
        if (activity != null) {
            instance.activityRef = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * Shows the dialog over the activity, unless one is already showing or the activity is gone.
     */
    public void show() {
        final Activity activity = activityRef.get();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                if (!GSActivityUtils.isActivityAlive(activity)) {
                    return;
                }
                dialog = createDialog(activity);
                dialog.show();
            }
        });
    }

    /**
     * Closes the dialog if one is showing.
     */
    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Dialog current = dialog;
                dialog = null;
                if (current == null || !current.isShowing()) {
                    return;
                }
                try {
                    current.dismiss();
                } catch (IllegalArgumentException e) {
                    // The owning activity's window is already gone; nothing is left to close.
                }
            }
        });
    }

    private static Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        FrameLayout content = new FrameLayout(activity);
        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(content);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Always posted, even from the main thread, so that a show() posted from another thread can
     * never run after a later dismiss().
     */
    private void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
