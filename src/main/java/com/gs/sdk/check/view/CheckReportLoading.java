package com.gs.sdk.check.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * Loading overlay of the SDK check report: a dimmed layer over the activity's content that takes
 * every touch, with a white arc spinning in its middle. Built in code. show() and dismiss() run on
 * the main thread. dismiss(callback) lets the overlay stay up at least MIN_SHOW_MS in all, then
 * Handler message 1001 (DismissHandler) removes it and calls the callback.
 */
public class CheckReportLoading {

    static final int MSG_DISMISS = 1001;
    /**
     * Shortest time the overlay stays up, so that a quick job does not just flash it.
     */
    private static final long MIN_SHOW_MS = 500;
    private static final int DIM_COLOR = 0x80000000;
    private static final float ARC_SIZE_DP = 40.0F;
    private static final long ROTATE_DURATION_MS = 1000;

    private final Activity activity;
    private final FrameLayout overlay;
    private final LoadingRotateView rotateView;
    private final Handler handler = new DismissHandler(this, Looper.getMainLooper());
    private long showTime;
    private LoadingDismissCallback dismissCallback;

    public CheckReportLoading(Activity activity) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(DIM_COLOR);
        // Clickable, so that touches stop here instead of reaching the page below.
        overlay.setClickable(true);
        rotateView = new LoadingRotateView(activity);
        int size = Math.round(dp2px(activity, ARC_SIZE_DP));
        overlay.addView(rotateView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Puts the overlay over the activity's content and starts the arc spinning. Does nothing
     * when it is already shown.
     */
    public void show() {
        if (overlay.getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showTime = SystemClock.uptimeMillis();
        startRotateAnimation();
    }

    /**
     * Removes the overlay (see the class comment for when) and then calls callback, which may be
     * null. When called again before that, the last callback given is the one called.
     */
    public void dismiss(LoadingDismissCallback callback) {
        dismissCallback = callback;
        handler.post(new DismissRunnable(this));
    }

    /**
     * The dismiss step posted by dismiss(): schedules message 1001 for when the overlay has been
     * up MIN_SHOW_MS (at once if it was never shown).
     */
    void scheduleDismiss() {
        handler.removeMessages(MSG_DISMISS);
        long shown = SystemClock.uptimeMillis() - showTime;
        handler.sendEmptyMessageDelayed(MSG_DISMISS, Math.max(0, MIN_SHOW_MS - shown));
    }

    /**
     * Message 1001: removes the overlay now.
     */
    static void dismissNow(CheckReportLoading loading) {
        loading.dismissNow();
    }

    /**
     * Linear, so that the arc turns at an even speed through every turn.
     */
    static float linearInterpolation(float input) {
        return input;
    }

    private void startRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ROTATE_DURATION_MS);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new RotateInterpolator());
        rotateView.startAnimation(animation);
    }

    private void dismissNow() {
        handler.removeMessages(MSG_DISMISS);
        rotateView.clearAnimation();
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        LoadingDismissCallback callback = dismissCallback;
        dismissCallback = null;
        if (callback != null) {
            callback.onDismissed();
        }
    }

    private static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public interface LoadingDismissCallback {
        /**
         * Invoked after the CheckReportLoading view has been dismissed.
         */
        void onDismissed();
    }

    /**
     * 旋转加载动画 View。
     */
    static class LoadingRotateView extends View {
        private final Paint paint;
        private final float strokeWidth;
        private final RectF rectF;

        public LoadingRotateView(Context context) {
            super(context);

            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp2px(context, 3.0F));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);

            // Kept apart from the paint so that onSizeChanged can inset the arc by half of it.
            strokeWidth = dp2px(context, 3.0F);
            rectF = new RectF();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // 画一个 3/4 的圆弧，留一个缺口作为"转动感"
            canvas.drawArc(rectF, 0f, 270f, false, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Insetting by half the stroke keeps the round-capped arc from being clipped. For
            // example, a 3px stroke in a 48px view gives a rect from 1.5 to 46.5.
            rectF.left = strokeWidth / 2;
            rectF.top = strokeWidth / 2;
            rectF.right = w - strokeWidth / 2;
            rectF.bottom = h - strokeWidth / 2;
        }
    }
}
