package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_logout" to platform/logout: 4 is success; any other code (5) is a failure that
 * keeps the sender's code.
 */
public class LogoutProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "logout");
        platformData.put("code", code == 4 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "注销失败"));
    }
}
