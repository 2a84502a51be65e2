package com.gs.sdk.plugin.wrapper.processor.impl;

import com.gs.sdk.plugin.wrapper.processor.WrapperMethodProcessor;
import com.gs.sdk.wrapper.GSWrapperCode;

import java.util.Map;

/**
 * Maps "method_tools" to the tool call it answers: 78 (saved) and 79 (not saved) to
 * tool/savePicToAlbum, 72 (handed to the installer) and 73 (not installed) to tool/installApp,
 * every other code to tool/getClientIPInfo, where 76 is success and 77 (or anything else) a
 * failure that keeps the sender's code.
 */
public class ToolsProcessor implements WrapperMethodProcessor {
    @Override
    public void processCode(int wrapperCode, int code, Map<String, Object> platformData) {
        platformData.put("wrapper", "tool");
        if (code == 78 || code == 79) {
            platformData.put("method", "savePicToAlbum");
            platformData.put("code", code == 78 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "保存图片失败"));
        } else if (code == 72 || code == 73) {
            platformData.put("method", "installApp");
            platformData.put("code", code == 72 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "安装失败"));
        } else {
            platformData.put("method", "getClientIPInfo");
            platformData.put("code", code == 76 ? GSWrapperCode.SUCCESS : GSWrapperCode.create(code, "获取IP信息失败"));
        }
    }
}
