/*
 * Singleton crash-reporting dispatcher built on an inherited uncaught-exception handler. For each
 * of six command names it copies the string parameters into a new Map<String, Object>, the type
 * the inherited methods take, and forwards that copy. invoke always returns null, and unknown
 * names do nothing.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSUncaughtExceptionHandler;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonCrash extends GSUncaughtExceptionHandler implements WrapperManager {


    private volatile static CommonCrash instance = null;

    public static CommonCrash getInstance() {
        if (null == instance) {
            synchronized (CommonCrash.class) {
                if (null == instance) {
                    instance = new CommonCrash();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonCrash, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // Every branch in this method needs non-null params, because iterating keySet() on null
        // throws NullPointerException. An empty map yields an empty copy.
        if ("crashLog".equals(method)) {

            // The copy is needed because a Map<String, String> is not a Map<String, Object> under
            // Java generics. For example, {userId=42} becomes a new map with the same entry, its
            // value now typed as Object.
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            crashLog(tmp);
        }


        if ("reportException".equals(method)) {
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            reportException(tmp);
        }


        if ("setUserId".equals(method)) {
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            setUserId(tmp);
        }


        if ("setVersion".equals(method)) {
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            setVersion(tmp);
        }

        if ("setTag".equals(method)) {
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            setTag(tmp);
        }


        if ("setCustomKey".equals(method)) {
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            setCustomKey(tmp);
        }

        return null;
    }

}
