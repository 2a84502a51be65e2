// Stand-in for com.bytedance.sdk.open.douyin.DouYinOpenApiFactory of the DouYin OpenSDK (an aar
// from ByteDance's own repository). DouYin counts as installed when its package
// (com.ss.android.ugc.aweme) is. An installed DouYin answers an authorization as it would after
// the player agrees: it starts the request's callerLocalEntry activity with a code for the DouYin
// user of this device, "<openid>.<random>" (the openid is made from the client key and the
// device), which handleIntent reads back. Without DouYin, authorize returns false and the callers
// report the failure themselves; an intent without an answer makes handleIntent return false.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DouYinOpenApiFactory {

    /** The DouYin client's package. */
    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private static final String EXTRA_ERROR_CODE = "douyin_error_code";
    private static final String EXTRA_AUTH_CODE = "douyin_auth_code";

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
        return new ClientApi(activity.getApplicationContext());
    }

    /**
     * The app's channel to the DouYin client of this device.
     */
    private static final class ClientApi implements DouYinOpenApi {

        private final Context context;

        ClientApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean authorize(Authorization.Request request) {
            if (config == null || !installed() || request == null || request.callerLocalEntry == null) {
                return false;
            }
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(context.getPackageName(), request.callerLocalEntry));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_ERROR_CODE, 0);
            answer.putExtra(EXTRA_AUTH_CODE, openId() + "." + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IApiEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
                return false;
            }
            Authorization.Response response = new Authorization.Response();
            response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            handler.onResp(response);
            return true;
        }

        private boolean installed() {
            try {
                context.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** The openid for the app of the DouYin user signed in on this device. */
        private String openId() {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest((config.clientKey + ":" + device).getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < 12; i++) {
                    hex.append(String.format("%02x", digest[i]));
                }
                return hex.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
