/*
 * Singleton that forwards analytics commands by name to inherited operations: getTrackingInfo
 * returns its result, track passes the parameter map through unchanged, and any other name yields
 * null.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperAnalytics;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonAnalytics extends GSWrapperAnalytics implements WrapperManager {


    private volatile static CommonAnalytics instance = null;

    /**
     * Double-checked lazy creation; the volatile field makes the instance built by one thread
     * visible to the unlocked check in the others.
     */
    public static CommonAnalytics getInstance() {
        if (null == instance) {
            synchronized (CommonAnalytics.class) {
                if (null == instance) {
                    instance = new CommonAnalytics();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonAnalytics, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));


        if ("getTrackingInfo".equals(method)) {
            return getTrackingInfo();
        }


        if ("track".equals(method)) {
            track(params);
        }


        return null;
    }

}
