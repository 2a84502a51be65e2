package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_exit" to platform/exitApp: 8 is success; any other code (9, 9999) is a failure
 * that keeps the sender's code.
 */
public class ExitProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "exitApp");
        platformData.put("code", code == 8 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "退出游戏失败"));
    }
}
