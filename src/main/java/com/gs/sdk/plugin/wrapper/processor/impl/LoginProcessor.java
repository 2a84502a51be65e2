package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_login" to platform/login: 0 is success, and so is 300010040 (the group-account
 * list, passed on as it is); any other code (1, 111, 10001, LOGIN_FAILED, a server code) is a
 * failure that keeps the sender's code.
 */
public class LoginProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        platformData.put("method", "login");
        platformData.put("code", code == 0 || code == 300010040 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "登录失败"));
    }
}
