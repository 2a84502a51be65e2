/*
 * Wraps a customer-service plugin, loaded by init() as plugin type 8 from PluginFactory, behind
 * one lazily created shared instance. Each open call first reports activation of the component to
 * GSPluginActivateUtils, then forwards to the plugin only if init() produced one. Before init(),
 * or when the factory returns null, calls log a debug line and do nothing.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.ICustomer;
import com.gs.sdk.utils.LogUtils;

/**
 * 客服相关功能
 */
public class GSCustomer {

    // 基本信息
    private static GSCustomer instance;
    /**
     * Null until init() runs, and stays null when the factory supplies no plugin for type 8.
     */
    private ICustomer customerPlugin;

    /**
     * 获取客服功能对象
     */
    public static GSCustomer getInstance() {
        // Created on the first call; later calls return the same object, so the plugin set by
        // init() is seen by every caller.
        if (instance == null) {
            instance = new GSCustomer();
        }
        return instance;
    }

    /**
     * 初始化客服功能
     */
    public void init() {
        customerPlugin = (ICustomer) PluginFactory.getInstance().initPlugin(8);
    }

    /**
     * 打开客服服务
     */
    public void openService() {
        // Activation is reported even when the plugin is absent, because the plugin check comes
        // after it.
        GSPluginActivateUtils.getInstance().activate(8,
                "客服组件");

        if (isPluginInited()) {
            customerPlugin.openService();
        }
    }

    /**
     * 打开客服服务
     */
    public void openService(String serviceParams) {
        GSPluginActivateUtils.getInstance().activate(8,
                "客服组件");

        if (isPluginInited()) {
            customerPlugin.openService(serviceParams);
        }
    }

    /**
     * 延迟初始化
     */
    public void delayInitSDK() {
        if (isPluginInited()) {
            customerPlugin.delayInitSDK();
        }
    }

    /**
     * 判断插件是否已经初始化
     */
    private boolean isPluginInited() {
        if (customerPlugin == null) {
            LogUtils.d("[customer] customer feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }

    /**
     * 是否支持给定的方法
     */
    public boolean isSupport(String method) {
        // Unlike isPluginInited, this returns false without writing a log line.
        if (customerPlugin == null) {
            return false;
        }
        return customerPlugin.isSupportMethod(method);
    }
}
