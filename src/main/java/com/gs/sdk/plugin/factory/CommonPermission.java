/*
 * Singleton that routes permission commands to inherited operations. checkPermission and request
 * each get a Map<String, Object> copy of the parameters, while openSetting takes none. Only
 * checkPermission's result is returned; everything else yields null.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperPermission;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonPermission extends GSWrapperPermission implements WrapperManager {


    private volatile static CommonPermission instance = null;

    public static CommonPermission getInstance() {
        if (null == instance) {
            synchronized (CommonPermission.class) {
                if (null == instance) {
                    instance = new CommonPermission();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonPermission, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // Needs non-null params, because keySet() on null throws before checkPermission is
        // reached.
        if ("checkPermission".equals(method)) {

            // Entries are copied one by one to widen the value type to Object, which the inherited
            // signature expects.
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            return checkPermission(tmp);
        }


        if ("openSetting".equals(method)) {
            openSetting();
        }


        if ("request".equals(method)) {
            Map<String, Object> tmp = new HashMap<>();
            for (String key : params.keySet()) {
                tmp.put(key, params.get(key));
            }

            request(tmp);
        }

        return null;
    }

}
