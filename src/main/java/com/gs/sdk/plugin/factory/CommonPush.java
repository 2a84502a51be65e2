/*
 * Singleton that routes notification commands to inherited push operations. Only
 * sendLocalNotification receives the parameters, and only hasNotification's result goes back to
 * the caller; every other path returns null.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperPush;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonPush extends GSWrapperPush implements WrapperManager {


    private volatile static CommonPush instance = null;

    public static CommonPush getInstance() {
        if (null == instance) {
            synchronized (CommonPush.class) {
                if (null == instance) {
                    instance = new CommonPush();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonPush, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // The literal is compared first, so a null method skips every branch and yields null.
        if ("hasNotification".equals(method)) {
            return hasNotification();
        }


        // Unlike hasNotification, this branch hands nothing back to the caller; invoke yields null
        // after the call.
        if ("isNotificationEnabled".equals(method)) {
            isNotificationEnabled();
        }


        if ("openNotificationSetting".equals(method)) {
            openNotificationSetting();
        }


        if ("registerApns".equals(method)) {
            registerApns();
        }


        if ("cancelLocalNotification".equals(method)) {
            cancelLocalNotification();
        }


        if ("sendLocalNotification".equals(method)) {
            sendLocalNotification(params);
        }


        return null;
    }

}
