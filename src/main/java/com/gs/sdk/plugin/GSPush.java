package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;

/**
 * 推送相关功能
 * No push plugin interface exists, so no plugin is loaded and every push feature that needs one
 * answers "not supported" (fail 9999 on method_push).
 */
public class GSPush {

    // 基本信息
    private static GSPush instance;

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
        LogUtils.d("[push] push feature not implemented, please check SDK platform config");
    }

    /**
     * 注册远程推送
     */
    public void registerApns() {
        notSupported("registerApns");
    }

    /**
     * 取消本地通知
     */
    public void cancelLocalNotification() {
        notSupported("cancelLocalNotification");
    }

    /**
     * 发送本地通知
     *
     * @param notification 通知内容（JSON）
     */
    public void sendLocalNotification(String notification) {
        notSupported("sendLocalNotification");
    }

    private void notSupported(String method) {
        LogUtils.dF("[push] %s not supported, no push plugin", method);
        FENLETIX.getInstance().onFailListenerResult(9999, "method_push", "功能不被支持");
    }
}
