/*
 * Adds next-page navigation and phone-number display to the base login callbacks.
 */
package com.fenletix.supremesdk.listener;

/**
 * The one-click login page.
 */
public interface ShanYanView extends BaseLoginView {
    void goToNextPage();

    void getPhoneNumber(String firstPhone, String number, String errorStr);
}
