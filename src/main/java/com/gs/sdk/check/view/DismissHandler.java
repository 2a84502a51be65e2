/*
 * Handler on a given Looper that closes its CheckReportLoading through dismissNow when it gets
 * MSG_DISMISS; it ignores every other message code.
 */
package com.gs.sdk.check.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * CheckReportLoading 的关闭控制 Handler，收到 1001 消息时关闭加载视图。
 */
class DismissHandler extends Handler {
    final CheckReportLoading loading;

    DismissHandler(CheckReportLoading loading, Looper looper) {
        super(looper);
        this.loading = loading;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CheckReportLoading.MSG_DISMISS) {
            CheckReportLoading.dismissNow(loading);
        }
    }
}
