package com.fenletix.supremesdk.listener;

/**
 * What a login presenter asks of its page.
 */
public interface BaseLoginView {
    void startLoading();

    void startLoadingWitchContent(String content, int code);

    void endLoading();

    void showRealNamePage();

    void showDialogPrivacyContent(String content, String url);
}
