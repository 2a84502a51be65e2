package com.fenletix.supreme.wrapper;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps results reported under "openMiniProgram" to platform/openMiniProgram: 0 is success; any
 * other code is a failure that keeps the sender's code.
 */
public class MiniProgramProcess implements WrapperMethodProcessor {
    @Override
    public void processCode(int type, int code, Map<String, Object> ext) {
        ext.put("wrapper", "platform");
        ext.put("method", "openMiniProgram");
        ext.put("code", code == 0 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "打开小程序失败"));
    }
}
