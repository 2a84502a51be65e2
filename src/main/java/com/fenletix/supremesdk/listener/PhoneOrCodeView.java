package com.fenletix.supremesdk.listener;

/**
 * The phone number and SMS code pages.
 */
public interface PhoneOrCodeView extends BaseLoginView {
    void beginTimer();

    void goToSmsCodePage();
}
