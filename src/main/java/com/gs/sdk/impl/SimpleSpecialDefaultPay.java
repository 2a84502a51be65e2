package com.gs.sdk.impl;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.ISpecialPay;
import com.gs.sdk.utils.LogUtils;

import java.util.List;

/**
 * Fallback pay extension component, used when no pay extension plugin is configured: a product
 * query reports failure 9999 on method_query_product_details; the reserved-purchase and voucher
 * calls are only logged. delayInitSDK does nothing.
 */
public class SimpleSpecialDefaultPay implements ISpecialPay {

    @Override
    public void querySkuDetails(List<String> productIdList) {
        FENLETIX.getInstance().onFailListenerResult(9999, "method_query_product_details", "查询商品失败，支付拓展组件没有被触发");
    }

    @Override
    public void setReserverSkuID(List<String> productIdList) {
        LogUtils.call("setReserverSkuID");
    }

    @Override
    public void OnLoadReservePurchase() {
        LogUtils.call("OnLoadReservePurchase");
    }

    @Override
    public void OnPostReserverPurchase(List<String> skuIdList) {
        LogUtils.call("OnPostReserverPurchase");
    }

    @Override
    public void queryVoucherSkuDetails() {
        LogUtils.call("queryVoucherSkuDetails");
    }

    @Override
    public void delayInitSDK() {

    }

    /**
     * Returns true for every name, including null.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
