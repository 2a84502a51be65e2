package com.gs.sdk.plugin.wrapper;

import com.gs.sdk.plugin.GSAds;

import java.util.Map;

/**
 * Ad wrapper (module "ad"): the game's rewarded video goes to GSAds. The ad plugins report on
 * method_ad: 90 reward granted and 91 not shown answer ad/show, 92 loaded and 93 not loaded answer
 * ad/preLoad.
 */
public class GSWrapperAds {

    /**
     * 展示激励视频
     * params: adPlacementId, adScene, adReward, adSid (and the game's extras), as the game gave them.
     */
    public void show(Map<String, String> params) {
        GSAds.getInstance().showRewardVideoAd(params);
    }

    /**
     * 预加载激励视频，params: adPlacementId
     */
    public void preLoad(Map<String, String> params) {
        GSAds.getInstance().loadRewardVideoAd(params);
    }

    /**
     * 是否有已加载好的广告
     */
    public boolean hasAd(Map<String, String> params) {
        return GSAds.getInstance().hasAd(params);
    }
}
