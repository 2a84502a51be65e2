package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;

import java.util.List;

/**
 * Pay extension plugin (type 15): product queries and reserved purchases.
 */
public interface ISpecialPay extends IPlugin {

    void querySkuDetails(List<String> productIdList);

    void setReserverSkuID(List<String> productIdList);

    void OnLoadReservePurchase();

    void OnPostReserverPurchase(List<String> skuIdList);

    void queryVoucherSkuDetails();
}
