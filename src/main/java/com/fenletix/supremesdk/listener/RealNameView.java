/*
 * Loading-state callbacks a real-name presenter calls on its page.
 */
package com.fenletix.supremesdk.listener;

/**
 * The real-name page.
 */
public interface RealNameView {
    void startLoading();

    void startLoadingWitchContent(String content, int code);

    void endLoading();
}
