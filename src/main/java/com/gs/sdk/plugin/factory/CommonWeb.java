/*
 * Singleton that routes web-view commands: openWebView receives the parameters unchanged and
 * closeWebView takes none. invoke always returns null.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperWeb;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonWeb extends GSWrapperWeb implements WrapperManager {

    private volatile static CommonWeb instance = null;

    /**
     * Double-checked locking over the volatile field builds at most one instance.
     */
    public static CommonWeb getInstance() {
        if (null == instance) {
            synchronized (CommonWeb.class) {
                if (null == instance) {
                    instance = new CommonWeb();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonWeb, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // method must not be null, since equals is called on it directly.
        if (method.equals("openWebView")) {
            openWebView(params);
        }

        if (method.equals("closeWebView")) {
            closeWebView();
        }


        return null;
    }


}
