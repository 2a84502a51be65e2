/*
 * Forwards translation requests to a plugin of type 9, loaded by init() and held in one shared
 * instance. translate() reports activation and then forwards only if the plugin exists. With no
 * plugin, it logs and drops the request.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.params.TranslateParams;
import com.gs.sdk.plugin.api.ITranslate;
import com.gs.sdk.utils.LogUtils;

/**
 * 翻译
 */
public class GSTranslate {

    // 基本成员
    private static GSTranslate instance;
    private ITranslate translatePlugin;

    /**
     * Creates the shared instance on first call; later calls return the same object.
     */
    public static GSTranslate getInstance() {
        if (instance == null) {
            instance = new GSTranslate();
        }
        return instance;
    }

    /**
     * 插件初始化
     */
    public void init() {
        translatePlugin = (ITranslate) PluginFactory.getInstance().initPlugin(9);
    }

    private boolean isPluginInited() {
        if (translatePlugin == null) {
            LogUtils.d("[translate] translate feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }

    /**
     * 延迟初始化
     */
    public void delayInitSDK() {
        if (isPluginInited()) {
            translatePlugin.delayInitSDK();
        }
    }

    /**
     * 翻译
     */
    public void translate(TranslateParams translateParams) {
        GSPluginActivateUtils.getInstance().activate(9,
                "翻译组件");
        if (isPluginInited()) {
            translatePlugin.translate(translateParams);
        }
    }

    /**
     * 是否支持翻译
     */
    public boolean isSupport() {
        // Returns false without logging when no plugin loaded; otherwise the plugin decides.
        if (translatePlugin == null) {
            return false;
        }
        return translatePlugin.isSupportMethod("");
    }
}
