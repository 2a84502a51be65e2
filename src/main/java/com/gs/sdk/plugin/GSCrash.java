/*
 * Forwards crash-reporting calls to each crash plugin that PluginFactory loads as type 7. init
 * must run before the other calls, since crashPlugins stays null until then and only delayInitSDK
 * checks for that. Each forwarding method reports activation of type 7, walks the map, keeps the
 * current entry in iCrash, and calls it when it is non-null.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.ICrash;
import com.gs.sdk.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;

public class GSCrash {
    private static GSCrash instance;
    /**
     * Overwritten with each plugin as the loops run, so it holds the last entry visited.
     */
    private ICrash iCrash;

    private Map<String, Object> crashPlugins;

    public static GSCrash getInstance() {
        if (instance == null) {
            instance = new GSCrash();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public void init() {
        // Replaces any earlier map, so calling init again reloads the plugins.
        crashPlugins = PluginFactory.getInstance().initPlugins(7);
    }

    /**
     * 设置用户Id
     */
    public void setUserId(String userId) {
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();
            // The user id is masked with LogUtils.mask in the log, while plugins receive it
            // unmasked.
            LogUtils.dF("[crash] crash setUserId, plugin: %s, userId: %s", pluginId, LogUtils.mask(userId));

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                iCrash.setUserId(userId);
            }
        }
    }

    // 设置本次崩溃上报要添加的描述信息
    public void setTag(String tag) {
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();
            LogUtils.dF("[crash] crash setTag, plugin: %s, tag: %s", pluginId, tag);

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                // The tag goes to every non-null plugin.
                iCrash.setTag(tag);
            }
        }
    }

    // 添加本次崩溃上报要添加的键值信息
    public void addValue(String key, String value) {
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();
            LogUtils.dF("[crash] crash addValue, plugin: %s, key: %s, value: %s", pluginId, key, value);

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                // Key and value are forwarded as given and are also written to the log unmasked.
                iCrash.addValue(key, value);
            }
        }
    }

    // 删除注册的信息
    public void removeValue(String key) {
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();
            LogUtils.dF("[crash] crash removeValue, plugin: %s, key: %s", pluginId, key);

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                // Plugins are asked to drop the key; keys that do not exist are left to each
                // plugin.
                iCrash.removeValue(key);
            }
        }
    }

    //设置渠道
    public void setAppChannel(String appChannel) {
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();
            LogUtils.dF("[crash] crash setAppChannel, plugin: %s, channel: %s", pluginId, appChannel);

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                // The channel string is forwarded to every non-null plugin.
                iCrash.setAppChannel(appChannel);
            }
        }
    }

    //设置版本号
    public void setAppVersion(String appVersion) {
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();
            LogUtils.dF("[crash] crash setAppVersion, plugin: %s, version: %s", pluginId, appVersion);

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                // The version string is forwarded to every non-null plugin.
                iCrash.setAppVersion(appVersion);
            }
        }
    }

    /**
     * Unlike the setters above, nothing is logged here, so messages are not echoed to the SDK log.
     */
    public void printLog(int priority, String tag, String message) {
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                iCrash.printLog(priority, tag, message);
            }
        }
    }

    /**
     * 异常上报至崩溃平台
     *
     * @param severity    异常等级
     */
    public void reportException(int severity, String type, String markId, String statckTrace) {
        // The severity, type, markId and stack trace are passed to each plugin in the same order.
        GSPluginActivateUtils.getInstance().activate(7,"崩溃日志抓取");
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                iCrash.reportException(severity, type, markId, statckTrace);
            }
        }
    }

    /**
     * Reaches every loaded plugin; before init, nothing happens. No activate call is made here.
     */
    public void delayInitSDK() {
        if (crashPlugins == null) {
            return;
        }
        Iterator<String> iterator = crashPlugins.keySet().iterator();

        while (iterator.hasNext()) {
            String pluginId = iterator.next();

            iCrash = (ICrash) crashPlugins.get(pluginId);

            if (isPluginInited(iCrash)) {
                iCrash.delayInitSDK();
            }
        }
    }

    public boolean isSupport(String method) {
        // Returns the first non-null plugin's answer in map iteration order, or false when there
        // is none.
        Iterator<String> it = crashPlugins.keySet().iterator();

        while (it.hasNext()) {
            String platKey = it.next();
            iCrash = (ICrash) crashPlugins.get(platKey);

            if (isPluginInited(iCrash)) {
                return iCrash.isSupportMethod(method);
            }
        }

        return false;
    }

    /**
     * Any non-null entry counts as ready.
     */
    private boolean isPluginInited(ICrash crash) {
        return crash != null;
    }
}
