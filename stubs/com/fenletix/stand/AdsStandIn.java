// Stand-in for the ad network's plugin (IAds, type 6), which can't be had here. A rewarded-video
// load for a placement makes that placement ready; a show of a ready placement plays it (a line
// printed) and grants the game's reward, a show of an unknown or empty placement fails. Results
// go on method_ad as the ad wrapper expects: 90 reward granted, 91 not shown, 92 loaded, 93 not
// loaded. Banner, splash, popup, plain video and native ads are not offered.
package com.fenletix.stand;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.ad.NativeAdData;
import com.gs.sdk.plugin.api.IAds;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdsStandIn implements IAds {

    /** Placements loaded and not shown yet. */
    private final Set<String> ready = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void loadRewardVideoAd(Map<String, String> params) {
        String placement = params.get("adPlacementId");
        if (TextUtils.isEmpty(placement)) {
            FENLETIX.getInstance().onFailListenerResult(93, "method_ad", "广告位为空");
            return;
        }
        ready.add(placement);
        JSONObject data = new JSONObject();
        data.put("adPlacementId", placement);
        FENLETIX.getInstance().onSuccessListenerResult(92, "method_ad", data);
    }

    @Override
    public void showRewardVideoAd(Map<String, String> params) {
        String placement = params.get("adPlacementId");
        if (TextUtils.isEmpty(placement) || !ready.remove(placement)) {
            FENLETIX.getInstance().onFailListenerResult(91, "method_ad", "广告未加载: " + placement);
            return;
        }
        System.out.println("[ad] rewarded video " + placement + " played, scene " + params.get("adScene")
                + ", reward " + params.get("adReward"));
        JSONObject data = new JSONObject();
        data.put("adPlacementId", placement);
        data.put("adScene", params.get("adScene"));
        data.put("adReward", params.get("adReward"));
        data.put("adSid", params.get("adSid"));
        FENLETIX.getInstance().onSuccessListenerResult(90, "method_ad", data);
    }

    @Override
    public boolean hasAd(Map<String, String> params) {
        return !ready.isEmpty();
    }

    @Override
    public void showBannerAd(int position) {
        notOffered("banner");
    }

    @Override
    public void showBannerAd(ViewGroup container) {
        notOffered("banner");
    }

    @Override
    public void showSplashAd() {
        notOffered("splash");
    }

    @Override
    public void showPopupAd() {
        notOffered("popup");
    }

    @Override
    public void showVideoAd() {
        notOffered("video");
    }

    @Override
    public void loadNativeAd(Activity activity) {
        notOffered("native");
    }

    @Override
    public void bindAdToView(Activity activity, NativeAdData nativeAdData, ViewGroup container,
                             List<View> views, View logoView) {
        notOffered("native");
    }

    @Override
    public void delayInitSDK() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "showRewardVideoAd".equals(methodName) || "loadRewardVideoAd".equals(methodName)
                || "hasAd".equals(methodName);
    }

    private static void notOffered(String kind) {
        System.out.println("[ad] " + kind + " ads are not offered");
    }
}
