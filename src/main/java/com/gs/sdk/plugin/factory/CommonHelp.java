/*
 * Singleton that routes help-center commands to inherited operations. It picks the no-argument or
 * the map overload depending on whether any parameters were supplied. hasHelpCenter returns its
 * result; openHelpCenter and unknown names yield null.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperHelper;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonHelp extends GSWrapperHelper implements WrapperManager {


    private volatile static CommonHelp instance = null;

    public static CommonHelp getInstance() {
        if (null == instance) {
            synchronized (CommonHelp.class) {
                if (null == instance) {
                    instance = new CommonHelp();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonHelp, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // Null and empty params are treated alike: both choose the no-argument overload, so an
        // empty map is never forwarded.
        if ("hasHelpCenter".equals(method)) {
            if (params == null || params.isEmpty()) {
                return hasHelpCenter();
            } else {
                return hasHelpCenter(params);
            }
        }


        if ("openHelpCenter".equals(method)) {

            if (params == null || params.isEmpty()) {
                openHelpCenter();
            }

            // This test is the exact complement of the one above, so exactly one overload runs.
            if (params != null && !params.isEmpty()) {
                openHelpCenter(params);
            }
        }

        return null;
    }

}
