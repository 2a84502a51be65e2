// Stand-in for com.bytedance.sdk.open.douyin.DouYinOpenApiFactory of the DouYin OpenSDK (an aar
// from ByteDance's own repository). There is no DouYin client here: the API it makes can't open
// an authorization (authorize returns false, so the callers report the failure themselves), and
// no intent carries a DouYin answer (handleIntent returns false).
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {

    private static DouYinOpenConfig config;

    private DouYinOpenApiFactory() {
    }

    /**
     * Keeps the client key for the APIs made later; false for a missing key.
     */
    public static boolean init(DouYinOpenConfig openConfig) {
        if (openConfig == null || openConfig.clientKey == null || openConfig.clientKey.isEmpty()) {
            return false;
        }
        config = openConfig;
        return true;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new NoClientApi();
    }

    /**
     * The API of a device without the DouYin client.
     */
    private static final class NoClientApi implements DouYinOpenApi {

        @Override
        public boolean authorize(Authorization.Request request) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            return false;
        }
    }
}
