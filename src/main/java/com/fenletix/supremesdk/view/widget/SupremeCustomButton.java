package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Text button of the SDK pages whose background follows the touch: normal, pressed and
 * long-pressed drawables set from code.
 */
public class SupremeCustomButton extends Button {

    private final SupremePressBackground mPressBackground = new SupremePressBackground(this);

    public SupremeCustomButton(Context context) {
        super(context);
    }

    public SupremeCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupremeCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalBackground(Drawable drawable) {
        mPressBackground.setNormal(drawable);
    }

    public void setPressedBackground(Drawable drawable) {
        mPressBackground.setPressed(drawable);
    }

    public void setLongPressBackground(Drawable drawable) {
        mPressBackground.setLongPress(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            mPressBackground.onTouch(event);
        }
        return super.onTouchEvent(event);
    }
}
