package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_open_server" to the service call it answers, one success/failure pair per call:
 * 80/81 areaIDList, 82/83 serverList, 84/85 recommendServerList, 86/87 defaultServer, 88/89
 * lastServerInfo. Any other code goes to service/serverList, with 0 as success. Failures keep the
 * sender's code.
 */
public class OpenServerProcessor implements WrapperMethodProcessor {
    private static final String[] METHODS = {
            "areaIDList", "serverList", "recommendServerList", "defaultServer", "lastServerInfo"};

    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "service");
        boolean paired = code >= 80 && code <= 89;
        platformData.put("method", paired ? METHODS[(code - 80) / 2] : "serverList");
        boolean success = paired ? code % 2 == 0 : code == 0;
        platformData.put("code", success ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "获取区服信息失败"));
    }
}
