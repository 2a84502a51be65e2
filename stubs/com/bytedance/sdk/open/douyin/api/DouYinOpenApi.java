// Stand-in for com.bytedance.sdk.open.douyin.api.DouYinOpenApi of the DouYin OpenSDK (an aar from
// ByteDance's own repository): the app's channel to the DouYin client.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

public interface DouYinOpenApi {

    /**
     * Opens DouYin's authorization; false when it could not be opened. The answer goes to the
     * request's callerLocalEntry activity.
     */
    boolean authorize(Authorization.Request request);

    /**
     * Reads DouYin's request or answer from an intent DouYin started and hands it to the handler;
     * false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
