package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;

/**
 * 分享相关功能
 * No share plugin interface exists, so no plugin is loaded and sharing answers "not supported"
 * (fail 9999 on method_share).
 */
public class GSShare {

    // 基本信息
    private static GSShare instance;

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
        LogUtils.d("[share] share feature not implemented, please check SDK platform config");
    }

    /**
     * 延迟初始化
     */
    public void delayInitSDK() {
        // Nothing was postponed: there is no plugin to initialise.
    }

    /**
     * 分享
     *
     * @param shareParams 分享内容（JSON）
     */
    public void share(String shareParams) {
        LogUtils.dF("[share] share not supported, no share plugin, params: %s", LogUtils.encryptSensitive(shareParams));
        FENLETIX.getInstance().onFailListenerResult(9999, "method_share", "功能不被支持");
    }
}
