package com.gs.sdk.check.utils;

import android.content.Context;

import com.gs.sdk.check.view.CheckReportLoading;

import java.io.File;

/**
 * saveReport 中 CheckReportLoading 关闭后的回调。
 */
public final class SaveReportDismissCallback implements CheckReportLoading.LoadingDismissCallback {
    public final Context context;
    public final File file;

    /**
     * Holds context and file until dismissal, when they are passed to
     * SDKCheckReportUtils.showSavedReport.
     */
    public SaveReportDismissCallback(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    @Override
    public void onDismissed() {
        SDKCheckReportUtils.showSavedReport(context, file);
    }
}
