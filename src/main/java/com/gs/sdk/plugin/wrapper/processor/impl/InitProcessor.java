package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_init" to platform/init: 18 is success; any other code (19) is a failure that
 * keeps the sender's code, which makes the game restart.
 */
public class InitProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "init");
        platformData.put("code", code == 18 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "初始化失败"));
    }
}
