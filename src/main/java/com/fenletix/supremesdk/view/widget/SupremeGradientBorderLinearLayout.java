package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws a rounded border with a left-to-right colour gradient over its
 * children (the panel of the account login page).
 */
public class SupremeGradientBorderLinearLayout extends LinearLayout {

    private static final int START_COLOR = 0xFF4E8BFF;
    private static final int END_COLOR = 0xFF9B6BFF;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBorderRect = new RectF();
    private float mBorderWidth;
    private float mCornerRadius;

    public SupremeGradientBorderLinearLayout(Context context) {
        this(context, null);
    }

    public SupremeGradientBorderLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupremeGradientBorderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mBorderWidth = density;
        mCornerRadius = 8 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        // A ViewGroup skips onDraw by default; dispatchDraw below always runs.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the rect, so it is inset by half its width to stay inside.
        float half = mBorderWidth / 2f;
        mBorderRect.set(half, half, w - half, h - half);
        mBorderPaint.setShader(new LinearGradient(0, 0, w, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0) {
            canvas.drawRoundRect(mBorderRect, mCornerRadius, mCornerRadius, mBorderPaint);
        }
    }
}
