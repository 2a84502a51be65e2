package com.dranenor.antiaddiction;

/**
 * Settings given to AntiManager.init: the game's ids and key, the anti-addiction server domain and
 * whether the game runs against the live service.
 */
public class AntiConfig {
    private final String mAppId;
    private final String mChannelId;
    private final String mAppKey;
    private final String mHost;
    private final boolean mIsRelease;

    public AntiConfig(String appId, String channelId, String appKey, String host, boolean isRelease) {
        mAppId = appId;
        mChannelId = channelId;
        mAppKey = appKey;
        mHost = host;
        mIsRelease = isRelease;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getHost() {
        return mHost;
    }

    public boolean isRelease() {
        return mIsRelease;
    }
}
