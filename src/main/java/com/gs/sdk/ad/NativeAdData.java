package com.gs.sdk.ad;

/**
 * Native ad loaded by an ad plugin and handed back to GSAds.bindAdToView to be bound to the
 * game's views. Its content is defined by the ad plugin.
 */
public class NativeAdData {

    public NativeAdData() {
    }
}
