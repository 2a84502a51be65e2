package com.gs.sdk.plugin;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IEvaluate;
import com.gs.sdk.utils.LogUtils;

/**
 * 应用评价相关功能
 * Drives the in-app review plugin of type 20, which reports on method_evaluate. Without one the
 * feature is reported as unsupported and showEvaluate fails with 9999 on method_evaluate.
 */
public class GSEvaluate {

    // 基本信息
    private static GSEvaluate instance;
    private IEvaluate evaluatePlugin;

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
        evaluatePlugin = (IEvaluate) PluginFactory.getInstance().initPlugin(20);
        isPluginInited();
    }

    private boolean isPluginInited() {
        if (evaluatePlugin == null) {
            LogUtils.d("[evaluate] evaluate feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }

    /**
     * 是否支持应用内评价
     */
    public boolean isSupport() {
        return evaluatePlugin != null;
    }

    /**
     * 打开应用内评价
     */
    public void showEvaluate() {
        GSPluginActivateUtils.getInstance().activate(20, "应用评价组件");
        if (isPluginInited()) {
            evaluatePlugin.showEvaluate(FENLETIX.getInstance().getContext());
            return;
        }
        LogUtils.d("[evaluate] showEvaluate not supported, no evaluate plugin");
        FENLETIX.getInstance().onFailListenerResult(9999, "method_evaluate", "功能不被支持");
    }
}
