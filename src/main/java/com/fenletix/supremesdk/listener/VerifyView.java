package com.fenletix.supremesdk.listener;

/**
 * The e-mail / phone verification page of risk control.
 */
public interface VerifyView extends BaseLoginView {
    void beginTimer();
}
