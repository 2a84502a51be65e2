package com.gs.sdk.check.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 旋转加载动画 View。
 */
class LoadingRotateView extends View {
    private final Paint paint;
    private final float strokeWidth;
    private final RectF rectF;

    public LoadingRotateView(Context context) {
        super(context);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(CheckReportLoading._access$100(context, 3.0F));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        // Kept apart from the paint so that onSizeChanged can inset the arc by half of it.
        strokeWidth = CheckReportLoading._access$100(context, 3.0F);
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
        // Insetting by half the stroke keeps the round-capped arc from being clipped. For example,
        // a 3px stroke in a 48px view gives a rect from 1.5 to 46.5.
        rectF.left = strokeWidth / 2;
        rectF.top = strokeWidth / 2;
        rectF.right = w - strokeWidth / 2;
        rectF.bottom = h - strokeWidth / 2;
    }
}
