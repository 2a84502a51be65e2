package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_push" to push/isNotificationEnabled (the push call whose outcome comes back by
 * callback): 0 is success; any other code is a failure that keeps the sender's code.
 */
public class PushProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "push");
        platformData.put("method", "isNotificationEnabled");
        platformData.put("code", code == 0 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "推送操作失败"));
    }
}
