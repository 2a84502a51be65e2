package com.gs.sdk.check.utils;

import com.gs.sdk.check.view.CheckReportLoading;

/**
 * hideLoading 中使用的 Runnable。
 */
public final class HideLoadingRunnable implements Runnable {
    public final CheckReportLoading.LoadingDismissCallback cb;

    /**
     * Carries cb until run() hands it to SDKCheckReportUtils.hideLoadingNow.
     */
    public HideLoadingRunnable(CheckReportLoading.LoadingDismissCallback cb) {
        this.cb = cb;
    }

    @Override
    public void run() {
        SDKCheckReportUtils.hideLoadingNow(cb);
    }
}
