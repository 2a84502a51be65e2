// Stand-in for com.bytedance.sdk.open.douyin.DouYinOpenConfig of the DouYin OpenSDK (an aar from
// ByteDance's own repository): the client key the app is registered under.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {

    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
