/*
 * Singleton that routes achievement and account-binding commands to inherited operations.
 * growAchievement, makeAchievement and completeAchievement receive the parameter map unchanged,
 * while showAchievement, update and bindTapUser take none. invoke returns null in every case.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperTapTap;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonTapTap extends GSWrapperTapTap implements WrapperManager {


    private volatile static CommonTapTap instance = null;

    public static CommonTapTap getInstance() {
        if (null == instance) {
            synchronized (CommonTapTap.class) {
                if (null == instance) {
                    instance = new CommonTapTap();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonTapTap, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));


        if ("showAchievement".equals(method)) {
            showAchievement();
        }


        if ("update".equals(method)) {
            update();
        }


        // params is forwarded as received, so null or empty maps reach the inherited methods
        // without any check here.
        if ("growAchievement".equals(method)) {
            growAchievement(params);
        }


        if ("makeAchievement".equals(method)) {
            makeAchievement(params);
        }


        if ("completeAchievement".equals(method)) {
            completeAchievement(params);
        }


        if ("bindTapUser".equals(method)) {
            bindTapUser();
        }


        return null;
    }

}
