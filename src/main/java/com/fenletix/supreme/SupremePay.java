package com.fenletix.supreme;

import com.gs.sdk.params.PayParams;
import com.gs.sdk.plugin.api.IPay;

/**
 * Pay plugin (type 2 in sdk_plugins.xml) that drives the Supreme cashier. GSPay calls pay once
 * the order is created; SupremeSDK reports method_pay 2 (paid), 3 (failed) or 311 (cancelled).
 */
public class SupremePay implements IPay {

    public SupremePay() {
    }

    @Override
    public void pay(PayParams payParams) {
        SupremeSDK.getInstance().pay(payParams);
    }

    @Override
    public void delayInitSDK() {
    }

    /**
     * Only pay itself; product-detail queries (querySkuDetails) are not offered.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }
}
