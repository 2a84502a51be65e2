/*
 * Singleton that routes device, channel, clipboard, screen and app commands to inherited tool
 * operations. Query-style names such as getDeviceInfo, isJailBreak, getChannelInfo, getSafeInset,
 * getSystemLang, isDeviceEmulate and getChannelIdType return their results. The rest act and yield
 * null, as do unknown names.
 */
package com.gs.sdk.plugin.factory;

import com.gs.sdk.plugin.manager.WrapperManager;
import com.gs.sdk.plugin.wrapper.GSWrapperTools;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonTools extends GSWrapperTools implements WrapperManager {


    private volatile static CommonTools instance = null;

    public static CommonTools getInstance() {
        if (null == instance) {
            synchronized (CommonTools.class) {
                if (null == instance) {
                    instance = new CommonTools();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(String method, Map<String, String> params) {
        LogUtils.dF("[wrapper] common wrapper invoke, wrapper=CommonTools, method=%s, params=%s", method, LogUtils.encryptSensitive(String.valueOf(params)));

        // getDeviceInfo returns synchronously. getDeviceInfoAsync below gets the same params, but
        // invoke returns null there, so its outcome cannot come back through this return value.
        if ("getDeviceInfo".equals(method)) {
            return getDeviceInfo(params);
        }


        if ("getDeviceInfoAsync".equals(method)) {
            getDeviceInfoAsync(params);
        }


        if ("installApp".equals(method)) {
            installApp(params);
        }


        if ("isJailBreak".equals(method)) {
            return isJailBreak();
        }


        if ("getChannelInfo".equals(method)) {
            return getChannelInfo();
        }


        if ("getSafeInset".equals(method)) {
            return getSafeInset();
        }


        if ("getSystemLang".equals(method)) {
            return getSystemLang();
        }


        // Called only for its effect; nothing it yields is returned.
        if ("getClientIPInfo".equals(method)) {
            getClientIPInfo();
        }


        if ("copyToClipboard".equals(method)) {
            // copyToClipboard, setScreenLight and savePicToAlbum require a HashMap at runtime, and
            // any other Map implementation throws ClassCastException at the cast. Null params pass
            // the cast as null.
            copyToClipboard((HashMap<String, String>) params);
        }


        if ("setScreenLight".equals(method)) {
            setScreenLight((HashMap<String, String>) params);
        }


        if ("isDeviceEmulate".equals(method)) {
            return isDeviceEmulate();
        }


        if ("getChannelIdType".equals(method)) {
            return getChannelIdType();
        }

        if ("savePicToAlbum".equals(method)) {
            savePicToAlbum((HashMap<String, String>) params);
        }


        if ("registerScreenShot".equals(method)) {
            registerScreenShot();
        }


        if ("screenShots".equals(method)) {
            screenShots();
        }


        if ("exitApp".equals(method)) {
            exitApp();
        }


        if ("openSystemSetting".equals(method)) {
            openSystemSetting();
        }


        return null;
    }

}
