/*
 * Rotation-animation interpolator that passes each input fraction to
 * CheckReportLoading.linearInterpolation.
 */
package com.gs.sdk.check.view;

import android.view.animation.Interpolator;

/**
 * 旋转动画插值器。
 */
public final class RotateInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float v) {
        return CheckReportLoading.linearInterpolation(v);
    }
}
