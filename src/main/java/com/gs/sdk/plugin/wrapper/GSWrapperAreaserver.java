package com.gs.sdk.plugin.wrapper;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.GSOpenServer;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

/**
 * Area/server wrapper (module "service"): forwards the game's server queries to GSOpenServer,
 * whose plugin reports the lists on method_open_server. Without the plugin each query fails at
 * once with its own failure code (81 areaIDList, 83 serverList, 85 recommendServerList, 87
 * defaultServer, 89 lastServerInfo), the codes method_open_server's processor maps back to the
 * query.
 */
public class GSWrapperAreaserver {

    private static final int DEFAULT_PAGE = 1;
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 获取区服分组
     */
    public void areaIDList() {
        if (isSupport(81)) {
            GSOpenServer.getInstance().loadServerGroup();
        }
    }

    /**
     * 获取区服列表
     * params: groupId (required), page (default 1), pageSize (default 20).
     */
    public void serverList(Map<String, String> params) {
        if (!isSupport(83)) {
            return;
        }
        int groupId;
        try {
            groupId = Integer.parseInt(String.valueOf(params.get("groupId")).trim());
        } catch (Exception e) {
            FENLETIX.getInstance().onFailListenerResult(83, "method_open_server", "区服分组参数有误");
            return;
        }
        GSOpenServer.getInstance().loadServers(groupId, toInt(params.get("page"), DEFAULT_PAGE),
                toInt(params.get("pageSize"), DEFAULT_PAGE_SIZE));
    }

    /**
     * 获取推荐服列表
     */
    public void recommendServerList() {
        if (isSupport(85)) {
            GSOpenServer.getInstance().loadRecommendServerList();
        }
    }

    /**
     * 获取默认服务器
     */
    public void defaultServer() {
        if (isSupport(87)) {
            GSOpenServer.getInstance().loadDefaultServer();
        }
    }

    /**
     * 获取最后一次登录的服务器
     */
    public void lastServerInfo() {
        if (isSupport(89)) {
            GSOpenServer.getInstance().loadLastServer();
        }
    }

    /**
     * Reports failCode on method_open_server when there is no open-server plugin.
     */
    private boolean isSupport(int failCode) {
        if (GSOpenServer.getInstance().isPluginInited()) {
            return true;
        }
        FENLETIX.getInstance().onFailListenerResult(failCode, "method_open_server", "功能不被支持");
        return false;
    }

    private static int toInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            LogUtils.dF("[wrapper] serverList param %s not a number, use %d", value, defaultValue);
            return defaultValue;
        }
    }
}
