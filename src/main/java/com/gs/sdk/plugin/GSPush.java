/*
 * Sends each push call to every plugin that PluginFactory.initPlugins(10) returned. Each public
 * method first activates type 10 through GSPluginActivateUtils, then walks the map, and reports
 * failure only when no non-null plugin was reached. If init has not run, the map is empty and
 * every call fails.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IPush;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送相关功能
 * Sends each call to every push plugin loaded for type 10. Without one, each call answers "not
 * supported" on method_push with its own failure code (111 registerApns, 113
 * sendLocalNotification, 115 cancelLocalNotification).
 */
public class GSPush {

    // 基本信息
    private static GSPush instance;
    /**
     * This is only the loop's current entry, overwritten on each pass; after a call it holds the
     * last map value seen.
     */
    private IPush pushPlugin;

    /**
     * Replaced as a whole by init; the empty initial map makes calls before init loop zero times.
     */
    private Map<String, Object> pushPluginsMap = new HashMap<>(1);

    /**
     * 获取推送功能对象
     */
    public static GSPush getInstance() {
        if (instance == null) {
            instance = new GSPush();
        }
        return instance;
    }

    /**
     * 初始化推送功能
     */
    public void init() {
        // The returned map replaces the old one outright, and the loops below skip any null values
        // in it.
        pushPluginsMap = PluginFactory.getInstance().initPlugins(10);
    }

    /**
     * 注册远程推送
     */
    public void registerApns() {
        GSPluginActivateUtils.getInstance().activate(10, "推送组件");
        // Set by any plugin that got the call. For example, with one null entry and one real
        // plugin, one call goes out and no failure is reported.
        boolean called = false;
        for (String key : pushPluginsMap.keySet()) {
            // A value that is not an IPush would throw ClassCastException here.
            pushPlugin = (IPush) pushPluginsMap.get(key);
            if (isPluginInited(pushPlugin)) {
                pushPlugin.registerApns();
                called = true;
            }
        }
        // Reached only when the map is empty or every value in it is null.
        if (!called) {
            notSupported("registerApns", 111);
        }
    }

    /**
     * 取消本地通知
     */
    public void cancelLocalNotification() {
        GSPluginActivateUtils.getInstance().activate(10, "推送组件");
        boolean called = false;
        for (String key : pushPluginsMap.keySet()) {
            pushPlugin = (IPush) pushPluginsMap.get(key);
            if (isPluginInited(pushPlugin)) {
                pushPlugin.cancelLocalNotification();
                called = true;
            }
        }
        if (!called) {
            notSupported("cancelLocalNotification", 115);
        }
    }

    /**
     * 发送本地通知
     *
     * @param notification 通知内容（JSON）
     */
    public void sendLocalNotification(String notification) {
        GSPluginActivateUtils.getInstance().activate(10, "推送组件");
        boolean called = false;
        for (String key : pushPluginsMap.keySet()) {
            pushPlugin = (IPush) pushPluginsMap.get(key);
            if (isPluginInited(pushPlugin)) {
                pushPlugin.sendLocalNotification(notification);
                called = true;
            }
        }
        if (!called) {
            notSupported("sendLocalNotification", 113);
        }
    }

    private boolean isPluginInited(IPush plugin) {
        return plugin != null;
    }

    /**
     * Every method shares the name "method_push", so the distinct failCode is what tells which
     * call failed.
     */
    private void notSupported(String method, int failCode) {
        LogUtils.dF("[push] %s not supported, no push plugin", method);
        FENLETIX.getInstance().onFailListenerResult(failCode, "method_push", "功能不被支持");
    }
}
