/*
 * Fans each ad call out to every plugin in the map that PluginFactory.initPlugins(6) returns, in
 * key-set iteration order. Before init the map is empty, so every call loops zero times and does
 * nothing. Show, load and bind methods call activate(6, ...) first; hasAd and delayInitSDK do not.
 * All methods reuse the shared adsPlugin field as their loop variable, so afterwards it holds the
 * last plugin visited rather than a chosen one.
 */
package com.gs.sdk.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gs.sdk.ad.NativeAdData;
import com.gs.sdk.net.GSPluginActivateUtils;
import com.gs.sdk.plugin.api.IAds;
import com.gs.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GSAds {

    private IAds adsPlugin;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static GSAds instance = null;

    /**
     * Starts empty. init replaces the whole map rather than merging into it.
     */
    private Map<String, Object> adsPluginsMap = new HashMap<>(1);

    public static GSAds getInstance() {
        if (instance == null) {
            instance = new GSAds();
        }
        return instance;
    }

    //插件初始化
    public void init() {
        //获取广告插件
        adsPluginsMap = PluginFactory.getInstance().initPlugins(6);
    }

    //================================================广告方法封装==================================
    public void showBannerAd(int position) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        // Every plugin in the map receives the call. With two ad plugins registered, both are
        // asked to show a banner at the same position.
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            // A null entry is skipped with a log line, and the loop goes on to the remaining
            // plugins.
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showBannerAd(position);
            }
        }
    }

    public void showBannerAd(ViewGroup viewGroup) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showBannerAd(viewGroup);
            }
        }
    }

    public void showSplashAd() {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showSplashAd();
            }
        }
    }

    public void showPopupAd() {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showPopupAd();
            }
        }
    }

    public void showVideoAd() {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showVideoAd();
            }
        }
    }

    public void showRewardVideoAd(Map<String, String> map) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.showRewardVideoAd(map);
            }
        }
    }


    public void loadRewardVideoAd(Map<String, String> map) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.loadRewardVideoAd(map);
            }
        }
    }


    /**
     * True when any ad plugin has a loaded ad ready to show.
     */
    public boolean hasAd(Map<String, String> map) {
        // Stops at the first plugin whose hasAd returns true, so later plugins are not asked. With
        // an empty map, or when every plugin says no, the result is false.
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin) && adsPlugin.hasAd(map)) {
                return true;
            }
        }
        return false;
    }


    public void loadNativeAd(Activity activity) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.loadNativeAd(activity);
            }
        }
    }


    public void bindAdToView(Activity activity,
                             NativeAdData nativeAdData,
                             final ViewGroup container,
                             final List<View> views,
                             final View logoView) {
        GSPluginActivateUtils.getInstance().activate(6, "广告组件");
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.bindAdToView(activity, nativeAdData, container, views, logoView);
            }
        }
    }


    /**
     * Forwards to each non-null plugin without the activate call that the show and load methods
     * make.
     */
    public void delayInitSDK() {
        for (String key : adsPluginsMap.keySet()) {
            adsPlugin = (IAds) adsPluginsMap.get(key);
            if (isPluginInited(adsPlugin)) {
                adsPlugin.delayInitSDK();
            }
        }
    }

    /**
     * The parameter shadows the field, so only the passed plugin is checked.
     */
    private boolean isPluginInited(IAds adsPlugin) {
        if (adsPlugin == null) {
            LogUtils.d("[ad] ads feature not implemented, please check SDK platform config");
            return false;
        }
        return true;
    }


}
