package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_switch" to platform/switchAccount: 6 is success; any other code (7, 511 and 911
 * for a cancelled dialog) is a failure that keeps the sender's code.
 */
public class SwitchProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "switchAccount");
        platformData.put("code", code == 6 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "切换账号失败"));
    }
}
