/*
 * Turns a network diagnostics result code into wrapper callback fields. The extras are tagged with
 * wrapper "aegis" and method "netDiagnosis". 10072101 stores SUCCESS, while 10072102, 10072103 and
 * every other value store one of three codes that share 10072 but differ in message: invalid
 * parameters, user cancelled, diagnosis failed.
 */
package com.fenletix.network.diagnostics.wrapper;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

public class NetworkDiagnosticsMethodProcess implements WrapperMethodProcessor {
    @Override
    public void processCode(int type, int code, Map<String, Object> ext) {
        GSWrapperCode codeFail = GSWrapperCode.create(10072,"参数格式不合法");
        GSWrapperCode codeFailState = GSWrapperCode.create(10072,"用户取消了网络诊断");
        GSWrapperCode codeFailInfo = GSWrapperCode.create(10072,"网络诊断失败");
        ext.put("wrapper","aegis");
        ext.put("method","netDiagnosis");
        if (code == 10072101) {
            ext.put("code", GSWrapperCode.SUCCESS);
        } else if (code == 10072102) {
            ext.put("code", codeFail);
        } else if (code == 10072103) {
            ext.put("code", codeFailState);
        }else{
            ext.put("code", codeFailInfo);
        }
    }
}
