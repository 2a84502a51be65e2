/*
 * Runnable that, when run, calls scheduleDismiss on the CheckReportLoading it was built with.
 */
package com.gs.sdk.check.view;

/**
 * dismiss() 中使用的 Runnable。
 */
public final class DismissRunnable implements Runnable {
    public final CheckReportLoading instance;

    public DismissRunnable(CheckReportLoading instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        instance.scheduleDismiss();
    }
}
