package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Serves both "method_peramble_code" and "platform:accountInfo", told apart by code: 41
 * (success), 42 (bad password or no user plugin) and 9999 (unsupported) answer
 * platform/genCitationCode; every other code answers platform/getAccountInfo, where 0 is success
 * and anything else a failure that keeps the sender's code.
 */
public class PlatformAccountProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "platform");
        if (code == 41 || code == 42 || code == 9999) {
            platformData.put("method", "genCitationCode");
            platformData.put("code", code == 41 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "获取引继码失败"));
        } else {
            platformData.put("method", "getAccountInfo");
            platformData.put("code", code == 0 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "获取账号信息失败"));
        }
    }
}
