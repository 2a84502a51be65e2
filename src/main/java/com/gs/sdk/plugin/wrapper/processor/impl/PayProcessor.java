package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_pay" to platform/pay: 2 is success; any other code (3, 311 cancelled, 9999,
 * 10001) is a failure that keeps the sender's code.
 */
public class PayProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "pay");
        platformData.put("code", code == 2 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "支付失败"));
    }
}
