package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_ad" to the ad call it answers: 92 (loaded) and 93 (not loaded) to ad/preLoad, every
 * other code to ad/show, where 90 (reward granted) is success and 91 (or anything else) a failure
 * that keeps the sender's code.
 */
public class AdProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "ad");
        if (code == 92 || code == 93) {
            platformData.put("method", "preLoad");
            platformData.put("code", code == 92 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "广告加载失败"));
        } else {
            platformData.put("method", "show");
            platformData.put("code", code == 90 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "广告展示失败"));
        }
    }
}
