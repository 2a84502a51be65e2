/*
 * Forwards full-screen and pop-up quick-login requests to a plugin loaded by init() as plugin type
 * 16, through one shared instance. Requests made before init(), or when no plugin is configured,
 * are dropped after a debug log. No activation report is sent from these calls.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.plugin.api.IFastAuth;
import com.gs.sdk.utils.LogUtils;

/**
 * 快速登录接入
 */
public class GSFastAuth {

    // 基本信息
    private static GSFastAuth instance;
    private IFastAuth fastAuth;

    /**
     * 获取快速登录功能对象
     */
    public static GSFastAuth getInstance() {
        if (instance == null) {
            instance = new GSFastAuth();
        }
        return instance;
    }

    /**
     * 初始化快速登录功能
     */
    public void init() {
        fastAuth = (IFastAuth) PluginFactory.getInstance().initPlugin(16);
    }

    /**
     * 全屏的快速登录
     *
     * @param authParams 登录参数
     */
    public void authFullWindow(String authParams) {
        // The params string is passed through unchanged; nothing here validates it.
        if (isPluginInited()) {
            fastAuth.authFullWindow(authParams);
        }
    }

    /**
     * 弹窗的快速登录
     *
     * @param authParams 登录参数
     */
    public void authPopWindow(String authParams) {
        if (isPluginInited()) {
            fastAuth.authPopWindow(authParams);
        }
    }

    /**
     * 判断插件是否已经初始化
     */
    private boolean isPluginInited() {
        if (fastAuth == null) {
            LogUtils.d("[fastauth] fast auth feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }
}
