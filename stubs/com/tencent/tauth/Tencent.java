// Stand-in for com.tencent.tauth.Tencent of the QQ Connect SDK (open_sdk jar from Tencent, not on
// Maven Central). QQ counts as installed when the package com.tencent.mobileqq is. An installed QQ
// answers a sign-in as it would after the player agrees: onComplete on the main thread with the
// openid of this device's QQ user for the app and a new access token. Without QQ a sign-in answers
// onError (QQ not installed). The stand-in never opens an activity, so no activity result ever
// belongs to it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class Tencent {

    /** Error code this stand-in gives for a sign-in that can't reach a QQ client. */
    private static final int ERROR_QQ_NOT_INSTALLED = -1;

    private final String appId;
    private String openId;
    private String accessToken;
    private String expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener, false);
    }

    /**
     * With QQ installed, answers listener.onComplete on the main thread and returns 0. Otherwise
     * answers listener.onError and returns -1: the stand-in offers no QR-code or web sign-in.
     */
    public int login(Activity activity, String scope, final IUiListener listener, boolean qrcode) {
        if (installed(activity)) {
            final JSONObject answer = new JSONObject();
            try {
                answer.put("ret", 0);
                answer.put("openid", openId(activity));
                answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                answer.put("expires_in", "7776000");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(answer);
                }
            });
            return 0;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装",
                            "no QQ client for app " + appId));
                }
            });
        }
        return -1;
    }

    private static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The openid for this app of the QQ user signed in on the device: 32 hex digits. */
    private String openId(Context context) {
        String device = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((appId + ":" + device).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    /**
     * The stand-in never starts a QQ activity, so no result is its own: false, and the listener
     * is left alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }
}
