package com.gs.sdk;

import com.gs.sdk.plugin.api.IPerformance;

import java.util.Map;

/**
 * Performance plugin with empty bodies, so a subclass overrides only what it tracks. Like
 * GSHostNetWorkAdapter, it reports every feature as supported.
 */
public abstract class GSPerformanceAdapter implements IPerformance {

    @Override
    public void onCall(String type, String module, Map<String, Object> json) {

    }

    @Override
    public void onCallBack(String type, String module, String json) {

    }

    @Override
    public void delayInitSDK() {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
