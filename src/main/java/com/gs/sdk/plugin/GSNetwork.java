package com.gs.sdk.plugin;

import android.os.Handler;
import android.os.Message;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSDefaultNetWork;
import com.gs.sdk.plugin.api.IHostNetWork;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

/**
 * 网络请求功能封装
 * Sends the SDK's own requests (login check, order creation) through the network plugin when one
 * is configured, otherwise through GSDefaultNetWork.
 */
public class GSNetwork {

    /**
     * Plugin type the network plugin is looked up under in sdk_plugins.xml and the common
     * factory. The number is not written anywhere else in the code; it is one of the free ones
     * (3, 4, 10, 20).
     */
    private static final int PLUGIN_TYPE = 3;

    // 基本信息
    private static GSNetwork instance;
    private IHostNetWork netWorkPlugin;

    /**
     * 获取网络功能对象
     */
    public static GSNetwork getInstance() {
        if (instance == null) {
            instance = new GSNetwork();
        }
        return instance;
    }

    /**
     * 初始化网络功能
     * Runs from PluginFactory.loadSdk and again from FENLETIX.doInit; each run picks the plugin
     * afresh, so a plugin that needs an Activity can be built on the second run.
     */
    public void init() {
        Object plugin = PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
        if (plugin instanceof IHostNetWork) {
            netWorkPlugin = (IHostNetWork) plugin;
            return;
        }
        if (plugin != null) {
            LogUtils.wF("[network] plugin %s is not a network plugin, use default network", plugin);
        }
        try {
            netWorkPlugin = GSDefaultNetWork.getInstance();
        } catch (Throwable e) {
            // GSDefaultNetWork fails to build when its config is unusable (e.g. a short
            // GS_COMMON_APPID); requests then fail through their handler instead of crashing here.
            LogUtils.eF("[network] default network init failed: %s", FENLETIX.getInstance().printErrorInfo(e));
        }
    }

    /**
     * JSON POST of params. The handler gets what=0 with the response body or what=1 with an
     * error text.
     *
     * @param hostHeader host settings; when non-null the URL's host may be replaced by the
     *                   configured domain
     */
    public void postContentRequest(Map<String, String> hostHeader, String url, Map<String, Object> params,
                                   Map<String, Object> headers, Handler requestHandle) {
        if (netWorkPlugin == null) {
            init();
        }
        if (netWorkPlugin == null) {
            LogUtils.e("[network] network feature not available, request dropped");
            Message message = new Message();
            message.what = 1;
            message.obj = "Network request failed！";
            requestHandle.sendMessage(message);
            return;
        }
        netWorkPlugin.postContentRequest(hostHeader, url, params, headers, requestHandle);
    }
}
