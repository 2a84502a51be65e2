/*
 * Exposes server-list queries backed by a plugin loaded by init() as plugin type 17. Every load
 * method follows the same order: report activation of the component, check that the plugin exists,
 * then forward the call. The methods return void, so no results come back through this class.
 * Without init() or a configured plugin, each call only logs.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IOpenServer;
import com.gs.sdk.utils.LogUtils;

/**
 * 开服相关功能封装
 */
public class GSOpenServer {

    // 基本信息
    private static GSOpenServer instance;
    private IOpenServer openServer;

    /**
     * 获取开服功能对象
     */
    public static GSOpenServer getInstance() {
        if (instance == null) {
            instance = new GSOpenServer();
        }
        return instance;
    }

    /**
     * 初始化开服功能
     */
    public void init() {
        openServer = (IOpenServer) PluginFactory.getInstance().initPlugin(17);
    }

    /**
     * 获取服务器分组
     */
    public void loadServerGroup() {
        GSPluginActivateUtils.getInstance().activate(17,
                "功能组件");
        if (isPluginInited()) {
            openServer.loadServerGroup();
        }
    }

    /**
     * 获取服务器列表
     */
    public void loadServers(int groupId, int page, int pageSize) {
        GSPluginActivateUtils.getInstance().activate(17,
                "功能组件");
        if (isPluginInited()) {
            // groupId, page and pageSize are forwarded as given; no range checks happen here.
            openServer.loadServers(groupId, page, pageSize);
        }
    }

    /**
     * 获取推荐服务器列表
     */
    public void loadRecommendServerList() {
        GSPluginActivateUtils.getInstance().activate(17,
                "功能组件");
        if (isPluginInited()) {
            openServer.loadRecommendServerList();
        }
    }

    /**
     * 获取默认服务器
     */
    public void loadDefaultServer() {
        GSPluginActivateUtils.getInstance().activate(17,
                "功能组件");
        if (isPluginInited()) {
            openServer.loadDefaultServer();
        }
    }

    /**
     * 获取最后一次进入的服务器
     */
    public void loadLastServer() {
        GSPluginActivateUtils.getInstance().activate(17,
                "功能组件");
        if (isPluginInited()) {
            openServer.loadLastServer();
        }
    }

    /**
     * 判断插件是否已经初始化
     */
    public boolean isPluginInited() {
        // This check is public, so callers can test availability themselves; each false result
        // also writes a debug log.
        if (openServer == null) {
            LogUtils.d("[openserver] open server feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }
}
