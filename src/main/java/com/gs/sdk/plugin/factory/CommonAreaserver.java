/*
 * Singleton that maps area and server command names onto inherited lookups. Only serverList
 * receives the parameters, and no call's result is handed back, so invoke returns null on every
 * path.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperAreaserver;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonAreaserver extends GSWrapperAreaserver implements WrapperManager {


    private volatile static CommonAreaserver instance = null;

    public static CommonAreaserver getInstance() {
        if (null == instance) {
            synchronized (CommonAreaserver.class) {
                if (null == instance) {
                    instance = new CommonAreaserver();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonAreaserver, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // The literal is on the left of equals, so a null method matches nothing instead of
        // throwing.
        if ("areaIDList".equals(method)) {
            areaIDList();
        }


        if ("serverList".equals(method)) {
            serverList(params);
        }

        if ("recommendServerList".equals(method)) {
            recommendServerList();
        }


        if ("defaultServer".equals(method)) {
            defaultServer();
        }

        if ("lastServerInfo".equals(method)) {
            lastServerInfo();
        }

        return null;
    }

}
