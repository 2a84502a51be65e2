/*
 * Callbacks a pay presenter drives on its page: the outcome, the hand-off to a QR page, view
 * visibility and loading state.
 */
package com.fenletix.supremesdk.listener;

import java.util.Map;

/**
 * The cashier and pay result pages.
 */
public interface PayView {
    void success();

    void failed(String errorMsg);

    void cancel();

    void goToQRCodePage(Map<String, String> map);

    void hideViewForPay();

    void showViewForPay();

    void startLoading();

    void startLoadingWitchContent(String content, int code);

    void endLoading();
}
