package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;
import com.gs.sdk.params.PayParams;

/**
 * Pay plugin (type 2). GSPay calls pay once the order is created; the plugin reports
 * method_pay (2 success, 3 / 311 failure).
 */
public interface IPay extends IPlugin {

    void pay(PayParams payParams);
}
