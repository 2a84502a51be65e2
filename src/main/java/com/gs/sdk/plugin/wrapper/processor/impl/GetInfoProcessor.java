package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_get_info" to tool/getDeviceInfoAsync (the asynchronous device-info call the game
 * listens for): 0 is success; any other code is a failure that keeps the sender's code.
 */
public class GetInfoProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "tool");
        platformData.put("method", "getDeviceInfoAsync");
        platformData.put("code", code == 0 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "获取信息失败"));
    }
}
