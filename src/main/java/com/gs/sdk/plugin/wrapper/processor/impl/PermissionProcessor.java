package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_permission" to permission/request: 0 is success; any other code is a failure that
 * keeps the sender's code.
 */
public class PermissionProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "permission");
        platformData.put("method", "request");
        platformData.put("code", code == 0 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "权限申请失败"));
    }
}
