package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_push" to the push call it answers, one success/failure pair per plugin call:
 * 110/111 registerApns, 112/113 sendLocalNotification, 114/115 cancelLocalNotification. Any other
 * code answers push/isNotificationEnabled, with 0 as success. Failures keep the sender's code.
 */
public class PushProcessor implements WrapperMethodProcessor {
    private static final String[] METHODS = {
            "registerApns", "sendLocalNotification", "cancelLocalNotification"};

    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "push");
        boolean paired = code >= 110 && code <= 115;
        platformData.put("method", paired ? METHODS[(code - 110) / 2] : "isNotificationEnabled");
        boolean success = paired ? code % 2 == 0 : code == 0;
        platformData.put("code", success ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "推送操作失败"));
    }
}
