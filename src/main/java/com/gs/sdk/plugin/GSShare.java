/*
 * Sends share calls to every type-4 plugin that PluginFactory.initPlugins loaded. init must run
 * before the other methods: until then the map is empty, so share fails with 9999 on method_share
 * and getShareTypeList returns "".
 */
package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IShare;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享相关功能
 * Sends each call to every share plugin loaded for type 4. Without one, sharing answers "not
 * supported" (fail 9999 on method_share).
 */
public class GSShare {

    // 基本信息
    private static GSShare instance;
    /**
     * Reassigned on every loop pass, so between calls it only holds the last plugin visited.
     */
    private IShare sharePlugin;

    private Map<String, Object> sharePluginsMap = new HashMap<>(1);

    /**
     * 获取分享功能对象
     */
    public static GSShare getInstance() {
        if (instance == null) {
            instance = new GSShare();
        }
        return instance;
    }

    /**
     * 初始化分享功能
     */
    public void init() {
        // Replaces the whole map, dropping any plugins loaded by an earlier init.
        sharePluginsMap = PluginFactory.getInstance().initPlugins(4);
    }

    /**
     * 延迟初始化
     */
    public void delayInitSDK() {
        for (String key : sharePluginsMap.keySet()) {
            sharePlugin = (IShare) sharePluginsMap.get(key);
            if (isPluginInited(sharePlugin)) {
                sharePlugin.delayInitSDK();
            }
        }
    }

    /**
     * 分享
     *
     * @param shareParams 分享内容（JSON）
     */
    public void share(String shareParams) {
        GSPluginActivateUtils.getInstance().activate(4, "分享组件");
        // Turns true once any non-null plugin gets the call, so a map holding only null values
        // counts as no plugin.
        boolean shared = false;
        for (String key : sharePluginsMap.keySet()) {
            sharePlugin = (IShare) sharePluginsMap.get(key);
            if (isPluginInited(sharePlugin)) {
                sharePlugin.share(shareParams);
                shared = true;
            }
        }
        if (!shared) {
            LogUtils.dF("[share] share not supported, no share plugin, params: %s", LogUtils.encryptSensitive(shareParams));
            FENLETIX.getInstance().onFailListenerResult(9999, "method_share", "功能不被支持");
        }
    }

    /**
     * 分享类型列表：the first loaded plugin's list, "" without one.
     */
    public String getShareTypeList() {
        for (String key : sharePluginsMap.keySet()) {
            sharePlugin = (IShare) sharePluginsMap.get(key);
            if (isPluginInited(sharePlugin)) {
                // The plugin that answers is the first non-null one in the map's iteration order.
                return sharePlugin.getShareTypeList();
            }
        }
        return "";
    }

    private boolean isPluginInited(IShare plugin) {
        if (plugin == null) {
            LogUtils.d("[share] share feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }
}
