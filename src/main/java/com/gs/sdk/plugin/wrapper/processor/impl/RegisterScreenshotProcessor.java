package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_registerscreenshot" (the screenshot watcher) to tool/registerScreenShot: 74 is
 * success; any other code is a failure that keeps the sender's code.
 */
public class RegisterScreenshotProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "tool");
        platformData.put("method", "registerScreenShot");
        platformData.put("code", code == 74 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "截屏监听失败"));
    }
}
