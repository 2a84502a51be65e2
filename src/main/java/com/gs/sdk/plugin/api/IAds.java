package com.gs.sdk.plugin.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gs.sdk.IPlugin;
import com.gs.sdk.ad.NativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Ad plugin (type 6; several may be loaded). GSAds sends each call to every one.
 */
public interface IAds extends IPlugin {

    void showBannerAd(int position);

    void showBannerAd(ViewGroup container);

    void showSplashAd();

    void showPopupAd();

    void showVideoAd();

    void showRewardVideoAd(Map<String, String> params);

    void loadRewardVideoAd(Map<String, String> params);

    /**
     * Whether a loaded ad is ready to show.
     */
    boolean hasAd(Map<String, String> params);

    void loadNativeAd(Activity activity);

    /**
     * Binds a loaded native ad to the game's views.
     */
    void bindAdToView(Activity activity, NativeAdData nativeAdData, ViewGroup container,
                      List<View> views, View logoView);
}
