package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_query_product_details" to platform/queryProductDetails: 0 is success; any other
 * code is a failure that keeps the sender's code.
 */
public class PayQueryProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "queryProductDetails");
        platformData.put("code", code == 0 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "查询商品失败"));
    }
}
