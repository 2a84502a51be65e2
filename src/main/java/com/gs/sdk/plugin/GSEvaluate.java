package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.LogUtils;

/**
 * 应用评价相关功能
 * No evaluate plugin interface exists, so no plugin is loaded: the feature is reported as
 * unsupported and showEvaluate fails with 9999 on method_evaluate.
 */
public class GSEvaluate {

    // 基本信息
    private static GSEvaluate instance;

    /**
     * 获取评价功能对象
     */
    public static GSEvaluate getInstance() {
        if (instance == null) {
            instance = new GSEvaluate();
        }
        return instance;
    }

    /**
     * 初始化评价功能
     */
    public void init() {
        LogUtils.d("[evaluate] evaluate feature not implemented, please check SDK platform config");
    }

    /**
     * 是否支持应用内评价
     */
    public boolean isSupport() {
        return false;
    }

    /**
     * 打开应用内评价
     */
    public void showEvaluate() {
        LogUtils.d("[evaluate] showEvaluate not supported, no evaluate plugin");
        FENLETIX.getInstance().onFailListenerResult(9999, "method_evaluate", "功能不被支持");
    }
}
