package com.gs.sdk.check.view;

interface LoadingDismissCallback {
    /**
     * Invoked after the CheckReportLoading view has been dismissed.
     */
    void onDismissed();
}
