package com.fenletix.supreme.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.utils.GSActivityUtils;
import com.gs.sdk.utils.LogUtils;

import java.util.Map;

/**
 * The "tool" module's target-app page jump, registered by SupremeSDK.initSDK and made by
 * FENLETIX's reflection path (public no-arg constructor) for tool/openTargetAppPage. It opens the
 * game's browserUrl with a VIEW intent: the app that claims the link (the target app, when
 * installed) opens the page, otherwise the browser does. No result is reported.
 */
public class TargetAppPageWrapper {

    private static final String TAG = "supreme";

    public TargetAppPageWrapper() {
    }

    /**
     * params holds "browserUrl" (PublicationSDK skips the call when it is empty).
     */
    public void openTargetAppPage(Map<String, String> params) {
        String url = params == null ? null : params.get("browserUrl");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            LogUtils.d(TAG, "openTargetAppPage: browserUrl is empty");
            return;
        }
        Context context = GSActivityUtils.getTopActivity();
        if (context == null) {
            context = FENLETIX.getInstance().getApp();
        }
        if (context == null) {
            LogUtils.d(TAG, "openTargetAppPage: no context");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.d(TAG, "openTargetAppPage failed: " + e.getMessage());
        }
    }
}
