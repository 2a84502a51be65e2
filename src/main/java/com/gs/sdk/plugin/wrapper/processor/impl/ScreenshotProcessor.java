package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_screenshot" to tool/screenShots: 74 is success; any other code (75) is a failure
 * that keeps the sender's code.
 */
public class ScreenshotProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "tool");
        platformData.put("method", "screenShots");
        platformData.put("code", code == 74 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "截屏失败"));
    }
}
