/*
 * A single shared ad handler: the call path reaches invoke, which matches the method name and runs
 * the inherited GSWrapperAds action.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperAds;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

public class CommonAds extends GSWrapperAds implements WrapperManager {


    /**
     * volatile lets getInstance's double-checked locking hand other threads a fully built
     * instance.
     */
    private volatile static CommonAds instance = null;

    public static CommonAds getInstance() {
        if (null == instance) {
            synchronized (CommonAds.class) {
                // Checked again under the lock so that racing threads create only one instance.
                if (null == instance) {
                    instance = new CommonAds();
                }
            }
        }
        return instance;
    }

    /**
     * Only hasAd returns its result; show and preLoad answer later on method_ad.
     */
    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonAds, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // Without a return, show falls through the remaining checks, which cannot match, and ends
        // at null.
        if ("show".equals(method)) {
            show(params);
        }


        // The game retries with the lowercase spelling when "preLoad" throws.
        if ("preLoad".equals(method) || "preload".equals(method)) {
            preLoad(params);
        }


        if ("hasAd".equals(method)) {
            return hasAd(params);
        }


        return null;
    }

}
