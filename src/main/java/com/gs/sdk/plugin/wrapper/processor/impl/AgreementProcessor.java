package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_agreement" to agreement/openAgreement: 0 and 29 (no agreement needed) are
 * success; any other code is a failure that keeps the sender's code.
 */
public class AgreementProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "agreement");
        platformData.put("method", "openAgreement");
        platformData.put("code", code == 0 || code == 29 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "隐私协议未同意"));
    }
}
