/*
 * Adds to the pay page callbacks a QR image, a repeat-pay prompt and countdown text.
 */
package com.fenletix.supremesdk.listener;

import android.graphics.drawable.Drawable;

/**
 * The QR-code pay pages.
 */
public interface PayCodeView extends PayView {
    void showQrcode(Drawable drawable);

    void showRepeatPay();

    void changeShowTime(String time);
}
