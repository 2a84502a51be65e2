package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_bind" (and "method_unbind", which has no sender and no codes of its own) to
 * platform/bindAccount: 25 is success; any other code (26, 2611 cancelled, 9999 unsupported) is
 * a failure that keeps the sender's code.
 */
public class BindProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "bindAccount");
        platformData.put("code", code == 25 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "绑定账号失败"));
    }
}
