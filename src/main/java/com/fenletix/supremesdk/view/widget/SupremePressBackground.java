package com.fenletix.supremesdk.view.widget;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Background switching shared by SupremeCustomButton and SupremeDrawableButton: the normal
 * background at rest, the pressed one while touched, and the long-press one once the touch has
 * lasted the system long-press time. A state without its own drawable keeps the view's current
 * background.
 */
final class SupremePressBackground {

    private final View mView;
    private Drawable mNormal;
    private Drawable mPressed;
    private Drawable mLongPress;

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mView.isPressed() && mLongPress != null) {
                mView.setBackground(mLongPress);
            }
        }
    };

    SupremePressBackground(View view) {
        mView = view;
    }

    void setNormal(Drawable normal) {
        mNormal = normal;
        if (!mView.isPressed() && normal != null) {
            mView.setBackground(normal);
        }
    }

    void setPressed(Drawable pressed) {
        mPressed = pressed;
    }

    void setLongPress(Drawable longPress) {
        mLongPress = longPress;
    }

    /**
     * Called from the view's onTouchEvent before the view's own handling.
     */
    void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPressed != null) {
                    mView.setBackground(mPressed);
                }
                mView.removeCallbacks(mLongPressRunnable);
                mView.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mView.removeCallbacks(mLongPressRunnable);
                if (mNormal != null) {
                    mView.setBackground(mNormal);
                }
                break;
            default:
                break;
        }
    }
}
