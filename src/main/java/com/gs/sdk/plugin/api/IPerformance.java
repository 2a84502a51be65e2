/*
 * Plugin contract with a type constant and two hooks, one taking a call's parameter map, the other
 * its callback JSON text.
 */
package com.gs.sdk.plugin.api;

import com.gs.sdk.IPlugin;

import java.util.Map;

/**
 * 性能监测接口
 */
public interface IPerformance extends IPlugin {

    int PLUGIN_TYPE = 21;

    /**
     * 调用
     */
    void onCall(String type, String module, Map<String, Object> json);

    /**
     * 回调
     */
    void onCallBack(String type, String module, String json);

}
