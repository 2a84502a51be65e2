package com.fenletix.supremesdk.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.fenletix.supremesdk.plugin.DouYinLoginPlugin;

/**
 * Entry activity named in DouYinLoginPlugin's authorize request (callerLocalEntry). DouYin starts
 * it with the authorize answer; it hands error code, message and auth code to
 * DouYinLoginPlugin.getDouYinAuthorResult and closes at once.
 */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    /**
     * Only the first answer counts, since handleIntent may itself report an error intent before
     * returning false.
     */
    private boolean isDelivered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(this);
        // An intent that carries no DouYin answer still has to end the pending login.
        if (!douYinOpenApi.handleIntent(getIntent(), this)) {
            onErrorIntent(getIntent());
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (isDelivered) {
            return;
        }
        isDelivered = true;
        if (resp instanceof Authorization.Response) {
            Authorization.Response response = (Authorization.Response) resp;
            DouYinLoginPlugin.getInstance().getDouYinAuthorResult(response.errorCode, response.errorMsg, response.authCode);
        } else {
            DouYinLoginPlugin.getInstance().getDouYinAuthorResult(resp.errorCode, resp.errorMsg, "");
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        if (isDelivered) {
            return;
        }
        isDelivered = true;
        DouYinLoginPlugin.getInstance().getDouYinAuthorResult(-1, "抖音授权失败", "");
        finish();
    }
}
