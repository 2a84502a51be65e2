package com.fenletix.supreme.login;

import android.text.TextUtils;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.gs.sdk.utils.LogUtils;

/**
 * One-time setup of the DouYin open SDK with the client key from the SDK params
 * (gs_supreme_douyin_clientkey). Without a key DouYin login stays off.
 */
public class DouYinSDK {

    private static final String TAG = "supreme";

    private static volatile DouYinSDK instance;

    private DouYinSDK() {
    }

    public static DouYinSDK getInstance() {
        if (instance == null) {
            synchronized (DouYinSDK.class) {
                if (instance == null) {
                    instance = new DouYinSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the client key with the DouYin open SDK. An empty key only logs, so SDK init goes
     * on without DouYin.
     */
    public void init(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.d(TAG, "DouYin clientKey not configured, DouYin login off");
            return;
        }
        boolean inited = DouYinOpenApiFactory.init(new DouYinOpenConfig(clientKey));
        LogUtils.d(TAG, "DouYin open SDK init: " + inited);
    }
}
