package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_web" (results of the web view opened by web/openWebView) to web/openWebView: 63
 * is success; any other code is a failure that keeps the sender's code.
 */
public class WebProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "web");
        platformData.put("method", "openWebView");
        platformData.put("code", code == 63 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "网页操作失败"));
    }
}
