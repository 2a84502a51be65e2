package com.gs.sdk.impl;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.params.PayParams;
import com.gs.sdk.plugin.api.IPay;

/**
 * Fallback pay component, used when no pay plugin is configured: pay reports failure 3 on
 * method_pay. delayInitSDK does nothing.
 */
public class SimpleDefaultPay implements IPay {

    @Override
    public void pay(PayParams payParams) {
        FENLETIX.getInstance().onFailListenerResult(3, "method_pay", "支付失败，支付功能组件没有被触发");
    }

    @Override
    public void delayInitSDK() {

    }

    /**
     * Returns true for every name, including null, so that calls reach the fallback components
     * and get their failure results.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
