package com.fenletix.supremesdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings the game side hands to the UI SDK at init: app and channel ids, the agreement links
 * (label to url, in display order), release flag, extra hosts and the third-party app ids.
 * Built once with the Builder and read through SdkManager.getConfig().
 */
public class SupremeSdkConfig {

    private final String mAppId;
    private final String mChannelId;
    private final Map<String, String> mPrivacyMap;
    private final boolean mRelease;
    private final ArrayList<String> mHosts;
    private final String mShanYanAppId;
    private final String mQQAppId;
    private final String mWechatAppId;
    private final String mDouYinClientKey;

    private SupremeSdkConfig(Builder builder) {
        mAppId = builder.mAppId;
        mChannelId = builder.mChannelId;
        mPrivacyMap = builder.mPrivacyMap;
        mRelease = builder.mRelease;
        mHosts = builder.mHosts;
        mShanYanAppId = builder.mShanYanAppId;
        mQQAppId = builder.mQQAppId;
        mWechatAppId = builder.mWechatAppId;
        mDouYinClientKey = builder.mDouYinClientKey;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    /**
     * The agreements set with Builder.setPrivacyMap (the getter keeps its historical spelling).
     */
    public Map<String, String> getPravicyMap() {
        return mPrivacyMap;
    }

    public String getShanYanAppId() {
        return mShanYanAppId;
    }

    /**
     * The id set with Builder.setQQAppId.
     */
    public String getQqAppId() {
        return mQQAppId;
    }

    public String getWechatAppId() {
        return mWechatAppId;
    }

    public String getDouYinClientKey() {
        return mDouYinClientKey;
    }

    /**
     * The single third-party login a channel build may force ("hykb" or "taptap"); no setter
     * feeds it yet, so it is always "" and the normal method list shows.
     */
    public String getTheOnlyThirdLoginType() {
        return "";
    }

    public static class Builder {
        private String mAppId = "";
        private String mChannelId = "";
        private Map<String, String> mPrivacyMap = new LinkedHashMap<>();
        private boolean mRelease = true;
        private ArrayList<String> mHosts = new ArrayList<>();
        private String mShanYanAppId = "";
        private String mQQAppId = "";
        private String mWechatAppId = "";
        private String mDouYinClientKey = "";

        public Builder setAppId(String appId) {
            mAppId = appId == null ? "" : appId;
            return this;
        }

        public Builder setChannelId(String channelId) {
            mChannelId = channelId == null ? "" : channelId;
            return this;
        }

        public Builder setPrivacyMap(Map<String, String> privacyMap) {
            mPrivacyMap = privacyMap == null ? new LinkedHashMap<String, String>() : privacyMap;
            return this;
        }

        public Builder setRelease(boolean release) {
            mRelease = release;
            return this;
        }

        public Builder setHosts(ArrayList<String> hosts) {
            mHosts = hosts == null ? new ArrayList<String>() : hosts;
            return this;
        }

        public Builder setShanYanAppId(String shanYanAppId) {
            mShanYanAppId = shanYanAppId == null ? "" : shanYanAppId;
            return this;
        }

        public Builder setQQAppId(String qqAppId) {
            mQQAppId = qqAppId == null ? "" : qqAppId;
            return this;
        }

        public Builder setWechatAppId(String wechatAppId) {
            mWechatAppId = wechatAppId == null ? "" : wechatAppId;
            return this;
        }

        public Builder setDouYinClientKey(String douYinClientKey) {
            mDouYinClientKey = douYinClientKey == null ? "" : douYinClientKey;
            return this;
        }

        public SupremeSdkConfig build() {
            return new SupremeSdkConfig(this);
        }
    }
}
