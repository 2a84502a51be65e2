/*
 * Singleton that exposes inherited share operations through the common name-plus-parameters invoke
 * entry point.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperShare;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonShare extends GSWrapperShare implements WrapperManager {


    private volatile static CommonShare instance = null;

    /**
     * Lazy, thread-safe creation: the volatile field and the second check under the class lock
     * ensure that one instance is built and that every thread sees it fully constructed.
     */
    public static CommonShare getInstance() {
        if (null == instance) {
            synchronized (CommonShare.class) {
                if (null == instance) {
                    instance = new CommonShare();
                }
            }
        }
        return instance;
    }

    /**
     * "share" receives params unchanged and yields null; "getShareTypeList" returns the list. Any
     * other method name is ignored and yields null.
     */
    @Override
    public Object invoke(String method, Map<String, String> params) {
        // String.valueOf turns null params into the text "null", so logging cannot throw even when
        // no parameters are sent.
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonShare, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));


        if ("share".equals(method)) {
            share(params);
        }


        if ("getShareTypeList".equals(method)) {
            return getShareTypeList();
        }


        return null;
    }

}
