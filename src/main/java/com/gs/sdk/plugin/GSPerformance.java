/*
 * Fans out performance events to every plugin registered under type 21, keyed by name in the map
 * returned by PluginFactory.initPlugins. init() replaces the empty map and immediately dispatches
 * platform/init. onCall, onCallBack and delayInitSDK then loop over each entry and skip null
 * values, while isSupport answers from the first non-null plugin in the map's iteration order. The
 * performance field is reused as the loop variable for all of these, so it holds whichever plugin
 * was visited last.
 */
package com.gs.sdk.plugin;

import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IPerformance;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 性能检测相关的功能
 */
public class GSPerformance {

    // 基本信息
    private static GSPerformance instance;
    private IPerformance performance;
    /**
     * Starts as an empty map so the dispatch loops do nothing before init().
     */
    private Map<String, Object> performancePlugins;

    public GSPerformance() {
        performancePlugins = new HashMap<String, Object>(1);
    }

    /**
     * 获取性能检测对象
     */
    public static GSPerformance getInstance() {
        if (instance == null) {
            instance = new GSPerformance();
        }
        return instance;
    }

    /**
     * 初始化性能检测模块
     */
    public void init() {
        // The platform/init call runs right after loading, so every plugin receives it before any
        // event from callers.
        performancePlugins = PluginFactory.getInstance().initPlugins(21);
        // 默认进行平台初始化调用
        onCall("platform", "init", new HashMap<String, Object>());
    }

    /**
     * 分发调用事件
     */
    public void onCall(String event, String action, Map<String, Object> eventMap) {
        // Activation is reported once per dispatch, before the loop, even when the map is empty.
        GSPluginActivateUtils.getInstance().activate(21,
                "性能检测组件");
        // 推送到性能组件
        for (String key : performancePlugins.keySet()) {
            LogUtils.dF("[performance] dispatch event [performance call] [%s:%s], impl: %s",
                    event, action, key);
            performance = (IPerformance) performancePlugins.get(key);
            if (isPluginInited(performance)) {
                performance.onCall(event, action, eventMap);
            }
        }
    }

    /**
     * 分发回调事件
     **/
    public void onCallBack(String event, String action, String eventValue) {
        GSPluginActivateUtils.getInstance().activate(21,
                "性能检测组件");
        // 推送到性能组件
        for (String key : performancePlugins.keySet()) {
            LogUtils.dF("[performance] dispatch event [performance callback] [%s:%s], impl: %s",
                    event, action, key);
            performance = (IPerformance) performancePlugins.get(key);
            if (isPluginInited(performance)) {
                performance.onCallBack(event, action, eventValue);
            }
        }
    }

    /**
     * 插件延迟初始化
     */
    public void delayInitSDK() {
        // 推送到性能组件
        for (String key : performancePlugins.keySet()) {
            performance = (IPerformance) performancePlugins.get(key);
            if (isPluginInited(performance)) {
                performance.delayInitSDK();
            }
        }
    }

    /**
     * 是否支持给定的方法
     */
    public boolean isSupport(String method) {
        // 以第一个可用的性能组件为准
        for (String key : performancePlugins.keySet()) {
            // The map's iteration order decides which plugin answers; any plugins after the first
            // non-null one are not asked.
            performance = (IPerformance) performancePlugins.get(key);
            if (isPluginInited(performance)) {
                return performance.isSupportMethod(method);
            }
        }
        return false;
    }

    /**
     * Returns the field itself, so changes made by callers affect later dispatch.
     */
    public Map<String, Object> getPerformancePlugins() {
        return performancePlugins;
    }

    /**
     * 判断插件是否已经初始化
     */
    private boolean isPluginInited(IPerformance performance) {
        return performance != null;
    }

}
