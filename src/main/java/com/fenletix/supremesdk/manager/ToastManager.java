package com.fenletix.supremesdk.manager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message drawn inside the SDK's own window (a dialog's page frame, or the activity
 * content when no SDK dialog is open), since a system toast may hide behind full-screen dialogs.
 * One message at a time; it goes away after two seconds.
 */
public class ToastManager {

    private static final long SHOW_MILLIS = 2000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mRootView;
    private TextView mToastView;
    private String mContent = "";
    private boolean mShowing = false;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private static class Holder {
        private static final ToastManager INSTANCE = new ToastManager();
    }

    public static ToastManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isToastShowing() {
        return mShowing;
    }

    /**
     * The frame the message is shown in, or was last shown in.
     */
    public View getCurrentRootView() {
        return mRootView;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * Shows the text centred in the given frame, replacing a message shown anywhere before.
     * A message moved to another frame keeps its remaining time.
     */
    public void showToast(FrameLayout root, String content) {
        if (root == null || content == null || content.isEmpty()) {
            return;
        }
        boolean moved = mShowing && content.equals(mContent);
        removeToastView();
        mRootView = root;
        mContent = content;
        mToastView = createToastView(root, content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(mToastView, params);
        mShowing = true;
        if (!moved) {
            mHandler.removeCallbacks(mHideRunnable);
            mHandler.postDelayed(mHideRunnable, SHOW_MILLIS);
        }
    }

    private void hide() {
        removeToastView();
        mShowing = false;
    }

    private void removeToastView() {
        if (mToastView != null && mToastView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mToastView.getParent()).removeView(mToastView);
        }
        mToastView = null;
    }

    private TextView createToastView(View root, String content) {
        TextView textView = new TextView(root.getContext());
        textView.setText(content);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        int padding = dp(root, 12);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(root, 8));
        textView.setBackground(background);
        return textView;
    }

    private int dp(View view, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }
}
